/*
 * Classifies the active network, with a VPN looked through, into NetConfig's netType and
 * subNetType codes. For a mobile link it also records the APN and whether a system proxy host is
 * set in NetConfig's static fields. A mobile link counts as wap when a proxy host is set or the
 * APN name contains "wap", and mobileSubType then picks the 4G, 2G or 3G code.
 */
package com.dalvavex.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

/**
 * The current network as a {@link NetConfig}: netType 1 wifi/ethernet, 2 mobile, 6 other, -1 none;
 * subNetType 1 wifi, 2/3 3G wap/net, 4/5 2G wap/net, 6 default, 7 4G, -1 none
 * (the codes NetworkStatus.getNetTypeName names).
 */
public class NetStateHolder {

    /** Reads the active network. */
    public static NetConfig getNetConfig() {
        NetworkInfo info = NetworkStatusManager.getActiveNetworkInfo(true);
        NetConfig config;
        // A network that is present but not connected counts as none and gives (-1, -1).
        if (info == null || !info.isConnected()) {
            config = new NetConfig(-1, -1);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            config = new NetConfig(1, 1);
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            NetConfig.apn = info.getExtraInfo();
            String host = Proxy.getDefaultHost();
            NetConfig.useProxy = host != null && host.length() > 0;
            // Example: with no proxy host and an APN such as "xwap", wap is true, so an EDGE link
            // maps to subtype 4 and the proxy constructor is used.
            boolean wap = NetConfig.useProxy || (NetConfig.apn != null && NetConfig.apn.toLowerCase().contains("wap"));
            int subType = mobileSubType(info.getSubtype(), wap);
            config = wap ? new NetConfig(2, host, Proxy.getDefaultPort(), subType) : new NetConfig(2, subType);
        } else {
            config = new NetConfig(6, 6);
        }
        return config;
    }

    private static int mobileSubType(int subtype, boolean wap) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 7;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return wap ? 4 : 5;
            // Every mobile type not listed above, unknown ones included, falls into the 3G codes.
            default:
                return wap ? 2 : 3;
        }
    }
}
