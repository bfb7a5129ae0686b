/*
 * Per-view record for the cover rotation: the pending timer task, the video whose cover URLs
 * alternate, and how many switches have happened.
 */
package com.dalvavex.video.cover;

import com.dalvavex.video.datamanager.VideoResInfo;

public class CycleState {
    Runnable cycleTask;

    VideoResInfo info;
    int clickCount;

    public CycleState(VideoResInfo info) {
        this.info = info;
    }
}
