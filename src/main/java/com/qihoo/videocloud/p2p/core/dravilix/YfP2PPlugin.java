/*
 * Lazily built singleton plugin descriptor for the yf_p2p native library, passing YfP2PCore.SO_VER
 * as both version arguments.
 */
package com.qihoo.videocloud.p2p.core.dravilix;

import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;

public class YfP2PPlugin extends ILiveCloudPluginEx {
    private static YfP2PPlugin sInstance;

    protected YfP2PPlugin() {
        super("yf_p2p", YfP2PCore.SO_VER, YfP2PCore.SO_VER, 1589895L);
    }

    public static synchronized YfP2PPlugin getInstance() {
        if(sInstance == null) {
            sInstance = new YfP2PPlugin();
        }
        return sInstance;
    }
}
