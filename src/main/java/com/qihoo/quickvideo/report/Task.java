package com.qihoo.quickvideo.report;

import com.qihoo.quickvideo.report.core.ReportLogger;

/**
 * A job for the reporter's executor. A failure in perform() is logged and never reaches the pool.
 */
public abstract class Task implements Runnable {
    public abstract void perform() throws Throwable;

    @Override
    public final void run() {
        try {
            perform();
        } catch (Throwable ex) {
            ReportLogger.log(QHStatAgent.TAG, "task", ex);
        }
    }
}
