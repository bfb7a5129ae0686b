package com.qihoo.quickvideo.report.common;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;

/**
 * The reporter's settings. primaryServerUrl and serverUrl are where packages are POSTed (the first
 * until an upload succeeds there, then the second); the app's start and tests point them at their
 * own server. The others are read from DataStore (keys "networkIds", "reportFlags", "filter",
 * "survivalInterval") with the defaults below, and refreshed on refresh().
 */
public class Config {
    public static String primaryServerUrl = "http://stat.report.example/sdk/upload";
    public static String serverUrl = "http://stat-backup.report.example/sdk/upload";

    /** One digit per protocol slot; 1 is HTTP. */
    private static String networkIds = "1";
    /** Bit 0: send the last server IP; bit 2: report own errors as "dcsdk" events; bit 5: probe the network after a failed upload. */
    private static long reportFlags = 0x25L;
    /** Record kinds that are kept: bit 11 pages, 16 push, 17 social. */
    private static long filter = -1L;
    /** Seconds between two survival pings. */
    private static long survivalInterval = 6 * 3600L;

    public static void init(Context context) {
        DataStore.init(context);
        refresh(context);
    }

    public static synchronized void refresh(Context context) {
        networkIds = DataStore.getString(context, "networkIds", networkIds);
        reportFlags = Long.parseLong(DataStore.getString(context, "reportFlags", "" + reportFlags));
        filter = Long.parseLong(DataStore.getString(context, "filter", "" + filter));
        survivalInterval = Long.parseLong(DataStore.getString(context, "survivalInterval", "" + survivalInterval));
    }

    public static String getNetworkIds(Context context) {
        return networkIds;
    }

    public static long getReportFlags(Context context) {
        return reportFlags;
    }

    public static long getFilter(Context context) {
        return filter;
    }

    public static long getSurvivalInterval(Context context) {
        return survivalInterval;
    }

    /**
     * How many packages have been sent for appKey, counting from 1.
     */
    public static long getSendTimes(Context context, String appKey) {
        return Long.parseLong(DataStore.getString(context, "tt_" + appKey, "1"));
    }

    public static void setSendTimes(Context context, long times, String appKey) {
        DataStore.put(context, "tt_" + appKey, times);
    }

    public static String getVersion() {
        return QHStatAgent.VERSION;
    }
}
