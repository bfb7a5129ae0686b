package com.qihoo.videocloud;

import android.content.Context;

/**
 * Creates the player: QHVCPlayer over the native player when its plugin is usable (bundled or
 * installed and loaded), else the system MediaPlayer through MediaPlayerWrapper. The cloud setting
 * plugin_type 1 (TYPE_SYSTEM) forces the system player.
 */
public class QHVCPlayerBuilder {

    private static QHVCPlayerBuilder sInstance;

    public static synchronized QHVCPlayerBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCPlayerBuilder();
        }
        return sInstance;
    }

    public IQHVCPlayerAdvanced getPlayer(Context context) {
        QHVCPlayerPlugin plugin = QHVCPlayerPlugin.getInstance();
        if (QHVCPlayerPlugin.TYPE_SYSTEM.equals(plugin.getPlayerPluginType()) || !plugin.isPluginLoaded()) {
            return new MediaPlayerWrapper();
        }
        return new QHVCPlayer(context);
    }
}
