package com.dalvavex.utils;

import android.app.Activity;

/** Told by activities when they go away; records it in the log. */
public class ActivityTracker {

    private static final String TAG = "ActivityTracker";

    public static void onDestroyed(Activity activity) {
        Logger2.debug(TAG, "destroyed " + activity);
    }

    public static void unregister(Activity activity) {
        onDestroyed(activity);
    }
}
