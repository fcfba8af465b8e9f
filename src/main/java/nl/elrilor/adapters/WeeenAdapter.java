/*
 * Lists Wee records with their type, start moment and duration, between header and footer views
 * supplied by the caller.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.elrilor.R;
import nl.elrilor.domain.Wee;
import nl.elrilor.utils.FontUtils;

@SuppressWarnings("rawtypes")
public class WeeenAdapter extends HeaderFooterListAdapter<Wee> {

	/**
	 * Start times are formatted in the device's default time zone.
	 */
	private final SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	/**
	 * Only minutes and seconds are printed: 75,000 ms shows as 1:15, and any whole hours are not
	 * shown.
	 */
	private final SimpleDateFormat sdfTime = new SimpleDateFormat("m:ss");

	public WeeenAdapter(Context context, View header, View footer, List<Wee> items) {
		super(context, header, footer, items, 1);
		// The duration is formatted as a date, so it must not be shifted by the local time zone
		sdfTime.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weeentimer_item, null);
			FontUtils.setCustomFont(convertView, parent.getContext().getAssets());
		}

		AQuery aq = new AQuery(convertView);
		Wee item = (Wee) getItem(position);
		aq.id(R.id.type).text(item.getType());
		String date = sdfDate.format(item.getStartTime());
		aq.id(R.id.dateTime).text(date);
		// The duration in milliseconds becomes a Date that many ms after the epoch. With UTC set
		// in the constructor, its minutes and seconds equal those of the duration.
		String duur = sdfTime.format(new Date(item.getDuration()));
		aq.id(R.id.duur).text(duur);

		return convertView;
	}
}
