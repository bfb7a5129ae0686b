package com.dalvavex.video.widget.video;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * A VideoController.PlayCallback for list adapters: every controller event has a no-op default and is
 * handed to the adapter-side hooks below, so an adapter overrides only the hooks it needs.
 */
public abstract class VideoPlayCallback implements VideoController.PlayCallback {

    /** The next video to offer at the end, or null (may answer later through callback). */
    public VideoResInfo fetchInfo(VideoController.InfoReadyCallback callback) {
        return null;
    }

    /** Whether the end screen offers the next video to play on. */
    public boolean shouldAutoPlay() {
        return true;
    }

    public void onVideoReady(VideoResInfo video, int position) {
    }

    public void onPlayStart(VideoResInfo video, int position) {
    }

    public void onDataPrepared(int position) {
    }

    public void onPlayFromPosition(int position) {
    }

    public void onPlayStart() {
    }

    public void onStateChanged(int state) {
    }

    public void onComplete() {
    }

    public void onPlayComplete() {
    }

    public void onError(VideoResInfo video) {
    }

    public void onPlayError(VideoResInfo video) {
    }

    public void onIdle() {
    }

    @Override
    public VideoResInfo loadNextInfo(VideoController.InfoReadyCallback callback) {
        return fetchInfo(callback);
    }

    @Override
    public boolean isPlayerBusy() {
        return shouldAutoPlay();
    }

    @Override
    public void onPlayInfo(VideoResInfo info, int form) {
        onVideoReady(info, form);
        onPlayStart(info, form);
    }

    @Override
    public void onPlayChanged(int nextOrPrev) {
        onDataPrepared(nextOrPrev);
        onPlayFromPosition(nextOrPrev);
    }

    @Override
    public void onPlayStateChanged(int status) {
        onStateChanged(status);
    }

    @Override
    public void onComplete2() {
        onComplete();
        onPlayComplete();
    }

    @Override
    public void onAdFailed(VideoResInfo videoInfo) {
        onError(videoInfo);
        onPlayError(videoInfo);
    }

    @Override
    public void onPlayRequest() {
        onPlayStart();
    }

    @Override
    public void onPlayerStop() {
        onIdle();
    }

    @Override
    public void onProgressChange(int duration, int position) {
    }

    @Override
    public void onError2(int type, int what) {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onWatchLaterClick() {
    }

    @Override
    public void onPlayerStart() {
    }

    @Override
    public void onPlayerResume() {
    }

    @Override
    public void onPlayerPause() {
    }
}
