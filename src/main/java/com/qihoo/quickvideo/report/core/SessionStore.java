package com.qihoo.quickvideo.report.core;

import android.content.Context;

import com.qihoo.quickvideo.report.common.DataStore;

import java.util.UUID;

/**
 * The current use session: its id, when it last paused and how long it has been in front. A resume
 * more than SESSION_TIMEOUT after the last pause starts a new session.
 */
public class SessionStore {
    public static final long SESSION_TIMEOUT = 30 * 1000L;

    public static synchronized String getSessionId(Context context) {
        String sid = DataStore.getString(context, "session_id", null);
        if (sid == null) {
            sid = newSession(context);
        }
        return sid;
    }

    private static String newSession(Context context) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        DataStore.put(context, "session_id", sid);
        DataStore.put(context, "session_duration", 0L);
        SendDateStore.markDate(context, SendDateStore.Key.StartDate.name());
        return sid;
    }

    public static synchronized void saveDuration(Context context, String page, long duration, long end) {
        long total = Long.parseLong(DataStore.getString(context, "session_duration", "0"));
        DataStore.put(context, "session_duration", total + duration);
        DataStore.put(context, "session_page", page);
        setSessionEnd(context, end);
    }

    public static synchronized void setSessionEnd(Context context, long end) {
        DataStore.put(context, "session_end", end);
    }

    /**
     * True when the resume at start ends the last session (a new one is started); false when it
     * continues the current one or starts the first.
     */
    public static synchronized Boolean checkSession(Context context, long start) {
        long end = Long.parseLong(DataStore.getString(context, "session_end", "0"));
        if (DataStore.getString(context, "session_id", null) == null) {
            newSession(context);
            return false;
        }
        if (end > 0 && start - end > SESSION_TIMEOUT) {
            newSession(context);
            return true;
        }
        return false;
    }
}
