package com.qihoo.quickvideo.report;

/**
 * Behaviour switches of the reporter, one bit each. Bit 0: reporting is blocked (nothing is
 * flushed at start and no survival ping starts). Bit 2: data whose upload failed is dropped instead
 * of being kept for the next flush. All are off.
 */
public class ReportSwitch {
    static long switches = 0L;

    public static boolean isOn(int bit) {
        return ((switches >> bit) & 1L) == 1L;
    }
}
