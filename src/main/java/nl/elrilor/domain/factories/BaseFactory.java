/*
 * Static helpers that read optional fields from org.json objects for the factory subclasses, which
 * call them for every field. Each returns the caller's default when the key is absent and
 * otherwise converts the value. Strings are normalised by getString, dates are parsed with a fixed
 * day-month-year pattern, and booleans also accept single-letter flags.
 */
package nl.elrilor.domain.factories;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.elrilor.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"UnusedDeclaration"})
public class BaseFactory {
    // A present key is always normalised, so a value of "null" yields "" rather than the default.
    public static String getOptString(JSONObject json, String elementName, String defaultValue) throws JSONException {
      return json.has(elementName) ? getString(json.getString(elementName)) : defaultValue;
    }

    public static String getString(String string) {
        return string == null ? "" : "null".equals(string) ? "" : string.trim();
    }

    // Unlike getOptString, the raw text is passed on, so a present but unparseable value such as
    // "null" returns null, not the default.
    public static Date getOptDate(JSONObject json, String elementName, Date defaultValue) throws JSONException {
        return json.has(elementName) ? getDate(json.getString(elementName)) : defaultValue;
    }

      // Only text that StringUtils.isNotEmpty accepts is parsed, so "05-03-2014" gives 5 March
      // 2014 while empty or unparseable input gives null; a fresh formatter per call means no
      // SimpleDateFormat instance is shared.
      public static Date getDate(String string) {
        Date date = null;
        if (StringUtils.isNotEmpty(string)) {
          SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
          try {
            date = formatter.parse(string);
          }
          catch (ParseException e) {
            // unparseable dates yield null
          }
        }
        return date;
      }

    // A present value that org.json cannot read as a number throws JSONException rather than
    // falling back to the default.
    public static Integer getOptInt(JSONObject json, String elementName, Integer defaultValue) throws JSONException {
        return json.has(elementName) ? Integer.valueOf(json.getInt(elementName)) : defaultValue;
    }

    public static Long getOptLong(JSONObject json, String elementName, Long defaultValue) throws JSONException {
        return json.has(elementName) ? Long.valueOf(json.getLong(elementName)) : defaultValue;
    }

    public static Double getOptDouble(JSONObject json, String elementName, Double defaultValue) throws JSONException {
        return json.has(elementName) ? Double.valueOf(json.getDouble(elementName)) : defaultValue;
    }

    public static boolean getOptBoolean(JSONObject json, String elementName, boolean defaultValue) throws JSONException {
        boolean value = defaultValue;
        if (json.has(elementName)) {
            try {
                value = json.getBoolean(elementName);
            } catch (Exception e) {
                // The value was not a JSON boolean or "true"/"false" text, so "T" or "Y" in any
                // case counts as true and any other text, such as "N" or "1", as false.
                String s = json.getString(elementName);
                value = s.equalsIgnoreCase("T") || s.equalsIgnoreCase("Y");
            }
        }
        return value;
    }
}
