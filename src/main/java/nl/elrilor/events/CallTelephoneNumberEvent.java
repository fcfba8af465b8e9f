package nl.elrilor.events;

/**
 * Asks the current screen to confirm with the title and message, then dial the number.
 */
public class CallTelephoneNumberEvent {

    private String title;
    private String message;
    private String telephoneNumber;

    /**
     * All three are kept as given, null included; the event has no setters, so they can't change
     * afterwards.
     */
    public CallTelephoneNumberEvent(String title, String message, String telephoneNumber) {
        this.title = title;
        this.message = message;
        this.telephoneNumber = telephoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }
}
