/* STAND-IN for the native device capability list of the video-cloud SDK: no hardware codec is enabled. */
package com.qihoo.livecloud.settings;

public class GPWebrtcSettings {

    private static final GPWebrtcSettings sInstance = new GPWebrtcSettings();

    public static GPWebrtcSettings getInstance() {
        return sInstance;
    }

    public int getEnableLiveHwDecodeH264() {
        return 0;
    }

    public int getEnableLiveHwDecodeH265() {
        return 0;
    }

    public int getEnableLiveHwEncodeH264() {
        return 0;
    }
}
