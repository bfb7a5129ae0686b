/*
 * Holds a network type and subtype in each instance, while APN and proxy settings live in static
 * fields that every instance and caller shares. Building one with the four-argument constructor
 * overwrites the shared proxy host and port for everyone.
 */
package com.dalvavex.net;

import com.dalvavex.utils.Logger2;

public class NetConfig {
    private static final String TAG = "NetUtils";
    public int netType;
    public int subNetType;
    public static boolean useProxy;
    public static String apn;
    public static String proxyHost;
    public static int proxyPort;

    public NetConfig() {

    }

    public NetConfig(int netType, int subNetType) {
        this.netType = netType;
        this.subNetType = subNetType;
        Logger2.debug(TAG, "netType: " + netType + " subNetType: " + subNetType
                + " mApn: " + NetConfig.apn);
    }

    /**
     * Writes host and port into the static fields, so the newest instance built this way sets the
     * proxy seen everywhere, while netType and subNetType stay per instance.
     */
    public NetConfig(int netType, String host, int port, int subNetType) {
        this.netType = netType;
        NetConfig.proxyHost = host;
        NetConfig.proxyPort = port;
        this.subNetType = subNetType;
        Logger2.debug(TAG, "xx netType: " + netType + " subNetType: " + subNetType
                + " mApn: " + NetConfig.apn);
    }
}
