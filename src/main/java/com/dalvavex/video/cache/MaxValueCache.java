package com.dalvavex.video.cache;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * A cache for max values.
 */
public class MaxValueCache {

    protected static final MaxValueCache instance = new MaxValueCache();
    protected HashMap<String, Long> values;

    public MaxValueCache() {
        values = new HashMap<String, Long>();
    }

    public static MaxValueCache getInstance() {
        return instance;
    }

    /**
     * Add new value added to the old value of the key
     * @param name the key
     * @param defValue the default value if the old values don't exist
     * @param addValue the value to be added
     */
    public void addValue(String name, long defValue, int addValue) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        long old =updateMax(name, defValue);
        putValue(name, old + addValue);
    }

    /**
     * Update the max value.
     * @param name the key
     * @param defValue the default value
     * @return the max value already exist or just defValue
     */
    public long updateMax(String name, long defValue) {
        if (TextUtils.isEmpty(name)) {
            return defValue;
        }
        Long oldValue = values.get(name);
        if (oldValue == null) {
            putValue(name, defValue);
            return defValue;
        } else {
            long max = Math.max(oldValue, defValue);
            if (max != oldValue) {
                putValue(name, max);
            }
            return max;
        }
    }

    protected void putValue(String name, long value) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

        values.put(name, value);
    }
}
