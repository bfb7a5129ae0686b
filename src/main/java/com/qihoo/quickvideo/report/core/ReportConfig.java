/*
 * Thin pass-throughs to common.Config, plus two pieces of logic: a bit-mask Filter over
 * Config.getFilter, and shouldReport, which gates record types by that filter.
 */
package com.qihoo.quickvideo.report.core;

import android.content.Context;

import com.qihoo.quickvideo.report.common.Config;
import com.qihoo.quickvideo.report.common.Utils;

/**
 * QHStatAgent's view of common.Config.
 */
public class ReportConfig {
    /** Own-error ("dcsdk") events queued in this process. */
    public static int dcsdkCount = 0;

    public static void init(Context context) {
        Config.init(context);
    }

    public static void loadConfig(Context context) {
        Config.refresh(context);
    }

    public static long getConfig(Context context) {
        return Config.getReportFlags(context);
    }

    public static Filter getFilter(Context context) {
        return new Filter(Config.getFilter(context));
    }

    /**
     * Page records ("activity") are kept with filter bit 11, push with 16, social with 17.
     */
    public static boolean shouldReport(Context context, String type) {
        // Only "activity" is checked here; every other type, null included, returns true. Example:
        // mask 0x800 sets bit 11, so activity records pass.
        return !"activity".equals(type) || getFilter(context).isEnabled(11);
    }

    public static long getSurvivalInterval(Context context) {
        return Config.getSurvivalInterval(context);
    }

    /**
     * getApplicationContext may return null, and the given context is then used as it is.
     */
    public static Context toAppContext(Context context) {
        Context app = context.getApplicationContext();
        return app == null ? context : app;
    }

    public static class Filter {
        /**
         * Bits are numbered from 0, the lowest bit; isEnabled tests one bit with Utils.isBitSet.
         */
        private final long mask;

        Filter(long mask) {
            this.mask = mask;
        }

        public boolean isEnabled(int bit) {
            return Utils.isBitSet(mask, bit);
        }
    }
}
