/*
 * Carries a WeekCalendar, exposed as the agenda, for the selected job.
 */
package nl.elrilor.events;

import nl.elrilor.domain.WeekCalendar;

public class JobSelectedEvent {

    private WeekCalendar agenda;

    public JobSelectedEvent(WeekCalendar agenda) {
        this.agenda = agenda;
    }

    public WeekCalendar getAgenda() {
        return agenda;
    }
}
