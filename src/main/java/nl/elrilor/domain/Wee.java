package nl.elrilor.domain;

import java.util.Date;

/**
 * One interval of the contraction timer: a wee or the pause between two wees.
 */
public class Wee {

	/**
	 * Rows store the constant's name; WeeRepository reads it back with valueOf, so renaming or
	 * removing a constant makes older rows fail to load.
	 */
	public enum State {
		WEE_STARTED, WEE_PAUZED, TIMER_STOPPED, TIMER_RESETTED
	}

	private Date startTime;
	private Date endTime;
	/**
	 * "Wee" or "Pauze".
	 */
	private String type;
	private State state;

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	/**
	 * Length of the interval in milliseconds; both times must be set.
	 */
	public long getDuration() {
		// A wee from 10:00:00 to 10:01:30 gives 90000; an end before the start gives a negative
		// length.
		return endTime.getTime() - startTime.getTime();
	}
}
