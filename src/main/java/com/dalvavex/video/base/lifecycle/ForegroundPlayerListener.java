/*
 * Ties playback to visibility: the view pauses in onPause and resumes with false in onResume,
 * while stop, start and restart do nothing. PlayerActivity installs it by default.
 */
package com.dalvavex.video.base.lifecycle;

import tv.danmaku.ijk.media.PlayerView;

public class ForegroundPlayerListener implements PlayerLifecycleListener {
    @Override
    public void onResumeView(PlayerView playerView) {
        if (playerView != null) {
            playerView.onResume(false);
        }
    }

    @Override
    public void onPauseView(PlayerView playerView) {
        if (playerView != null) {
            playerView.onPause();
        }
    }

    @Override
    public void onStopView(PlayerView playerView) {

    }

    @Override
    public void onStartView(PlayerView playerView) {

    }

    @Override
    public void onRestartView(PlayerView playerView) {

    }
}
