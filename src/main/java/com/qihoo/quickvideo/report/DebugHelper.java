package com.qihoo.quickvideo.report;

import android.content.Context;

/**
 * Debug state of the reporter. In debug mode (QHStatAgent.setDebugMode) each record is sent as soon
 * as it is saved; otherwise records wait for the next flush.
 */
public class DebugHelper {
    public static boolean isDebugEnabled(Context context) {
        return QHStatAgent.isDebugMode();
    }

    public static boolean isOff() {
        return !QHStatAgent.isDebugMode();
    }

    public static boolean isBlocked(Context context) {
        return ReportSwitch.isOn(0);
    }

    public static boolean isBlocked(int bit) {
        return ReportSwitch.isOn(bit);
    }
}
