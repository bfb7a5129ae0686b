/*
 * Reports list visibility changes and the end of a refresh.
 */
package com.dalvavex.video.video;

public interface VideoListScrollCallback {
    void onChannelSelected(boolean newVisibility);
    void onPageHidden();
}
