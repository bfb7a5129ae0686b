/*
 * Reports a snapshot of user settings through StatHelper at most once per calendar day. The
 * snapshot holds three on/off switches read from Prefs and AutoPlaySettings, plus a
 * free-disk-space bucket. The day check uses the stored report time, which is written before any
 * event is sent, so a repeat call on the same day does nothing.
 */
package com.dalvavex.video.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.DiskSpaceUtil;
import com.dalvavex.utils.Prefs;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.prefetch2.AutoPlaySettings;

public class SettingsStats {
    /**
     * Bucket limits: below 500 MiB (524,288,000 bytes) is less, and up to and including 2048 MiB
     * is normal. Example: 1 GiB free reports normal.
     */
    private static final long LOW_SPACE_BYTES = 500L * 1024 * 1024;
    private static final long HIGH_SPACE_BYTES = 2048L * 1024 * 1024;
    public static void reportSettingsStats(final Context context){
        long lastTime = Prefs.getLong("user_setting_stat_time",0L);
        if (!DateUtils.isToday(lastTime)){
            Prefs.putLong("user_setting_stat_time",System.currentTimeMillis());
            StatHelper.reportActionStatusEvent(context,"scream_setstatus","setting_snap","watchlater_remind","",
                    Prefs.getBoolean("show_watch_later_notification",true)? "on":"off");

            StatHelper.reportActionStatusEvent(context,"scream_setstatus","setting_snap","gprs_remind","",
                    Prefs.getBoolean("4g_on",true)? "on":"off");

            StatHelper.reportActionStatusEvent(context,"scream_setstatus","setting_snap","autoplay","",
                    AutoPlaySettings.isAutoPlayEnabled()? "on":"off");

            // Free space is read on a background executor, after the three switch events are sent
            // from the calling thread.
            BackgroundExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long freeSpace = DiskSpaceUtil.getAvailableBytes();
                    String freeSpaceDesc;
                    if (freeSpace < LOW_SPACE_BYTES){
                        freeSpaceDesc = "less";
                    }else if (freeSpace >= LOW_SPACE_BYTES && freeSpace <= HIGH_SPACE_BYTES){
                        freeSpaceDesc = "normal";
                    }else {
                        freeSpaceDesc = "more";
                    }

                    StatHelper.reportActionStatusEvent(context,"scream_setstatus","setting_snap","usable_space",freeSpaceDesc);
                }
            });
        }
    }
}
