/*
 * Singleton entry point whose send call passes the context straight to Flusher.flush, so stored
 * report data is flushed on demand.
 */
package com.qihoo.quickvideo.report.core;

import android.content.Context;

import com.qihoo.quickvideo.report.flush.Flusher;

/**
 * Sends the stored data for QHStatAgent.startSender.
 */
public class ReportSender {
    private static final ReportSender instance = new ReportSender();

    public static ReportSender getInstance() {
        return instance;
    }

    public void send(Context context) {
        Flusher.flush(context);
    }
}
