/*
 * Describes an error message to show the user. The message text goes to BaseEvent as its source.
 * An optional subtitle and a flag for whether the user must confirm come from whichever of the
 * four constructors is used.
 */
package nl.elrilor.events;

public class ShowErrorMessageToUserEvent extends BaseEvent {

    /**
     * This flag stays false unless a constructor taking the boolean sets it, and subTitle stays
     * null unless one is given.
     */
    private boolean needsConformation = false;
    private String subTitle;


    public ShowErrorMessageToUserEvent(String source) {
        super(source);
    }

    public ShowErrorMessageToUserEvent(String source, String subTitle) {
        super(source);
        this.subTitle = subTitle;
    }

    public ShowErrorMessageToUserEvent(boolean needsConfirmation, String source) {
        super(source);
        this.needsConformation = needsConfirmation;
    }

    public ShowErrorMessageToUserEvent(boolean needsConfirmation, String source, String subTitle) {
        super(source);
        this.needsConformation = needsConfirmation;
        this.subTitle = subTitle;
    }

    public boolean isNeedsConformation() {
        return needsConformation;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
