package com.dalvavex.log;

import com.dalvavex.utils.Logger2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/** Keeps the latest stat and error lines in memory, for the log view in search and for logcat. */
public class StatLogger {

    private static final int MAX_LINES = 100;
    private static final LinkedList<String> lines = new LinkedList<>();

    public static void log(String tag, String msg) {
        Logger2.debug(tag, msg);
        synchronized (lines) {
            lines.add(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + tag + ": " + msg);
            if (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }

    public static void report(String tag, String msg) {
        log(tag, msg);
    }

    /** Oldest first. */
    public static List<String> getLogs() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }
}
