/*
 * Reads and writes single values in one named private SharedPreferences file, opening it on each
 * call and committing each write synchronously before returning. Longs are stored as decimal
 * strings, with a fallback for entries stored natively.
 */
package com.qihoo.livecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private Context mContext;
    private String mPrefName;

    /**
     * Keeps the application context rather than the one passed in; every accessor dereferences
     * mContext, so the helper requires a non-null context.
     */
    public PreferencesUtils(Context context, String prefName) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }

        mPrefName = prefName;
    }

    public void putString(String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string; getInt likewise reads one as 0.
     */
    public String getString(String key) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public void putInt(String key, int value) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean default_value) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, default_value);
    }

    /**
     * Written as a string such as "42" so getLong can parse it back.
     */
    public void putLong(String key, long value) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        try {
            ed.putString(key, String.valueOf(value));
        } catch (Exception e) {
            ed.putLong(key, value);
        }
        ed.commit();
    }

    /**
     * Reads the string form first: a missing key or text that does not parse gives default_value.
     * If the stored entry is not a string, getString throws ClassCastException and the outer catch
     * reads it as a native long instead.
     */
    public long getLong(String key, long default_value) {
        SharedPreferences pref = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
        long ret = default_value;
        try {
            String value = pref.getString(key, null);
            if (value == null) {
                ret = default_value;
            } else {
                try {
                    ret = Long.valueOf(value);
                } catch (NumberFormatException e) {
                    ret = default_value;
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            ret = pref.getLong(key, default_value);
        }
        return ret;
    }
}
