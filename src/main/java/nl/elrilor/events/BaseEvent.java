package nl.elrilor.events;

/**
 * Base of the events that carry an optional source text, such as a title or a message.
 */
public class BaseEvent {

    private String source;

    /**
     * Leaves source null, for events that carry no text.
     */
    public BaseEvent() {
    }

    public BaseEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
