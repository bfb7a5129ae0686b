/*
 * Keeps one process-wide list of network listeners. While at least one listener is present, a
 * single connectivity-change receiver is registered on the application context, and it is
 * unregistered when the last listener leaves. On each broadcast the receiver asks NetworkStatus
 * whether the device is connected and tells every listener. register, registerListener and
 * unregister are other names for addListener and removeListener.
 */
package com.dalvavex.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity broadcasts and tells the listeners whether the device is connected
 * each time the network changes.
 */
public class NetworkStatusManager {

    private static final String TAG = "NetworkStatusManager";

    public interface NetworkStatusListener {
        void onNetworkStatusChanged(boolean connected);
    }

    private static final NetworkStatusManager INSTANCE = new NetworkStatusManager();

    /**
     * Copy-on-write, so the receiver can iterate the list while addListener and removeListener
     * change it under the instance lock.
     */
    private final List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while a receiver is registered; it is read and written only under the
     * instance lock.
     */
    private BroadcastReceiver receiver;

    public static NetworkStatusManager getInstance() {
        return INSTANCE;
    }

    /**
     * The active network; with ignoreVpn a VPN is looked through to the connected network under it.
     */
    public static NetworkInfo getActiveNetworkInfo(boolean ignoreVpn) {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // The search runs only when a VPN is the active network. The first connected non-VPN
        // network is returned, and if none is connected, the VPN's own info is returned.
        if (ignoreVpn && info != null && info.getType() == ConnectivityManager.TYPE_VPN) {
            for (NetworkInfo other : cm.getAllNetworkInfo()) {
                if (other.getType() != ConnectivityManager.TYPE_VPN && other.isConnected()) {
                    return other;
                }
            }
        }
        return info;
    }

    public synchronized void addListener(NetworkStatusListener listener) {
        // Duplicates are ignored, so a listener is told once per change and a single
        // removeListener call takes it out.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean connected = NetworkStatus.isNetworkConnected(false);
                    Logger2.debug(TAG, "network changed, connected = " + connected);
                    for (NetworkStatusListener l : listeners) {
                        l.onNetworkStatusChanged(connected);
                    }
                }
            };
            AppContextHolder.getContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(NetworkStatusListener listener) {
        listeners.remove(listener);
        // Once the list is empty the receiver is unregistered and cleared, so a later addListener
        // registers a fresh one. Removing an absent listener while others remain changes nothing.
        if (listeners.isEmpty() && receiver != null) {
            AppContextHolder.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void register(NetworkStatusListener listener) {
        addListener(listener);
    }

    public void registerListener(NetworkStatusListener listener) {
        addListener(listener);
    }

    public void unregister(NetworkStatusListener listener) {
        removeListener(listener);
    }
}
