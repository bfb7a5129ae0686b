/*
 * Routes all app logging through print. print drops messages below ERROR unless logging is
 * enabled, otherwise writes them to logcat, and then appends a timestamped copy to the log file
 * when file logging is on and init has created the file. setEnabled must come before init, since
 * init creates the file only when fileEnabled is already true. The debug, d, logDebug, error and e
 * overloads differ only in priority and in whether extra arguments are joined on. All the is...
 * getters report the same enabled flag.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: logcat output while enabled, optionally copied into files/logs/log.txt.
 */
public class Logger2 {

    private static final String TAG = "Logger2";

    /**
     * Volatile, so a change made on one thread is seen by print on other threads without locking.
     */
    private static volatile boolean enabled = false;
    private static volatile boolean fileEnabled = false;
    /**
     * Set only by init and never cleared; print reads it once into a local.
     */
    private static File logFile;

    public static void setEnabled(boolean logEnabled, Boolean logFileEnabled) {
        enabled = logEnabled;
        // A null logFileEnabled counts as false.
        fileEnabled = logFileEnabled != null && logFileEnabled;
    }

    public static void init(Context context) {
        if (context != null && fileEnabled) {
            File dir = new File(context.getFilesDir(), "logs");
            // The mkdirs result is not checked; if the directory is missing, later writes fail
            // inside print's ignored IOException.
            dir.mkdirs();
            logFile = new File(dir, "log.txt");
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLogEnabled() {
        return enabled;
    }

    public static boolean isDebug() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static boolean isDebugMode() {
        return enabled;
    }

    public static void debug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void logDebug(String tag, String msg, Object... args) {
        print(Log.DEBUG, tag, format(msg, args), null);
    }

    public static void logDebug(String tag, String msg, Throwable tr) {
        print(Log.DEBUG, tag, msg, tr);
    }

    public static void log(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    /** Logs msg as an error when the condition does not hold. */
    public static void log(boolean condition, String msg) {
        // Errors pass print's enabled check, so this is logged even with logging off, under this
        // class's tag.
        if (!condition) {
            print(Log.ERROR, TAG, msg, null);
        }
    }

    public static void report(boolean condition, String msg) {
        log(condition, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void assertTrue(boolean condition) {
        assertTrue(condition, "assertion failed");
    }

    public static void assertTrue(boolean condition, String msg) {
        if (!condition) {
            // The AssertionError only carries a stack trace into the log and is never thrown.
            print(Log.ERROR, TAG, msg, new AssertionError(msg));
        }
    }

    public static void logGifCheck(boolean notGif) {
        assertTrue(notGif, "gif url where a still image is expected");
    }

    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each extra is appended as key=value after the intent's own text, with the value
                // in its toString form.
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }

    private static String format(String msg, Object... args) {
        // With no arguments msg is returned as it is, so a null msg stays null until print turns
        // it into "null".
        if (args == null || args.length == 0) {
            return msg;
        }
        // Arguments are appended with spaces, not formatted: msg "size" with args 3 and 4 gives
        // "size 3 4".
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // Android log priorities rise from VERBOSE to ASSERT, so ERROR and ASSERT always pass and
        // the lower levels need enabled.
        if (!enabled && priority < Log.ERROR) {
            return;
        }
        // With a throwable, the stack trace follows msg on new lines.
        String text = tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr);
        Log.println(priority, tag, text);
        // The file is read into a local once, so the null check and the write use the same file.
        File file = logFile;
        if (fileEnabled && file != null) {
            // Locking on the class keeps lines from different threads from interleaving. Each call
            // opens the file in append mode and closes it again, and write errors are ignored.
            synchronized (Logger2.class) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                            + ' ' + tag + ": " + text + '\n');
                } catch (IOException ignored) {
                }
            }
        }
    }
}
