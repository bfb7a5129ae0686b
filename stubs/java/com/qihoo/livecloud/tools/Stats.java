/*
 * STAND-IN for the native statistics core (libtranscore) of the video-cloud SDK. Sessions and the
 * events reported for them are kept in memory and logged; nothing is sent. isSoLoaded() is true:
 * this stand-in plays the part of the loaded library.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stats {

    private static final String TAG = "Stats";
    private static Context sContext;
    private static final Map<String, Map<String, String>> sSessions = new HashMap<String, Map<String, String>>();
    private static final List<String> sEvents = new ArrayList<String>();

    public static String getVersion() {
        return "2.0.3.0";
    }

    public static String getNativeVersion() {
        return "2.0.3.0";
    }

    public static boolean isSoLoaded() {
        return true;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void coreOnAppStart(Context context, String bid, String appVersion, String machineId, String controlUrl) {
        sContext = context == null ? null : context.getApplicationContext();
        record("appStart bid=" + bid + " ver=" + appVersion + " mid=" + machineId + " control=" + controlUrl);
    }

    public static synchronized void sessionStart(String sid, String uid, String cid, String net, String sn, Map<String, String> options) {
        Map<String, String> session = new HashMap<String, String>();
        if (options != null) session.putAll(options);
        session.put("uid", String.valueOf(uid));
        session.put("cid", String.valueOf(cid));
        session.put("net", String.valueOf(net));
        session.put("sn", String.valueOf(sn));
        sSessions.put(sid, session);
        record("sessionStart " + sid + " " + session);
    }

    public static synchronized void sessionStop(String sid, Map<String, String> options) {
        sSessions.remove(sid);
        record("sessionStop " + sid + " " + options);
    }

    public static void userBackground(String sid) {
        record("userBackground " + sid);
    }

    public static void userForeground(String sid) {
        record("userForeground " + sid);
    }

    public static void userStop(String sid) {
        record("userStop " + sid);
    }

    public static void notifyCommonStat(String sid, String name, int code, int value, String params) {
        record("common " + sid + " " + name + "/" + code + "/" + value + " " + params);
    }

    public static void notifyCommonStat(String sid, String name, int code, int value, Map<String, String> params) {
        record("common " + sid + " " + name + "/" + code + "/" + value + " " + params);
    }

    public static void notifyWithoutJni(String type, String name, String code, int value, Map<String, String> params) {
        record(type + " " + name + "/" + code + "/" + value + " " + params);
    }

    private static synchronized void record(String event) {
        sEvents.add(event);
        Log.d(TAG, event);
    }
}
