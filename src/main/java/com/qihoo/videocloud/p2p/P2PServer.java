/*
 * Static facade that forwards each call to a single YfP2PCore created when the class loads. Only
 * createTask checks initialisation itself; the other calls leave that to the engine. The ERROR_*
 * values are the codes these calls return or pass to callbacks, and setLogLevel only sets
 * P2PLogger's threshold.
 */
package com.qihoo.videocloud.p2p;

import android.content.Context;

import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.dravilix.YfP2PCore;

import java.util.Map;

/**
 * Process-wide P2P entry point (reached by reflection from P2PServerHelper): one engine, YfP2PCore,
 * initialised with the cache directory; tasks turn a CDN URL into the URL the player opens.
 */
public class P2PServer {

    public static final int ERROR_UNKNOW = -1;
    public static final int ERROR_OK = 0;
    public static final int ERROR_EXCEPTION = 1;
    public static final int ERROR_COMMON_INVLID_PARAM = 1000;
    public static final int ERROR_COMMON_NO_URL_FIND = 1001;
    public static final int ERROR_COMMON_NO_INIT = 1002;
    public static final int ERROR_COMMON_ACCESS_DENIED = 1003;
    public static final int ERROR_INVLID_PARAM = 2000;
    public static final int ERROR_DISK_NOT_ENOUGH = 2001;
    public static final int ERROR_FILE_IO_FAILED = 2003;
    public static final int ERROR_CREATE_TASK_FAILED = 2004;
    public static final int ERROR_NO_TASK_BY_HASH = 2005;
    public static final int ERROR_ACCESS_DENIED = 2006;
    public static final int ERROR_NO_INIT = 2007;
    public static final int ERROR_BIND_LOCAL_HTTP_PORT_FAIL = 2008;
    public static final int ERROR_AUTH_FAIL = 2009;
    public static final int ERROR_AUTH_DOING = 2010;

    /**
     * A message prints when the set level is at or below its own (v needs 1 or less, i 2 or less,
     * e 4 or less), so LOG_LEVEL_NONE 5 silences all three.
     */
    public static final int LOG_LEVEL_TRACE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARN = 3;
    public static final int LOG_LEVEL_ERROR = 4;
    public static final int LOG_LEVEL_NONE = 5;

    /**
     * Final, so destroy never replaces it and a later initialize reuses the same object.
     */
    private static final YfP2PCore sCore = new YfP2PCore();

    public static Integer initialize(Context context, String cacheDir, String appKey, String appSecret, Map options) {
        return sCore.initialize(context, cacheDir);
    }

    public static void destroy() {
        sCore.destroy();
    }

    /** Without an initialised engine the original URL is handed back, unless monopolize asks for P2P only. */
    public static void createTask(String url, boolean monopolize, CreateTaskCallback callback) {
        // Example: engine not initialised and monopolize false gives callback(0, url, name), so
        // the player opens the original URL; monopolize true gives 1002 instead.
        if (!sCore.isInit()) {
            if (callback != null) {
                callback.onCallback(monopolize ? ERROR_COMMON_NO_INIT : ERROR_OK, url, sCore.getName());
            }
            return;
        }
        // Once initialised, the engine alone answers the callback and picks the URL.
        sCore.createTask(url, callback);
    }

    public static void cancelTask(String url, CancelTaskCallback callback) {
        sCore.cancelTask(url, callback);
    }

    /**
     * The engine's primitive results come back boxed as Integer and Long.
     */
    public static Integer setVideoDuration(String url, int duration) {
        return sCore.setVideoDuration(url, duration);
    }

    public static Integer getTaskInfo(String url, TaskInfo info) {
        return sCore.getTaskInfo(url, info);
    }

    /**
     * Static on P2PLogger, so it applies even before initialize.
     */
    public static void setLogLevel(int level) {
        P2PLogger.setLevel(level);
    }

    public static Long getContinuousCacheSizeFromPos(String url, long pos) {
        return sCore.getContinuousCacheSizeFromPos(url, pos);
    }

    public static Integer enableUpload(boolean enable) {
        return sCore.enableUpload(enable);
    }

    public static Integer clearCache() {
        return sCore.clearCache();
    }

    public static void setCacheSize(int size) {
        sCore.setCacheSize(size);
    }
}
