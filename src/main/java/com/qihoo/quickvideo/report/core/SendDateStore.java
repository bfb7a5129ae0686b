package com.qihoo.quickvideo.report.core;

import android.content.Context;

import com.qihoo.quickvideo.report.common.TimeRecorder;

/**
 * Days and times QHStatAgent checks: the session start and the last send (marked by the sender
 * through TimeRecorder under the same names).
 */
public class SendDateStore {
    public enum Key {
        StartDate, LastSendDate, SurvivalSendDate, SurvivalSendTime
    }

    /**
     * True when the day is marked today.
     */
    public static boolean hasDate(Context context, String key) {
        return TimeRecorder.isMarkedToday(context, key);
    }

    static void markDate(Context context, String key) {
        TimeRecorder.markToday(context, key);
    }

    public static boolean isDue(Context context, String key, long seconds) {
        return TimeRecorder.isTimeElapsed(context, key, seconds);
    }
}
