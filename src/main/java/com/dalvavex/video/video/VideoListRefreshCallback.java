/*
 * Lets a list ask its owner to reload its content.
 */
package com.dalvavex.video.video;

public interface VideoListRefreshCallback {
    void onHomeBack();
}
