package com.qihoo.livecloud.tools;

/** Receives the native log lines (type = logger id, level 0 verbose .. 6). */
public interface LogPrintCallBack {
    void logPrint(int type, int level, String line);
}
