/*
 * Keeps one lazily created, process-wide plugin instance, registered under the name "player" with
 * the player's version, a fixed version string and a fixed number.
 */
package com.qihoo.livecloud;

import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;

public class LiveCloudPlayerPlugin extends ILiveCloudPluginEx {

    private static LiveCloudPlayerPlugin sInstance = null;

    protected LiveCloudPlayerPlugin() {
        super("player", LiveCloudPlayer.getVersion(), "2.0.2.0", 4459601L);
    }

    synchronized public static LiveCloudPlayerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new LiveCloudPlayerPlugin();
        }
        return sInstance;
    }
}
