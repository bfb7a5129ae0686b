package com.qihoo.quickvideo.report.flush;

import android.content.Context;

import com.qihoo.quickvideo.report.common.ProcessLock;
import com.qihoo.quickvideo.report.network.RealtimeSender;
import com.qihoo.quickvideo.report.storage.DataStorage;
import com.qihoo.quickvideo.report.upload.Uploader;

/**
 * Sends everything stored, package by package, under the "report" lock. A package whose upload
 * fails stays stored and the flush stops there.
 */
public class Flusher {
    public static void flush(Context context) {
        Context appContext = context.getApplicationContext();
        if (!DataStorage.isInitialized()) {
            DataStorage.init(appContext);
        }
        if (!RealtimeSender.hasProtocols()) {
            RealtimeSender.initProtocols(appContext);
        }
        ProcessLock lock = ProcessLock.obtain(appContext, "report");
        lock.lock();
        Uploader.setUploading(true);
        try {
            RealtimeSender.flush();
        } finally {
            Uploader.setUploading(false);
            lock.unlock();
            lock.close();
        }
    }
}
