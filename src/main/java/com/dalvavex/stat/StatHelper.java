/*
 * Builds analytics events and hands them to the stat agent. Most public report and onEvent methods
 * are fixed-argument shortcuts into report, which puts each non-empty field into a map, writes the
 * id and the map to the in-memory stat log, then sends the event. reportOnceFull checks a
 * process-wide set of field combinations first and drops repeats before they reach report. Channel
 * and user id are stored here for the getters and also pushed to the agent. sendEvent and
 * reportPageEvent bypass the stat log.
 */
package com.dalvavex.stat;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.qihoo.quickvideo.report.QHStatAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The video module's events. Every event is an id with some of the fields vid, action, label,
 * refer, ext and status; empty fields are left out. Events go to {@link QHStatAgent}.
 */
public class StatHelper {

    private static String appId;
    private static String channel;
    private static String userId;
    /**
     * Keys of the events already sent by reportOnceFull. The set grows for the life of the process
     * and is guarded by synchronizing on itself.
     */
    private static final Set<String> reportedOnce = new HashSet<>();

    public static void init(Context context, String appId) {
        StatHelper.appId = appId;
        QHStatAgent.init(context);
    }

    /** The app carries no A/B test split: every event keeps the reporter's default group (A). */
    public static void initAbTest(Context context) {
    }

    public static void setChannel(String channel) {
        StatHelper.channel = channel;
        // getChannel returns the value last set here, and null before any call.
        QHStatAgent.setChannel(AppContextHolder.getContext(), channel);
    }

    public static String getChannel() {
        return channel;
    }

    public static void setUserId(String userId) {
        StatHelper.userId = userId;
        QHStatAgent.setUserId(AppContextHolder.getContext(), userId);
    }

    public static String getUserId() {
        return userId;
    }

    public static void sendEvent(Context context, String id) {
        QHStatAgent.onEvent(context, id);
    }

    /**
     * Unlike report, this sends only uid and channel and writes nothing to the stat log; put drops
     * empty values.
     */
    public static void reportPageEvent(Context context, String id, String userId, String channel) {
        HashMap<String, String> props = new HashMap<>();
        put(props, "uid", userId);
        put(props, "channel", channel);
        QHStatAgent.onEvent(context, id, props);
    }

    public static void reportActionEvent(Context context, String id, String action) {
        report(context, id, null, action, null, null, null, null);
    }

    public static void reportActionLabelEvent(Context context, String id, String action, String label) {
        report(context, id, null, action, label, null, null, null);
    }

    public static void reportActionLabelReferEvent(Context context, String id, String action, String label, String refer) {
        report(context, id, null, action, label, refer, null, null);
    }

    public static void reportActionExtEvent(Context context, String id, String action, String label, String refer,
                                            String ext) {
        report(context, id, null, action, label, refer, ext, null);
    }

    public static void reportActionExtVideoEvent(Context context, String id, String action, String label,
                                                 String refer, String vid, String ext) {
        report(context, id, vid, action, label, refer, ext, null);
    }

    public static void reportActionStatusEvent(Context context, String id, String action, String label, String status) {
        report(context, id, null, action, label, null, null, status);
    }

    /**
     * This overload takes refer between label and status, while the five-string form above sends
     * no refer.
     */
    public static void reportActionStatusEvent(Context context, String id, String action, String label, String refer,
                                               String status) {
        report(context, id, null, action, label, refer, null, status);
    }

    public static void reportVideoEvent(Context context, String id, String vid, String action) {
        report(context, id, vid, action, null, null, null, null);
    }

    public static void reportVideoEventWithLabel(Context context, String id, String vid, String action, String label) {
        report(context, id, vid, action, label, null, null, null);
    }

    public static void reportVideoEventRefer(Context context, String id, String vid, String action, String label,
                                             String refer) {
        report(context, id, vid, action, label, refer, null, null);
    }

    public static void reportVideoEventFull(Context context, String id, String vid, String action, String label,
                                            String refer, String ext) {
        report(context, id, vid, action, label, refer, ext, null);
    }

    /**
     * The onEvent and onEventExt overloads are other names for the report methods. The
     * seven-argument onEventExt takes refer before vid, while reportVideoEventFull takes vid
     * first.
     */
    public static void onEvent(Context context, String id, String action) {
        reportActionEvent(context, id, action);
    }

    public static void onEvent(Context context, String id, String vid, String action, String label) {
        reportVideoEventWithLabel(context, id, vid, action, label);
    }

    public static void onEvent(Context context, String id, String vid, String action, String label, String refer) {
        reportVideoEventRefer(context, id, vid, action, label, refer);
    }

    public static void onEventExt(Context context, String id, String action, String label) {
        reportActionLabelEvent(context, id, action, label);
    }

    public static void onEventExt(Context context, String id, String action, String label, String refer, String vid,
                                  String ext) {
        reportActionExtVideoEvent(context, id, action, label, refer, vid, ext);
    }

    /** Reports the event only the first time these fields come together in this process. */
    public static void reportOnce(Context context, String id, String vid, String action, String label) {
        reportOnceFull(context, id, vid, action, label, null, null);
    }

    public static void reportOnceFull(Context context, String id, String vid, String action, String label,
                                      String refer, String ext) {
        // Null fields join as the text "null". Example: id "play", vid "v1", action "show" and the
        // rest null give the key "play|v1|show|null|null|null".
        String key = id + '|' + vid + '|' + action + '|' + label + '|' + refer + '|' + ext;
        synchronized (reportedOnce) {
            // add returns false for a key already present, so only the first call with these
            // fields reports. The key is recorded before the send, so a send that fails is not
            // tried again.
            if (!reportedOnce.add(key)) {
                return;
            }
        }
        report(context, id, vid, action, label, refer, ext, null);
    }

    private static void report(Context context, String id, String vid, String action, String label, String refer,
                               String ext, String status) {
        // A fresh map is built per event; status comes only from the reportActionStatusEvent
        // overloads.
        HashMap<String, String> props = new HashMap<>();
        put(props, "vid", vid);
        put(props, "action", action);
        put(props, "label", label);
        put(props, "refer", refer);
        put(props, "ext", ext);
        put(props, "status", status);
        // The map prints in HashMap order, for example {action=show, vid=v1}, and that order is
        // not fixed.
        StatLogger.log(id, props.toString());
        QHStatAgent.onEvent(context, id, props);
    }

    private static void put(HashMap<String, String> props, String key, String value) {
        // TextUtils.isEmpty treats null and "" alike, so neither one adds a key.
        if (!TextUtils.isEmpty(value)) {
            props.put(key, value);
        }
    }
}
