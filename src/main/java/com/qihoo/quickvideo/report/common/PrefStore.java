/*
 * Every value goes through write as a string and comes back through read, which parses it by the
 * default's type; get, put and remove always use the qhstat_pref file.
 */
package com.qihoo.quickvideo.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sender's small state (last IP, failed protocol and its error, send marks), kept as strings in
 * shared preferences and read back in the type of the default value.
 */
public class PrefStore {
    static final String NAME = "qhstat_pref";

    static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        return (T) read(prefs(context, NAME), key, defValue);
    }

    public static void put(Context context, String key, Object value) {
        write(prefs(context, NAME), key, value);
    }

    public static void remove(Context context, String key) {
        prefs(context, NAME).edit().remove(key).commit();
    }

    /**
     * Example: put(ctx, "Network_PP", 1) stores "1"; get(ctx, "Network_PP", 0L) then returns Long
     * 1, and with a null default the String "1". Stored text that is not a number makes valueOf
     * throw NumberFormatException.
     */
    static Object read(SharedPreferences prefs, String key, Object defValue) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return defValue;
        }
        if (defValue instanceof Long) {
            return Long.valueOf(value);
        }
        if (defValue instanceof Integer) {
            return Integer.valueOf(value);
        }
        return value;
    }

    static void write(SharedPreferences prefs, String key, Object value) {
        // A null value removes the key, so a later get returns its default.
        if (value == null) {
            prefs.edit().remove(key).commit();
        } else {
            prefs.edit().putString(key, String.valueOf(value)).commit();
        }
    }
}
