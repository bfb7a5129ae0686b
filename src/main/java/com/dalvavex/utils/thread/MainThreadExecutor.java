/*
 * Singleton wrapper around one Handler bound to the main Looper. execute and post always queue the
 * runnable, even on the main thread. postDelayed waits the given milliseconds first, and
 * removeCallbacks drops pending posts of that same runnable.
 */
package com.dalvavex.utils.thread;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    public static MainThreadExecutor get() {
        return INSTANCE;
    }

    public void execute(Runnable r) {
        post(r);
    }

    public void post(Runnable r) {
        mainHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r,delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        mainHandler.removeCallbacks(r);
    }
}
