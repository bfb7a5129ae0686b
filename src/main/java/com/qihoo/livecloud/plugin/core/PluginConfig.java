package com.qihoo.livecloud.plugin.core;

import android.content.Context;

/** Holds the application context the plugin code works with. */
public class PluginConfig {

    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
