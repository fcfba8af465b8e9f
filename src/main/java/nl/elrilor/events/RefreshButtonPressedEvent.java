/*
 * Signals a press of the refresh button, optionally with a source string held by BaseEvent.
 */
package nl.elrilor.events;

@SuppressWarnings({"UnusedDeclaration"})
public class RefreshButtonPressedEvent extends BaseEvent {

    public RefreshButtonPressedEvent() {
    }

    public RefreshButtonPressedEvent(String source) {
        super(source);
    }
}
