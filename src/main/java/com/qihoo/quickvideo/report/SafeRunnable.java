package com.qihoo.quickvideo.report;

import com.qihoo.quickvideo.report.common.Utils;

/**
 * A Runnable for plain threads and the network executor: a failure in runSafely() is logged.
 */
public abstract class SafeRunnable implements Runnable {
    public abstract void runSafely() throws Throwable;

    @Override
    public final void run() {
        try {
            runSafely();
        } catch (Throwable ex) {
            Utils.log("SafeRunnable", "", ex);
        }
    }
}
