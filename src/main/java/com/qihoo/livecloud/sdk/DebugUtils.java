/*
 * Holds the three debug-log settings, a write-logs switch and two integer levels, that QHVCSdk
 * reads in init and in updateDebugUtils; each setter returns this so calls can be chained, as in
 * new DebugUtils().setWriteLogs(true).setPlayerLogLevel(2).
 */
package com.qihoo.livecloud.sdk;

public class DebugUtils {

    private boolean writeLogs = false;
    /**
     * Both levels start at 1 and are passed as-is to LogEntry.logSetLogLevel, which happens at
     * init only when writeLogs is true.
     */
    private int transportLogLevel = 1;
    private int playerLogLevel = 1;


    public boolean isWriteLogs() {
        return writeLogs;
    }

    public DebugUtils setWriteLogs(boolean writeLogs) {
        this.writeLogs = writeLogs;
        return this;
    }

    public int getTransportLogLevel() {
        return transportLogLevel;
    }

    public DebugUtils setTransportLogLevel(int transportLogLevel) {
        this.transportLogLevel = transportLogLevel;
        return this;
    }

    public int getPlayerLogLevel() {
        return playerLogLevel;
    }

    public DebugUtils setPlayerLogLevel(int playerLogLevel) {
        this.playerLogLevel = playerLogLevel;
        return this;
    }

    @Override
    public String toString() {
        return "DebugUtils{" +
                "writeLogs=" + writeLogs +
                ", transportLogLevel=" + transportLogLevel +
                ", playerLogLevel=" + playerLogLevel +
                '}';
    }

}
