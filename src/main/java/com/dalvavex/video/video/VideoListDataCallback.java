/*
 * Receives an offline video chosen elsewhere so a list can use it.
 */
package com.dalvavex.video.video;

import com.dalvavex.video.datamanager.VideoResInfo;

public interface VideoListDataCallback {
    void onVideoRemoved(VideoResInfo offlineResInfo);
}
