/*
 * init always runs DataStore.init but runs DataStorage.init only while DataStorage reports itself
 * uninitialized; put writes settings only.
 */
package com.qihoo.quickvideo.report.core;

import android.content.Context;

import com.qihoo.quickvideo.report.common.DataStore;
import com.qihoo.quickvideo.report.storage.DataStorage;

/**
 * Local storage of QHStatAgent: its settings (DataStore) and its records (DataStorage).
 */
public class LocalStore {
    public static void init(Context context) {
        DataStore.init(context);
        if (!DataStorage.isInitialized()) {
            DataStorage.init(context);
        }
    }

    public static void put(Context context, String key, Object value) {
        DataStore.put(context, key, value);
    }
}
