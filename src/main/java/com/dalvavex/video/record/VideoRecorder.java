package com.dalvavex.video.record;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.datamanager.VideoResInfo;

/** Records what the details page shows: a related video that comes into view is reported once per bind. */
public class VideoRecorder {

    public static void recordRelatedView(VideoResInfo info) {
        if (info != null) {
            StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_detail", info.videoId, "relatedshow");
        }
    }
}
