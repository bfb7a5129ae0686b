/*
 * Logging helpers that write to the platform log and, through LogUtil, to the file log. Most level
 * methods take a new stack trace and store the caller's file name, method and line number in
 * static fields. They then use the file name as the platform log tag and put [method:line] in
 * front of the message. Those static fields are shared by all threads, so the methods that use them
 * hold the class lock from the capture to the write.
 */
package com.qihoo.livecloud.recorder.hc;

import android.util.Log;

import java.util.Locale;

public class Logger {

    public static boolean LOG_ENABLE = true;
    public static final String TAG = "Logger";
    public static final String CRASHTAG = "crash_log";
    static String className;
    static String methodName;
    static int lineNumber;

    public static void enable() {
        LOG_ENABLE = true;
    }

    public static void disable() {
        LOG_ENABLE = false;
    }

    private static String createLog(String log) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append(methodName);
        buffer.append(":");
        buffer.append(lineNumber);
        buffer.append("] ");
        buffer.append(log);

        return buffer.toString();
    }

    /**
     * Index 1 is the method that called the logging method, because index 0 is the logging method
     * that created the Throwable.
     */
    private static void getMethodNames(StackTraceElement[] sElements) {

        className = sElements[1].getFileName();
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    public static synchronized void e(String tag, String message) {
        getMethodNames(new Throwable().getStackTrace());

        Log.e(className, createLog(message));

        LogUtil.log(tag, createLog(message));
    }

    /**
     * Splits long messages into 2000-character entries; for example, 4500 characters give entries
     * of 2000, 2000 and 500.
     */
    public static void longLengthE(String tag, String message) {
        long length = message.length();
        if (length < 2000) {
            Log.e(tag, message);
            return;
        }
        if (length == 2000) {
            Log.e(tag, message);
            return;
        }

        // log in chunks of 2000 characters
        while (message.length() > 2000) {
            String logContent = message.substring(0, 2000);
            message = message.substring(2000);
            Log.e(tag, logContent);
        }

        Log.e(tag, message);
    }

    public static synchronized void efmt(String tag, String format, Object... args) {
        getMethodNames(new Throwable().getStackTrace());

        // Locale.US keeps number formatting the same whatever the device locale.
        String msg = String.format(Locale.US, format, args);
        Log.e(className, createLog(msg));

        LogUtil.log(tag, createLog(msg));
    }

    /**
     * Writes only to the platform log, under the fixed Logger tag, with no caller info and no file
     * logging.
     */
    public static void d(String tag, String message, Throwable t) {
        Log.d(TAG, "[ " + tag + " ] " + message, t);
    }

    /**
     * Writes at info level to the platform log under the caller's file name.
     */
    public static synchronized void d(String tag, String message) {

        getMethodNames(new Throwable().getStackTrace());

        Log.i(className, createLog(message));

        LogUtil.log(tag, createLog(message));
    }

    public static synchronized void d(Object obj, String message) {

        getMethodNames(new Throwable().getStackTrace());

        Log.i(className, createLog(message));

        // The file log tag is the simple class name of obj, so obj must not be null.
        LogUtil.log(obj.getClass().getSimpleName(), createLog(message));
    }

    public static synchronized void w(String tag, String message) {
        getMethodNames(new Throwable().getStackTrace());

        Log.w(className, createLog(message));

        LogUtil.log(tag, createLog(message));
    }

    public static synchronized void v(String tag, String message) {

        getMethodNames(new Throwable().getStackTrace());

        Log.v(className, createLog(message));

        LogUtil.log(tag, createLog(message));
    }

    public static synchronized void i(String tag, String message) {

        getMethodNames(new Throwable().getStackTrace());

        Log.i(className, createLog(message));

        LogUtil.log(tag, createLog(message));
    }
}
