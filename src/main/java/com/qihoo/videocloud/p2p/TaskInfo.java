package com.qihoo.videocloud.p2p;

/** Speeds (bytes/s) and sizes (bytes) of one P2P task. */
public class TaskInfo {
    public long downSpeed;
    public long p2pDownSpeed;
    public long cdnDownSpeed;
    public long p2pDownSize;
    public long cdnDownSize;
    public long cachedSize;
    public long totalSize;
    public boolean cacheFinish;
}
