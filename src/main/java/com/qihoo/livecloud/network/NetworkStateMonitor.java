/*
 * Process-wide singleton that passes connectivity broadcasts on to registered listeners. The first
 * registration registers one receiver on the application context, and removing the last listener
 * unregisters it. Each broadcast reads the active network, which is null when there is none or the
 * service throws SecurityException, plus a type name. Listeners are then called on a copy of the
 * list.
 */
package com.qihoo.livecloud.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.livecloud.tools.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners about connectivity changes with the active network and its type name
 * (NetUtil.getNetworkTypeName). The receiver is registered while at least one listener is.
 */
public class NetworkStateMonitor {

    public interface NetworkChangeListener {
        void onNetworkChange(NetworkInfo network, String type);
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static NetworkStateMonitor sInstance;

    private final List<NetworkChangeListener> mListeners = new ArrayList<NetworkChangeListener>();

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = null;
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                info = cm.getActiveNetworkInfo();
            } catch (SecurityException ignored) {
            }
            String type = NetUtil.getNetworkTypeName(context);
            List<NetworkChangeListener> listeners;
            // The copy is taken under the same lock that guards register and unregister. A
            // listener can therefore unregister itself during the callback without disturbing the
            // loop.
            synchronized (NetworkStateMonitor.this) {
                listeners = new ArrayList<NetworkChangeListener>(mListeners);
            }
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkChange(info, type);
            }
        }
    };

    public static synchronized NetworkStateMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkStateMonitor();
        }
        return sInstance;
    }

    public synchronized void registerNetworkChangeListener(Context context, NetworkChangeListener listener) {
        // Null and duplicate listeners are ignored, so each listener is called once per broadcast.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        // The receiver is registered only when the count goes from 0 to 1, and the application
        // context keeps it independent of the caller's lifetime.
        if (mListeners.size() == 1) {
            context.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unRegisterNetworkChangeListener(Context context, NetworkChangeListener listener) {
        // Removing an unknown listener does nothing, and a failing unregisterReceiver is
        // swallowed.
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            try {
                context.getApplicationContext().unregisterReceiver(mReceiver);
            } catch (Exception ignored) {
            }
        }
    }
}
