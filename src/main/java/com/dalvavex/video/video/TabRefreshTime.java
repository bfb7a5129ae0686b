/*
 * Stores and reads the last request time of each tab in a private preferences file, under the key
 * "tab_request_key_" followed by the tab id.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvavex.prefs.PrefsProvider;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.SharedPrefsUtils;

public class TabRefreshTime {
    private static final String PREFS_NAME = "tab_request_name";

    private static final String KEY_PREFIX = "tab_request_key_";

    public static void putTabRequestTime(String tabId, long time) {
        SharedPreferences prefs = PrefsProvider.getSharedPreferences(AppContextHolder.getContext(),
                PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_PREFIX + tabId, time);
        SharedPrefsUtils.applyEditor(editor);
    }

    /**
     * Returns def when no time was stored for the tab; ItemProcessor passes 0 for "TAB_0".
     */
    public static long getTabRequestTime(String tabId, long def) {
        SharedPreferences prefs = PrefsProvider.getSharedPreferences(AppContextHolder.getContext(),
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_PREFIX + tabId, def);
    }
}
