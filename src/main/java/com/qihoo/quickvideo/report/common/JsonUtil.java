/*
 * Null-tolerant JSON helpers: put catches and debug-logs any failure, so callers never handle
 * JSONException; putNested builds on put, and getString accepts a null object.
 */
package com.qihoo.quickvideo.report.common;

import org.json.JSONObject;

public class JsonUtil {
    public static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (Throwable ex) {
            Utils.log("JsonUtil", key, ex);
        }
    }

    /**
     * Puts key/value into the object held under name, creating it when absent.
     */
    public static void putNested(JSONObject obj, String name, String key, Object value) {
        // optJSONObject returns null when name is missing or holds a non-object, so in either case
        // a fresh object is stored under name.
        JSONObject nested = obj.optJSONObject(name);
        if (nested == null) {
            nested = new JSONObject();
            put(obj, name, nested);
        }
        put(nested, key, value);
    }

    public static String getString(JSONObject obj, String key, String defValue) {
        return obj == null ? defValue : obj.optString(key, defValue);
    }
}
