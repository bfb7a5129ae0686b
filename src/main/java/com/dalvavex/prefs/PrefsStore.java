package com.dalvavex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the app's preference files come from. */
public class PrefsStore {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
