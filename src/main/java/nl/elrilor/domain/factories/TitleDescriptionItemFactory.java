/*
 * Reads the "items" array into TitleDescriptionItem objects that hold only a title and a
 * description, one per object in array order; no ids are read.
 */
package nl.elrilor.domain.factories;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.domain.TitleDescriptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleDescriptionItemFactory extends BaseFactory {

    private static final String TAG = TitleDescriptionItemFactory.class.getSimpleName();

    public static List<TitleDescriptionItem> getItems(String json) throws JSONException {
        return getItems(new JSONObject(json));
    }

    public static List<TitleDescriptionItem> getItems(JSONObject json) throws JSONException {
        List<TitleDescriptionItem> result = new LinkedList<TitleDescriptionItem>();

        if (json.has("items")) {
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);

                TitleDescriptionItem item = new TitleDescriptionItem();

                item.setTitle(getOptString(entry, "titel", ""));
                // "omschrijving" wins when present, else "tip" is used: {"tip":"B"} gives "B", but
                // a present omschrijving of "null" gives "" rather than falling through to tip.
                item.setDescription(getOptString(entry, "omschrijving", getOptString(entry, "tip", "")));

                result.add(item);
            }
        }

        return result;
    }
}
