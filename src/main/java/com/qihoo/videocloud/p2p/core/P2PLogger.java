/*
 * Gates android.util.Log calls on one static threshold that P2PServer sets.
 */
package com.qihoo.videocloud.p2p.core;

import android.util.Log;

/** P2P log lines at or above the level P2PServer.setLogLevel chose. */
public class P2PLogger {

    /**
     * Default 4 lets only e through until setLevel lowers it; v passes at level 1 or less.
     */
    static int sLevel = 4;

    public static void v(String tag, String msg) {
        if (sLevel <= 1) Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLevel <= 2) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sLevel <= 4) Log.e(tag, msg);
    }

    public static void setLevel(int level) {
        sLevel = level;
    }
}
