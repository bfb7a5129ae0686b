/*
 * register adds one receiver on the application context for connectivity changes and screen-on.
 * Each broadcast is handled on TaskExecutor.EXECUTOR, where the active network is read and reduced
 * to an availability flag and a class before the callback runs.
 */
package com.qihoo.quickvideo.report.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.quickvideo.report.SafeRunnable;
import com.qihoo.quickvideo.report.task.TaskExecutor;

/**
 * Tells a callback, off the main thread, when connectivity changes or the screen turns on, with
 * whether the network is available and its class: NETWORK_WIFI, the mobile subtype, or
 * NETWORK_NONE.
 */
public class NetworkMonitor {
    /**
     * Both constants are negative, which keeps them apart from the subtype value a connected
     * mobile network reports.
     */
    public static final int NETWORK_WIFI = -101;
    public static final int NETWORK_NONE = -1;

    public interface NetworkCallback {
        void onConnectivityChanged(boolean available, int networkClass);

        void onScreenOn(boolean available, int networkClass);

        void onStateChanged(boolean available, int networkClass);
    }

    public static void register(Context context, final NetworkCallback callback) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                // onReceive runs on the main thread, so the network query and the callback are
                // moved to the executor.
                TaskExecutor.EXECUTOR.execute(new SafeRunnable() {
                    @Override
                    public void runSafely() throws Throwable {
                        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = cm.getActiveNetworkInfo();
                        boolean available = info != null && info.isConnected();
                        // Example: connected Wi-Fi gives (true, -101); a connected mobile network
                        // gives (true, its subtype); nothing connected gives (false, -1).
                        int networkClass = !available ? NETWORK_NONE
                                : info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : info.getSubtype();
                        // Screen-on calls only onScreenOn; a connectivity change calls
                        // onStateChanged and then onConnectivityChanged, with the same values.
                        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                            callback.onScreenOn(available, networkClass);
                        } else {
                            callback.onStateChanged(available, networkClass);
                            callback.onConnectivityChanged(available, networkClass);
                        }
                    }
                });
            }
        }, filter);
    }
}
