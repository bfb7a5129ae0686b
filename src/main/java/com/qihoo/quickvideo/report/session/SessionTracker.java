package com.qihoo.quickvideo.report.session;

import android.content.Context;

import com.qihoo.quickvideo.report.common.TimeRecorder;

/**
 * Marks the time of each upload attempt.
 */
public class SessionTracker {
    public static void update(Context context) {
        TimeRecorder.markTime(context, "LastTryTime");
    }
}
