package com.qihoo.quickvideo.report.core;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.common.DataStore;

/**
 * Values set by the app (tags, user id, extra tags, upload levels), kept in DataStore.
 */
public class ExtraStore {
    public static String get(Context context, String key, String defValue) {
        return DataStore.getString(context, "extra_" + key, defValue);
    }

    public static void put(Context context, String key, Object value) {
        DataStore.put(context, "extra_" + key, value);
    }

    public static void put(Context context, String value, QHStatAgent.ExtraTagIndex index) {
        put(context, index.name(), value);
    }
}
