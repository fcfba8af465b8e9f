/*
 * Builds ReceptIngredient objects from the "items" array, one per object in array order, each
 * linked to its recept by voeding_recept_id. Ingredient text and quantity are kept as trimmed
 * strings, so a quantity is never parsed as a number here. A document without "items" gives an
 * empty list.
 */
package nl.elrilor.domain.factories;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.domain.ReceptIngredient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptIngredientFactory extends BaseFactory {

    private static final String TAG = ReceptIngredientFactory.class.getSimpleName();

    public static List<ReceptIngredient> getItems(String json) throws JSONException {
        return getItems(new JSONObject(json));
    }

    public static List<ReceptIngredient> getItems(JSONObject json) throws JSONException {
        List<ReceptIngredient> result = new LinkedList<ReceptIngredient>();

        if (json.has("items")) {
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);

                ReceptIngredient item = new ReceptIngredient();

                item.setId(getOptInt(entry, "id", 0));
                item.setReceptId(getOptInt(entry, "voeding_recept_id", 0));
                // The "ingredient" key fills the omschrijving field; absent keys give "" and
                // absent ids give 0.
                item.setOmschrijving(getOptString(entry, "ingredient", ""));
                item.setHoeveelheid(getOptString(entry, "hoeveelheid", ""));

                result.add(item);
            }
        }

        return result;
    }
}
