package com.qihoo.quickvideo.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reporter's lasting data: configuration, send counters, tags, session and last sent
 * version/android id. Values are kept as strings.
 */
public class DataStore {
    private static SharedPreferences prefs;

    public static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = PrefStore.prefs(context.getApplicationContext(), "qhstat_data");
        }
    }

    public static String getString(Context context, String key, String defValue) {
        init(context);
        return (String) PrefStore.read(prefs, key, defValue);
    }

    public static void put(Context context, String key, Object value) {
        init(context);
        PrefStore.write(prefs, key, value);
    }
}
