/*
 * Converts the "items" array into VoedingsItem objects carrying id, parent id, title, photo and
 * thumbnail URLs, description and kind, one per object in array order. Every field is optional:
 * ids default to 0 and texts to "". An absent "items" key gives an empty list.
 */
package nl.elrilor.domain.factories;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.domain.VoedingsItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoedingsItemFactory extends BaseFactory {

    private static final String TAG = VoedingsItemFactory.class.getSimpleName();

    public static List<VoedingsItem> getItems(String json) throws JSONException {
        return getItems(new JSONObject(json));
    }

    public static List<VoedingsItem> getItems(JSONObject json) throws JSONException {
        List<VoedingsItem> result = new LinkedList<VoedingsItem>();

        if (json.has("items")) {
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);

                VoedingsItem item = new VoedingsItem();

                item.setId(getOptInt(entry, "id", 0));
                item.setParentId(getOptInt(entry, "parent_id", 0));
                item.setTitle(getOptString(entry, "titel", ""));
                // URLs are stored as given apart from trimming; nothing here checks that they are
                // well formed.
                item.setFotoUrl(getOptString(entry, "foto", ""));
                item.setThumbnailUrl(getOptString(entry, "thumb", ""));
                item.setOmschrijving(getOptString(entry, "omschrijving", ""));
                item.setSoort(getOptString(entry, "soort", ""));

                result.add(item);
            }
        }

        return result;
    }
}
