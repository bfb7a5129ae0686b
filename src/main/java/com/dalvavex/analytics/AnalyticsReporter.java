package com.dalvavex.analytics;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;

/** Page views and playback actions by page and URL, sent as events named by the page. */
public class AnalyticsReporter {

    public static void reportVideoDetail(String page, String url, String refer) {
        StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), page, "show", url, refer);
    }

    public static void report(String action, String page, String url, String position) {
        StatHelper.reportActionExtEvent(AppContextHolder.getContext(), page, action, url, null, position);
    }
}
