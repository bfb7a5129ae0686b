package com.qihoo.quickvideo.report.upload;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.storage.DataStorage;

import org.json.JSONObject;

/**
 * Where QHStatAgent keeps its records until the next flush, and whether a flush is running.
 */
public class Uploader {
    private static volatile boolean uploading;

    public static void setUploading(boolean value) {
        uploading = value;
    }

    public static void initialize(Context context) {
        DataStorage.init(context);
    }

    public static boolean isInitialized() {
        return DataStorage.isInitialized();
    }

    /**
     * True while stored data is being sent.
     */
    public static boolean hasPending(Context context) {
        return uploading;
    }

    /** A custom event (isMessage false) or a session message (true) of session sid. */
    public static void save(Context context, String sid, JSONObject data, boolean isMessage) {
        DataStorage.save(context, isMessage ? "session" : "event", sid, data);
    }

    /** A page view of session sid. */
    public static void save(Context context, String sid, JSONObject page, QHStatAgent.DataUploadLevel level) {
        DataStorage.save(context, "page", sid, page);
    }

    /** A record of the given kind, e.g. "social". */
    public static void save(Context context, JSONObject data, String kind) {
        DataStorage.save(context, kind, null, data);
    }

    public static void save(Context context, JSONObject event, boolean isMessage, QHStatAgent.DataUploadLevel level) {
        DataStorage.record(context, event, isMessage, level);
    }

    /** Session data sent as its own package: type 3 when the session is over, 0 otherwise. */
    public static void save(Context context, JSONObject data, long type, QHStatAgent.DataUploadLevel level) {
        DataStorage.store(context, data, type, level);
    }
}
