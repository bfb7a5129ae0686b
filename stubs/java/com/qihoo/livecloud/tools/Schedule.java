/*
 * STAND-IN for the native live-stream scheduler of the video-cloud SDK. There is no schedule server
 * here: every request ends, on a worker thread, in event 5 (scheduling failed).
 */
package com.qihoo.livecloud.tools;

public class Schedule {

    /** A stream name that is already a URL needs no scheduling. */
    public static boolean scheduleIsNecessary(String sn) {
        return sn != null && !sn.contains("://");
    }

    public static void scheduleDoscheduling(final String sid, String url, int delay, String a, String b, int c, int d,
                                            String e, String f, String sign, String codec, String quality,
                                            String streamType, final ScheduleCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.scheduleState(5, -1, sid, null);
                }
            }
        }, "ScheduleStandIn").start();
    }

    public static void scheduleDestroy(String sid) {
    }
}
