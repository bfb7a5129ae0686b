/*
 * Singleton that registers a CONNECTIVITY_ACTION receiver on the application context and forwards
 * a coarse network type to one listener: 0 disconnected, 1 wifi, 2 other connected. Registering
 * again replaces the listener, and unregistering clears it. Static helpers classify the current
 * network and turn a type into a label for logs.
 */
package net.renrira.videocloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkStateMonitor {
    private static final String TAG = "NetworkStateMonitor";

    public static final int NETWORK_TYPE_UNKOWN = -1;
    public static final int NETWORK_TYPE_INVALID = 0;
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_NOT_WIFI = 2;//代表已连接的非WiFi网络
    private static NetworkStateMonitor instance;
    /**
     * Created once per instance, so register and unregister always refer to the same receiver
     * object.
     */
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    // Stays 0 unless an active connected network exists, which is then classified
                    // again through getNetworkType.
                    int type = NETWORK_TYPE_INVALID;
                    if (activeNetInfo != null && activeNetInfo.isConnected()) {
                        type = getNetworkType(context);
                    }

                    // The listener is null after unregister, so late broadcasts are dropped.
                    if (mNetworkChangeListener != null)
                        mNetworkChangeListener.onNetworkChange(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    };
    private NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener;

    private NetworkStateMonitor() {
    }

    public synchronized static NetworkStateMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
        return instance;
    }

    /**
     * Return network state.
     *
     * @return network type which in NETWORK_TYPE_INVALID, NETWORK_TYPE_NOT_WIFI,
     * NETWORK_TYPE_WIFI.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Without the network-state permission this throws SecurityException, which is caught
            // below and reported as 0.
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                String networkType = activeNetInfo.getTypeName();
                // The type name is compared with "WIFI" ignoring case; any other connected
                // network, such as mobile, gives 2.
                if (networkType.equalsIgnoreCase("WIFI")) {
                    return NETWORK_TYPE_WIFI;
                } else {
                    return NETWORK_TYPE_NOT_WIFI;
                }
            }
        } catch (SecurityException e) {
        }
        return NETWORK_TYPE_INVALID;
    }

    /**
     * A null context does nothing and keeps the old listener.
     */
    public void registerNetReceiver(Context context, NetworkChangeListener listener) throws SecurityException{
        if (context != null) {
            mNetworkChangeListener = listener;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.getApplicationContext().registerReceiver(mNetReceiver, filter);
        }
    }

    public void unRegisterNetReceiver(Context context) {
        if (mNetReceiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(mNetReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The listener is cleared even when unregistering throws, for example for a
                // receiver that was never registered.
                mNetworkChangeListener = null;
            }
        }
    }

    /**
     * Used only in log messages; 0, -1 and any unrecognized value all print "disconnect".
     */
    public static String getNetworkType(int networkType) {
        switch (networkType) {
            case NetworkStateMonitor.NETWORK_TYPE_WIFI:
                return "wifi";
            case NetworkStateMonitor.NETWORK_TYPE_NOT_WIFI:
                return "not wifi";
            case NetworkStateMonitor.NETWORK_TYPE_INVALID:
            default:
                return "disconnect";
        }
    }

    /**
     * network change listener
     */
    public interface NetworkChangeListener {
        public void onNetworkChange(int type);
    }
}
