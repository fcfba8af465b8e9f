/*
 * Turns a checklist JSON document into one flat list of ChecklistBaseItem. Each object in the
 * "checklist" array becomes a ChecklistItem, then each object in "categorieen" becomes a
 * ChecklistCategory, so items precede categories and both keep their array order. A missing array
 * adds nothing, and a document with neither array gives an empty list.
 */
package nl.elrilor.domain.factories;

import java.util.LinkedList;
import java.util.List;

import nl.elrilor.domain.ChecklistBaseItem;
import nl.elrilor.domain.ChecklistCategory;
import nl.elrilor.domain.ChecklistItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistFactory extends BaseFactory {

    private static final String TAG = ChecklistFactory.class.getSimpleName();

    /**
     * Malformed text throws JSONException from the JSONObject constructor before any parsing.
     */
    public static List<ChecklistBaseItem> getItems(String json) throws JSONException {
        return getItems(new JSONObject(json));
    }

    public static List<ChecklistBaseItem> getItems(JSONObject json) throws JSONException {
        List<ChecklistBaseItem> result = new LinkedList<ChecklistBaseItem>();

        if (json.has("checklist")) {
            JSONArray items = json.getJSONArray("checklist");
            for (int i = 0; i < items.length(); i++) {
                // An array element that is not an object makes getJSONObject throw, abandoning the
                // whole parse.
                JSONObject entry = items.getJSONObject(i);

                ChecklistItem item = new ChecklistItem();

                item.setId(getOptInt(entry, "id", 0));
                item.setTitle(getOptString(entry, "titel", ""));
                // Items default their parent and category ids to -1, whereas categories below
                // default parent_id to 0, so "no parent" is -1 for an item but 0 for a category.
                item.setParentId(getOptInt(entry, "parent_id", -1));
                item.setContentChecklistCategoryId(getOptInt(entry, "content_checklist_categorie_id", -1));
                item.setOmschrijving(getOptString(entry, "omschrijving", ""));

                result.add(item);
            }
        }

        if (json.has("categorieen")) {
            JSONArray items = json.getJSONArray("categorieen");
            for (int i = 0; i < items.length(); i++) {
                JSONObject entry = items.getJSONObject(i);

                ChecklistCategory item = new ChecklistCategory();

                item.setId(getOptInt(entry, "id", 0));
                item.setParentId(getOptInt(entry, "parent_id", 0));
                item.setTitle(getOptString(entry, "categorie", ""));

                result.add(item);
            }
        }

        return result;
    }
}
