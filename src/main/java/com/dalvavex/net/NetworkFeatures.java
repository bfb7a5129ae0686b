package com.dalvavex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalvavex.utils.AppContextHolder;

public class NetworkFeatures {

    /** Android's own judgement: the active network is charged by volume. */
    public static boolean isNetMeteredByAndroid() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    /** A wifi that Android marks metered: another phone's hotspot. */
    public static boolean isHotspot(Context context) {
        NetworkInfo info = NetworkStatusManager.getActiveNetworkInfo(true);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && isNetMeteredByAndroid();
    }

    public static boolean isMeteredNetwork() {
        return isHotspot(AppContextHolder.getContext());
    }
}
