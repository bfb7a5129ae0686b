/*
 * Receives the start, success and failure stages of a share action.
 */
package com.dalvavex.video.share;

public interface ShareCallback {
    void onStart();
    void onSuccess();
    void onFailure();
}
