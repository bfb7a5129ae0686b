/*
 * Reads typed extras from an Intent without letting bad input reach the caller: each getter
 * returns the supplied default when the intent is null or the key is null or empty, and swallows
 * any exception thrown while reading, falling back to the default.
 */
package com.dalvavex.utils;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

public class IntentExtras {
    public static String getStringExtra(Intent intent, String key, String defaultValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            String value = intent.getStringExtra(key);
            // getStringExtra yields null both for a missing key and for a non-string value, so
            // either case returns defaultValue.
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean getBooleanExtra(Intent intent, String key, Boolean defaultValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key, T defaultValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            return intent.getParcelableExtra(key);
        } catch (Exception e) {
        }
        return defaultValue;
    }
    
    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        if (intent == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            // The framework call already returns defaultValue for a missing key; the catch covers
            // failures while reading the extras.
            return intent.getIntExtra(key, defaultValue);
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
