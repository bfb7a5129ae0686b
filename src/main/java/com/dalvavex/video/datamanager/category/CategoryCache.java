/*
 * Stores the category JSON as one string in shared preferences under a fixed key and reads it
 * back. save ignores null input. load returns null when nothing is stored or the stored text is
 * not valid JSON, so callers must handle null.
 */
package com.dalvavex.video.datamanager.category;

import android.text.TextUtils;

import com.dalvavex.utils.SharedPrefsUtils;
import com.dalvavex.utils.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryCache {
    private static final String CACHE_TAG = "TAB_CACHE";

    public static void save(JSONObject json) {
        if (json != null) {
            SharedPrefsUtils.putString(CACHE_TAG, AppContextHolder.getContext(), "tab_categroy", json.toString());
        }
    }

    public static JSONObject load() {
        String content = SharedPrefsUtils.getString(CACHE_TAG, AppContextHolder.getContext(), "tab_categroy", "");
        if (!TextUtils.isEmpty(content)) {
            try {
                return new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
