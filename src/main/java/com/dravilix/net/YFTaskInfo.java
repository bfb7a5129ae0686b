/*
 * Plain holder of one task's size and speed counters, split between cdn and p2p sources.
 */
package com.dravilix.net;

public class YFTaskInfo {
    public long totalSize;
    public long cdnDownSize;
    public long p2pDownSize;
    public long downSpeed;
    public long cdnDownSpeed;
    public long p2pDownSpeed;
    public long continuousCacheSize;
}
