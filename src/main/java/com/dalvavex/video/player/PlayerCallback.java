/*
 * Listener interface for player events: playback lifecycle and progress, buffering and cached
 * duration, errors, video size changes, and a separate adapt group that reports prepare, start,
 * and error or success outcomes.
 */
package com.dalvavex.video.player;

/**
 * 播放器回调
 * <p/>
 */
public interface PlayerCallback {

    void onStart();

    void onPrepared();

    void onFirstFrame();

    /**
     * Duration comes first and the current position second.
     */
    void onProgressChange(int duration, int position);

    void onCacheDuration(long cachedDuration);

    void onBufferingStart();

    void onBufferingEnd();

    void onSeekComplete();

    void onCompletion();

    void onClosed();

    void onError(int what, long extra);

    void onRecordSuccess();

    void onSizeChanged(int width, int height);

    void adaptOnPrepare();

    void adaptOnStart();

    void adaptOnError(int playErrorCode, String errorMsg);

    void adaptOnSuccess(int playErrorCode, String url);

}
