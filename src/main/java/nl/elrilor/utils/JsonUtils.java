/*
 * Turns JSON text into string maps. The first method reads an array under a named key into a list
 * with one map per element, and the second reads a single object into one map. Both wrap any
 * failure in PlamoException. getJsonObject instead returns null when the text is not a JSON
 * object.
 */
package nl.elrilor.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nl.plamo.PlamoException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper for json data
 */
public class JsonUtils {

    /**
     * @param topElementName
     *            name of the top element of the array
     */
    public static List<Map<String, String>> getJSonArrayAsList(final String content, final String topElementName) {
        final List<Map<String, String>> result = new LinkedList<Map<String, String>>();
        try {
            final JSONObject o = new JSONObject(content);
            // A missing key, or a value that is not an array, throws here and ends as a
            // PlamoException.
            final JSONArray entries = o.getJSONArray(topElementName);
            for (int i = 0; i < entries.length(); i++) {
                // Every element must be an object. A single string or number element fails the
                // whole call.
                final JSONObject entry = entries.getJSONObject(i);
                Iterator<String> keys = entry.keys();
                final Map<String, String> item = new HashMap<String, String>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // org.json coerces the value to text, so numbers and booleans come back as
                    // strings.
                    String value = entry.getString(key);
                    item.put(key, value);
                }
                // List order follows the array order.
                result.add(item);
            }
        } catch (final Exception e) {
            throw new PlamoException(e);
        }
        return result;
    }

    public static Map<String, String> getJSonObjectAsMap(final String content) {
        final Map<String, String> result = new HashMap<String, String>();
        try {
            final JSONObject entry = new JSONObject(content);
            Iterator<String> keys = entry.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = entry.getString(key);
                result.put(key, value);
            }
        } catch (final Exception e) {
            // The cause is kept inside the PlamoException, so callers see the parse error.
            throw new PlamoException(e);
        }
        return result;
    }


    /**
     * Get the JSON from the content
     */
    public static JSONObject getJsonObject(final String content) {
        JSONObject json = null;
        try {
            // Any failure, including text holding a JSON array, leaves json null.
            json = new JSONObject(content);
        } catch (final Exception e) {
            // not JSON
        }
        return json;
    }

}
