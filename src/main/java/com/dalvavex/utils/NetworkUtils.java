/*
 * Answers network questions for callers that hold a Context; both methods ignore it and ask
 * NetworkStatus.
 */
package com.dalvavex.utils;

import android.content.Context;

import com.dalvavex.net.NetworkStatus;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return NetworkStatus.isNetworkConnected(false);
    }

    /** The "net" request parameter: wifi, 2g, 3g, 4g, none or unknown. */
    public static String getNetworkType(Context context) {
        // Example: sub-network code 5 (2G without wap) gives "2g", and code 6, the default or
        // other-network code, gives "unknown".
        switch (NetworkStatus.getSubNetType()) {
            case 1:
                return "wifi";
            case 2:
            case 3:
                return "3g";
            case 4:
            case 5:
                return "2g";
            case 7:
                return "4g";
            case -1:
                return "none";
            default:
                return "unknown";
        }
    }
}
