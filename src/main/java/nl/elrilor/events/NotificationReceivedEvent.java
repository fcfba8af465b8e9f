package nl.elrilor.events;

/**
 * Carries the title and body of a received push message.
 */
public class NotificationReceivedEvent {

    private String title;
    private String body;

    /**
     * Either part may be null; both are kept as given.
     */
    public NotificationReceivedEvent(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
