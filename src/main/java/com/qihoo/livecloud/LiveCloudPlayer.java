package com.qihoo.livecloud;

import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.videocloud.QHVCPlayer;

/** The earlier player facade: versions, and the session ids a newly opened native player gets. */
public class LiveCloudPlayer {

    public static String getVersion() {
        return QHVCPlayer.getVersion();
    }

    public static String getNativeVersion() {
        return PlayerControl.getNativeVersion();
    }

    /** Hands the session's ids to the native player opened under handle. */
    public void setPlayerControlConfig(PlayerControl control, LiveCloudConfig config, int handle) {
        if (control == null || config == null) {
            return;
        }
        control.setPlayerId(handle);
        control.setUid(config.getUid());
        control.setCid(config.getCid());
        control.setSN(config.getSn());
        control.setSid(config.getSid());
    }
}
