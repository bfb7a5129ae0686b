package com.qihoo.quickvideo.report.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Marks of when something last happened: a day (yyyyMMdd) or a time in ms, kept in PrefStore.
 */
public class TimeRecorder {
    public enum Key {
        LastSendTime, LastSendDate, SurvivalSaveDate, SurvivalSendDate, SurvivalSendTime
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * True when no time is marked under key or at least seconds have passed since it.
     */
    public static boolean isTimeElapsed(Context context, String key, long seconds) {
        long last = PrefStore.get(context, key, 0L);
        return System.currentTimeMillis() - last >= seconds * 1000L;
    }

    public static boolean isMarkedToday(Context context, String key) {
        return today().equals(PrefStore.get(context, key, ""));
    }

    public static void markToday(Context context, String key) {
        PrefStore.put(context, key, today());
    }

    public static void markTime(Context context, String key) {
        PrefStore.put(context, key, System.currentTimeMillis());
    }
}
