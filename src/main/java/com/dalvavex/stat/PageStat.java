/*
 * Forwards page start and end to the stat agent's page timer, so an onPageStart should be matched
 * by an onPageEnd for the same page name; onPageLeave only writes the in-memory stat log.
 */
package com.dalvavex.stat;

import android.app.Activity;

import com.dalvavex.utils.AppContextHolder;
import com.qihoo.quickvideo.report.QHStatAgent;

/** Page durations of the video screens, through {@link QHStatAgent}'s page timer. */
public class PageStat {

    public static void onPageStart(String page) {
        QHStatAgent.onPageStart(AppContextHolder.getContext(), page);
    }

    public static void onPageEnd(Activity activity, String page) {
        QHStatAgent.onPageEnd(activity, page);
    }

    public static void onPageLeave(String page) {
        StatLogger.log("page", "leave " + page);
    }
}
