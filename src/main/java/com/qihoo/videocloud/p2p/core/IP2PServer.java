/*
 * Operations keyed by the same source URL that was given to createTask; only createTask and
 * cancelTask answer through a callback.
 */
package com.qihoo.videocloud.p2p.core;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;

/** Tasks and cache of a P2P engine; codes are P2PServer.ERROR_*. */
public interface IP2PServer {

    int setCacheSize(int size);

    int clearCache();

    int enableUpload(boolean enable);

    /**
     * The resulting URL and code arrive through the callback, not a return value.
     */
    void createTask(String url, CreateTaskCallback callback);

    void cancelTask(String url, CancelTaskCallback callback);

    int setVideoDuration(String url, int duration);

    /**
     * Fills the caller's TaskInfo in place.
     */
    int getTaskInfo(String url, TaskInfo info);

    long getContinuousCacheSizeFromPos(String url, long pos);
}
