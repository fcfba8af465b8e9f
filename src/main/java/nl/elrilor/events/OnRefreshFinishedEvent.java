/*
 * Signals that a refresh has finished, optionally naming its source via BaseEvent.
 */
package nl.elrilor.events;

@SuppressWarnings({"UnusedDeclaration"})
public class OnRefreshFinishedEvent extends BaseEvent {

    public OnRefreshFinishedEvent() {
    }

    public OnRefreshFinishedEvent(String source) {
        super(source);
    }
}
