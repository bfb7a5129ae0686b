/*
 * Reports how a video list load ended: success, empty or error code.
 */
package com.dalvavex.video.video;

public interface VideoListCallback {
    void onCacheLoaded();
    void onNetworkLoaded();
    void onLoadError(int errorCode);
}
