/*
 * Shared string keys, plus one default threshold value of 33, used across the app.
 */
package com.dalvavex.video.constant;

public class AppConstants {

    public static final String LIST_TAG = "list_tag";

    public static final String CLOUD_CONFIG_FILE = "cloud_config_file";

    public static final String DANMU_SWITCHER = "danmu_switcher";
    public static final String AUTO_PLAY_SWITCHER_DEFAULT = "auto_play_switcher_default";

    public static final int DEFAULT_THRESHOLD = 33;

    public static final String PLAYED_PERCENT = "played_percent";

}
