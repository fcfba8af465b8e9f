/*
 * Requests a new action bar title, passing the title to BaseEvent as its source value.
 */
package nl.elrilor.events;

public class SetActionBarTitleEvent extends BaseEvent {

    public SetActionBarTitleEvent(String title) {
        super(title);
    }

}
