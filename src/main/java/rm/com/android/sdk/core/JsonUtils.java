/*
 * Wraps org.json so that SDK callers never deal with JSONException or a null object. Reads fall
 * back to defaults, and writes print any failure and carry on. All four typed puts go through one
 * private put.
 */
package rm.com.android.sdk.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads and writes on org.json objects. A missing key or a null object reads as null,
 * and as -1 for numbers; a failed write leaves the object as it was.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getString(JSONObject json, String key) {
        // isNull is checked first because optString returns the text "null" for a JSON null.
        // isNull is also true for a missing key.
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }

    public static int getInt(JSONObject json, String key) {
        // A stored -1 and a missing key look the same. optInt also converts numeric strings and
        // truncates doubles, so 3.9 reads as 3.
        return json == null ? -1 : json.optInt(key, -1);
    }

    public static double getDouble(JSONObject json, String key) {
        return json == null ? -1 : json.optDouble(key, -1);
    }

    public static JSONObject getJson(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putInt(JSONObject json, String key, Integer value) {
        put(json, key, value);
    }

    public static void putJson(JSONObject json, String key, JSONObject value) {
        put(json, key, value);
    }

    public static void putArray(JSONObject json, String key, JSONArray value) {
        put(json, key, value);
    }

    /**
     * json must not be null: a NullPointerException here is not caught. org.json raises
     * JSONException for a null key or a NaN or infinite number.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
