/*
 * Parses the "items" array into WeekCalendar objects keyed by week number. Each holds two image
 * URLs and a list of positioned WeekCalendarLabel texts read from its "teksten" array. The result
 * is a HashMap, so iterating it does not follow the array order.
 */
package nl.elrilor.domain.factories;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.elrilor.domain.WeekCalendar;
import nl.elrilor.domain.WeekCalendarLabel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekCalendarFactory extends BaseFactory {

    private static final String TAG = WeekCalendarFactory.class.getSimpleName();

    public static Map<Integer, WeekCalendar> getWeekCalanders(String json) throws JSONException {
        return getWeekCalanders(new JSONObject(json));
    }

    public static Map<Integer, WeekCalendar> getWeekCalanders(JSONObject json) throws JSONException {
        Map<Integer, WeekCalendar> result = new HashMap<Integer, WeekCalendar>();

        if (json.has("items")) {
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);

                WeekCalendar weekCalendar = new WeekCalendar();

                // "week" is required: an entry without it makes getInt throw and aborts the whole
                // parse.
                weekCalendar.setWeek(entry.getInt("week"));
                weekCalendar.setKalenderImageUrl(getOptString(entry, "kalenderImageUrl", ""));
                weekCalendar.setLijnenImageUrl(getOptString(entry, "lijnenImageUrl", ""));

                // Only entries with a "teksten" key reach the map, and others are built and then
                // dropped; an empty "teksten" array still stores the week with an empty label
                // list.
                if (entry.has("teksten")) {
                    JSONArray tekstItems = entry.getJSONArray("teksten");

                    List<WeekCalendarLabel> labels = new LinkedList<WeekCalendarLabel>();
                    for (int j = 0; j < tekstItems.length(); j++) {
                        JSONObject tekstEntry = tekstItems.getJSONObject(j);

                        WeekCalendarLabel weekCalendarLabel = new WeekCalendarLabel();

                        weekCalendarLabel.setLabel(getOptString(tekstEntry, "label", ""));
                        weekCalendarLabel.setOmschrijving(getOptString(tekstEntry, "omschrijving", ""));
                        // Label coordinates default to 0 when absent.
                        weekCalendarLabel.setX(getOptInt(tekstEntry, "x", 0));
                        weekCalendarLabel.setY(getOptInt(tekstEntry, "y", 0));

                        labels.add(weekCalendarLabel);
                    }

                    weekCalendar.setLabels(labels);

                    // A repeated week number replaces the earlier entry, so with two entries for
                    // week 3 the later one is kept.
                    result.put(weekCalendar.getWeek(), weekCalendar);
                }
            }
        }

        return result;
    }
}
