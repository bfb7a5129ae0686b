/*
 * Keeps the app's named preference keys and typed get and put helpers over a single
 * shared-preferences file, PREF_FILE_NAME, using the application context from AppContextHolder.
 * Every typed method funnels through putValue or getValue, which pass the boxed value or default
 * to SharedPrefsUtils; the getters cast the returned Object back to the requested type.
 */
package com.dalvavex.utils;

import android.content.Context;

public class Prefs {
    /**
     * Renaming any key value here makes values saved under the old string unreachable, since reads
     * look up the exact text.
     */
    public static final String SYNC_LOCAL_FOCUS = "sync_local_focus";

    public static final String SYNC_LOCAL_COLLECT = "sync_local_collect";

    public static final String SYNC_RED_PACKET_NOVICE = "sync_red_packet_novice";

    public static final String SYNC_RED_PACKET_APPRENTICE = "sync_red_packet_apprentice";

    // 邀请码
    public static final String INVITATION_CODE = "invitation_code";

    // 是否绑定推荐码
    public static final String RECOMMEND_BIND = "recommend_bind";

    public static final String IS_SHOW_DIALOG = "is_show_dialog";

    public static final String TAB_CORNER_MARK_PREFIX = "tab_corner_mark_";

    public static final String SHOW_PERSONAL_VIEW_RED_POINT = "show_personal_view_red_point";

    public static final String KEY_VIDEO_TAB_PAGE_NO = "key_video_tab_page_no";

    public static final String KEY_PREMIERE_TAB_PAGE_NO = "key_premiere_tab_page_no";

    public static final String REQUEST_HOME_LIST_FROM_BACK = "request_home_list_from_back";

    public static final String REQUEST_HOT_WORD_TIME_FROM_BACK = "request_hot_word_time_from_back";

    public static final String REQUEST_HOT_WORD_STR = "request_hot_word_str";



    /** 任务通用 */
    public static final String TASK_COMMON_FINISHED = "task_common_finished";

    public static final String TASK_BULLETSCREEN_FINISHED = "task_bulletscreen_finished";

    public static final String TASK_SHARE_FINISHED = "task_share_finished";

    public static final String TASK_COMMON_REQUEST_DATE = "task_common_request_date";

    public static final String TASK_BULLETSCREEN_REQUEST_DATE = "task_bulletscreen_request_date";

    public static final String TASK_SHARE_REQUEST_DATE = "task_share_request_date";


    /** the name of file to save shared preferences. */
    private static final String PREF_FILE_NAME = "hotrizon_sharepref";

    /**
     * the key of preferences to save setting of push
     */
    public static final String SETTING_PUSH_FILE = "setting_push_file";

    public static final String VIDEO_REFRESH = "video_refresh";

    public static final String HAS_PLAY_SPLASH_GUIDE_VIDEO = "has_play_splash_guide_video";

    public static final String SHOW_WATCH_LATER_NOTIFICATION = "show_watch_later_notification";

    public static final String SHOW_AUTO_CACHE = "show_auto_cache";

    public static final String SHOW_USER_GUIDE = "show_user_guide";

    public static final String HAS_SHOW_WATCH_LATER_GUIDE = "has_show_watch_later_guide";

    public static final String FIRST_INSTALL = "first_install";

    public static final String VIDEO_DETAIL_AUTO_PLAY = "video_detail_auto_play";

    /**
     * Key strings are case-sensitive and used verbatim; this one begins with a digit, which is
     * allowed for a preferences key.
     */
    public static final String FOUR_G_ON = "4g_on";

    public static final String USER_SETTING_STAT_TIME = "user_setting_stat_time";

    public static final String HAS_UPLOAD_PK_SUCCESS = "has_upload_pk_success";

    public static final String FOCUS_TAB_LOGIN_USER_FOCUS = "focus_tab_login_user_focus";

    public static final String FLOAT_SHOW_NO_CLICK_COUNT = "float_show_no_click_count";

    public static final String TOAST_SHOW_NO_CLICK_COUNT = "toast_show_no_click_count";

