package com.qihoo.livecloud.tools;

/** Result of Schedule.scheduleDoscheduling: event 4 carries the addresses, event 5 is a failure. */
public interface ScheduleCallBack {
    void scheduleState(int event, int code, String sid, ServerAddrs addrs);
}
