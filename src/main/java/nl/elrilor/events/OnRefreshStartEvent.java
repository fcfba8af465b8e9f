/*
 * Signals that a refresh has started, optionally naming its source via BaseEvent.
 */
package nl.elrilor.events;

@SuppressWarnings({"UnusedDeclaration"})
public class OnRefreshStartEvent extends BaseEvent {

    public OnRefreshStartEvent() {
    }

    public OnRefreshStartEvent(String source) {
        super(source);
    }
}
