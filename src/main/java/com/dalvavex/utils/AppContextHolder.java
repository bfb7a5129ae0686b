/*
 * Holds one process-wide Context behind a class lock; getContext fills it lazily from
 * AppContextProvider.getApplicationContext when unset, and setContext replaces it.
 */
package com.dalvavex.utils;

import android.content.Context;

public class AppContextHolder {

    private static Context context;

    public static void setContext(Context context) {
        synchronized (AppContextHolder.class) {
            AppContextHolder.context = context;
        }
    }

    public static Context getContext() {
        synchronized (AppContextHolder.class) {
            if (context == null) {
                context = AppContextProvider.getApplicationContext();
            }
            return context;
        }
    }
}
