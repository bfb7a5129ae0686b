package com.qihoo.livecloud.tools;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log facade: platform log while LOG_ENABLE is set, and f/iif/ef also hand the line to the
 * native logger chosen by its id (LogEntry).
 */
public class Logger {

    public static boolean LOG_ENABLE = true;

    public static void enable() {
        LOG_ENABLE = true;
    }

    public static void disable() {
        LOG_ENABLE = false;
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLE) Log.v(tag, msg);
    }

    public static void v(String tag, String format, Object... args) {
        v(tag, format(format, args));
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        d(tag, format(format, args));
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) Log.i(tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        i(tag, format(format, args));
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) Log.w(tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        w(tag, format(format, args));
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) Log.e(tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        e(tag, format(format, args));
    }

    /** Writes to the native logger loggerId at level (0 verbose .. 4 error). */
    public static void f(int loggerId, int level, String tag, String msg) {
        LogEntry.logWrite(loggerId, level, tag, msg);
    }

    public static void f(int loggerId, int level, String tag, String format, Object... args) {
        f(loggerId, level, tag, format(format, args));
    }

    public static void iif(int loggerId, String tag, String msg) {
        i(tag, msg);
        f(loggerId, 2, tag, msg);
    }

    public static void ef(int loggerId, String tag, String format, Object... args) {
        String msg = format(format, args);
        e(tag, msg);
        f(loggerId, 4, tag, msg);
    }
}
