/*
 * List item for one week, holding the week number, two image URLs and its labels. The label list
 * starts as an empty LinkedList, and the getter returns that list itself, so callers can add
 * labels to it directly.
 */
package nl.elrilor.domain;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.adapters.BaseListItem;

public class WeekCalendar extends BaseListItem {

	private String kalenderImageUrl;
	private String lijnenImageUrl;
	private List<WeekCalendarLabel> labels = new LinkedList<>();
	private int week;

	public String getKalenderImageUrl() {
		return kalenderImageUrl;
	}

	public void setKalenderImageUrl(String kalenderImageUrl) {
		this.kalenderImageUrl = kalenderImageUrl;
	}

	public List<WeekCalendarLabel> getLabels() {
		return labels;
	}

	public void setLabels(List<WeekCalendarLabel> labels) {
		this.labels = labels;
	}

	public String getLijnenImageUrl() {
		return lijnenImageUrl;
	}

	public void setLijnenImageUrl(String lijnenImageUrl) {
		this.lijnenImageUrl = lijnenImageUrl;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}
}
