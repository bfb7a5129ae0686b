/*
 * Exposes how many items a video list currently holds.
 */
package com.dalvavex.video.video;

public interface VideoListLoadCallback {
    int getCategoryId();
}
