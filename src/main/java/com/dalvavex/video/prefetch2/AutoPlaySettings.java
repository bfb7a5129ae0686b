/*
 * Auto-play switch kept in memory and mirrored to preferences. At class load it takes the stored
 * value, or the cloud config default when nothing is stored.
 */
package com.dalvavex.video.prefetch2;

import com.dalvavex.cloud.CloudConfig;
import com.dalvavex.utils.Prefs;

/**
 * 缓存版本的自动播放开关
 */
public class AutoPlaySettings {

    // 自动播放开关, true开, false关
    private static volatile boolean autoPlayEnabled = Prefs.getBoolean("video_detail_auto_play",
            CloudConfig.getBoolean("cloud_config_file",
                    "auto_play_switcher_default", false));

    public static synchronized boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public static synchronized void setAutoPlayEnabled(boolean enabled) {
        // Persisting the value means it replaces the cloud default the next time the class loads.
        autoPlayEnabled = enabled;
        Prefs.putBoolean("video_detail_auto_play", enabled);
    }
}
