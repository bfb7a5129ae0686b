package com.qihoo.quickvideo.report.concurrent;

import android.content.Context;

import com.qihoo.quickvideo.report.AbTestTag;
import com.qihoo.quickvideo.report.DebugHelper;
import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.Task;
import com.qihoo.quickvideo.report.core.EventBuilder;
import com.qihoo.quickvideo.report.core.ReportConfig;
import com.qihoo.quickvideo.report.core.ReportLogger;
import com.qihoo.quickvideo.report.core.SessionStore;
import com.qihoo.quickvideo.report.upload.Uploader;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reporter's one worker thread: records are built and saved, and uploads run, in call order.
 */
public class ThreadPool {
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Saves a custom event under the current session. It is sent at once with level L1, with
     * report policy 1, or in debug mode while online; otherwise with the next batch.
     */
    public static void sendEvent(Context context, final String id, final String subId,
                                 final HashMap<String, String> props, final int value,
                                 final QHStatAgent.DataUploadLevel level, QHStatAgent.SamplingPlan plan,
                                 final String extra, final AbTestTag ab) {
        final Context appContext = ReportConfig.toAppContext(context);
        final long time = System.currentTimeMillis();
        executor.execute(new Task() {
            @Override
            public void perform() throws Throwable {
                QHStatAgent.init(appContext);
                Uploader.save(appContext, SessionStore.getSessionId(appContext),
                        EventBuilder.build(appContext, id, subId, props, value, extra, ab, time), false);
                if (level == QHStatAgent.DataUploadLevel.L1 || ReportLogger.getReportPolicy(appContext) == 1
                        || (DebugHelper.isDebugEnabled(appContext) && ReportLogger.isOnline(appContext))) {
                    ReportLogger.report(appContext, false);
                }
            }
        });
    }
}
