/*
 * STAND-IN for the native log core of the video-cloud SDK: loggers are numbered, levels are kept per
 * logger, and lines at or above a logger's level go to the LogPrintCallBack.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LogEntry {

    private static final int TRANSPORT_ID = 1;
    private static final int PLAYER_ID = 2;
    private static int sNextId = 3;
    private static final Map<Integer, Integer> sLevels = new HashMap<Integer, Integer>();
    private static LogPrintCallBack sCallBack;

    public static synchronized int createLogger(String name) {
        return sNextId++;
    }

    public static int logGetTransportId() {
        return TRANSPORT_ID;
    }

    public static int logGetPlayerId() {
        return PLAYER_ID;
    }

    public static synchronized void logSetLogCb(LogPrintCallBack callBack) {
        sCallBack = callBack;
    }

    public static synchronized void logSetLogLevel(int id, int level) {
        sLevels.put(id, level);
    }

    public static void logStart(Context context) {
    }

    public static void userLogStart() {
    }

    public static void logWrite(int id, int level, String tag, String msg) {
        LogPrintCallBack callBack;
        synchronized (LogEntry.class) {
            Integer min = sLevels.get(id);
            callBack = (min != null && level >= min) ? sCallBack : null;
        }
        if (callBack != null) {
            callBack.logPrint(id, level, tag + ": " + msg);
        }
    }
}
