package com.qihoo.quickvideo.report.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.qihoo.quickvideo.qhdeviceid.QHDevice;
import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.Task;
import com.qihoo.quickvideo.report.common.DataStore;
import com.qihoo.quickvideo.report.common.Utils;
import com.qihoo.quickvideo.report.concurrent.ThreadPool;
import com.qihoo.quickvideo.report.flush.Flusher;

/**
 * Logging and reporting helpers of QHStatAgent.
 */
public class ReportLogger {
    public static void log(String tag, String msg) {
        Utils.log(tag, msg);
    }

    public static void log(String tag, String msg, Throwable ex) {
        Utils.log(tag, msg, ex);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Queues an upload of everything stored. over tells that a session has ended; the data sent is
     * the same.
     */
    public static void report(final Context context, boolean over) {
        ThreadPool.executor.execute(new Task() {
            @Override
            public void perform() throws Throwable {
                Flusher.flush(context);
            }
        });
    }

    /**
     * Uploads everything stored after the records queued before this call have been saved.
     */
    public static void uploadNow(Context context, boolean force) {
        report(context, force);
    }

    public static boolean isEnabled(long config, int bit) {
        return Utils.isBitSet(config, bit);
    }

    public static boolean isOnline(Context context) {
        return Utils.isNetworkAvailable(context);
    }

    public static String stackTraceOf(Throwable ex) {
        return Utils.getStackTrace(ex);
    }

    public static String getAppKey(Context context) {
        return Utils.getAppKey(context);
    }

    public static String getM2(Context context) {
        return QHDevice.getDeviceId(context, QHDevice.DataType.M2);
    }

    public static String getSessionName(Context context) {
        return context instanceof Activity ? ((Activity) context).getLocalClassName() : context.getClass().getSimpleName();
    }

    /**
     * 0: stored data is sent in batches (at start, on a new session, when the network returns);
     * 1: each record is sent as soon as it is saved.
     */
    public static long getReportPolicy(Context context) {
        return Long.parseLong(DataStore.getString(context, "local_report_policy", "0"));
    }

    public static void resetPolicy(Context context) {
        LocalStore.put(context, "local_report_policy", 0L);
    }
}
