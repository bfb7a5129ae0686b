/*
 * Lets a caller pause, resume or stop the current video playback.
 */
package com.dalvavex.video.sdk.listener;

public interface PlayerControler {
    void pauseVideo();
    void resumevideo();
    void stopVideo();
}
