package nl.elrilor.adapters;

/**
 * One week number in the calendar's week strip.
 */
public class WeekListItem {

	private int week;
	/**
	 * False until setSelected(true); the week number is fixed at construction.
	 */
	private boolean selected;

	public WeekListItem(int week) {
		this.week = week;
	}

	public int getWeek() {
		return week;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
