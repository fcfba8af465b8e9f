/*
 * Builds a list of Recept from the "items" array, one per object in array order. Absent keys fall
 * back to the BaseFactory defaults: 0 for ids and "" for text. A document without "items" gives an
 * empty list.
 */
package nl.elrilor.domain.factories;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.domain.Recept;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptFactory extends BaseFactory {

    private static final String TAG = ReceptFactory.class.getSimpleName();

    public static List<Recept> getItems(String json) throws JSONException {
        return getItems(new JSONObject(json));
    }

    public static List<Recept> getItems(JSONObject json) throws JSONException {
        List<Recept> result = new LinkedList<Recept>();

        if (json.has("items")) {
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);

                Recept item = new Recept();

                item.setId(getOptInt(entry, "id", 0));
                // The entry's voeding_categorie_id is what becomes the recept's VoedingsItem id.
                item.setVoedingsItemId(getOptInt(entry, "voeding_categorie_id", 0));
                item.setTitle(getOptString(entry, "titel", ""));
                item.setDescription(getOptString(entry, "omschrijving", ""));

                result.add(item);
            }
        }

        return result;
    }
}