    public static final String KEY_SETTING_PUSH_SWITCH = "key_setting_push_switch";

    // 是否开启弹框推送
    public static final String KEY_SETTING_POP_SWITCH = "key_setting_pop_switch";

    /**
     * Unlike the other keys, the stored name is upper case, so it must be matched exactly; a
     * lowercase spelling would read a different entry.
     */
    public static final String KEY_PULL_PUSH_SHOW_COUNT = "KEY_PULL_PUSH_SHOW_COUNT";

    /** 记录tab上一次刷新的时间 */
    public static final String LAST_REFRESH_TAB_PREFIX = "last_refresh_tab_";// real key
                                                                             // "last_refresh_tab_"+tab名字

    public static final String HAS_SHOW_WATCH_LATER_TOAST = "has_show_watch_later_toast";

    public static final String FOCUS_TAB_MAX_OFFSET_PREFIX = "focus_tab_maxOffset_";

    public static final String FOCUS_TAB_MIN_OFFSET_PREFIX = "focus_tab_minOffset_";

    public static final String FOCUS_TAB_RECOMMEND_VIDEO_NO_CLICK_SHOW_TIME_PREFIX = "focus_tab_recommend_video_no_click_show_time_";

    public static final String FOCUS_TAB_HAS_SHOW_RECOMMEND_MEDIA_PREFIX = "focus_tab_has_show_recommend_media_";
    
    public static final String HOME_FRESH_PULL_TIME = "home_fresh_pull_time";
    
    public static final String HOME_FRESH_SCROLL_TIME = "home_fresh_scroll_time";

    /**
     * 删除指定的key
     * 
     * @param key 要删除的key
     */
    public static void removeKey(String key) {
        // Both removeKey and clearKey target the same file and key but call different
        // SharedPrefsUtils methods with a different argument order.
        SharedPrefsUtils.removeFromFile(PREF_FILE_NAME, AppContextHolder.getContext(), key);
    }

    /**
     * 清除指定key的值
     * 
     * @param key 需要清除的key
     */
    public static void clearKey(String key) {
        SharedPrefsUtils.removeKeyFromFile(AppContextHolder.getContext(), PREF_FILE_NAME, key);
    }

    public static void putBoolean(String key, boolean value) {
        putValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, value);
    }

    public static boolean getBoolean(String key, final boolean def) {
        // The returned Object is cast and unboxed, so it must be a non-null Boolean; an entry
        // stored under this key with another type makes the cast throw ClassCastException.
        return (Boolean) getValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, def);
    }

    public static void putString(String key, String value) {
        putValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, value);
    }

    public static String getString(String key, final String def) {
        // Here the cast needs no unboxing, so a null default or null result is returned as null.
        return (String) getValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, def);
    }

    public static void putInt(String key, int value) {
        putValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, value);
    }

    public static int getInt(String key, final int def) {
        // Same cast rule as getBoolean: the result must be a non-null Integer, so read an int key
        // with getInt rather than getLong.
        return (Integer) getValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, def);
    }

    public static long getLong(String key, final long def) {
        // The Long cast requires the stored value to come back as a Long; pair getLong only with
        // putLong for the same key.
        return (Long) getValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, def);
    }

    public static void putLong(String key, long value) {
        putValue(PREF_FILE_NAME, AppContextHolder.getContext(), key, value);
    }

    /**
     * The value is boxed on entry, so putInt(key, 5) hands SharedPrefsUtils an Integer and
     * putLong(key, 5L) a Long; the boxed type is what later get calls must cast back.
     */
    private static void putValue(String fileName, Context context, String key, Object object) {
        SharedPrefsUtils.putInFile(fileName, context, key, object);
    }

    private static Object getValue(String fileName, Context context, String key, Object defaultObject) {
        // The default is boxed the same way as the value, so its type matches the cast in the
        // calling getter.
        return SharedPrefsUtils.getFromFile(fileName, context, key, defaultObject);
    }

}
