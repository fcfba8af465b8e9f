/*
 * Carries the number of the week that was selected.
 */
package nl.elrilor.events;

public class CalendarWeekSelectedEvent {

    private int week;

    public CalendarWeekSelectedEvent(int week) {
        this.week = week;
    }

    public int getWeek() {
        return week;
    }
}
