/*
 * Keeps the player going while the activity is only paused: playback pauses on stop and resumes
 * with true on start and restart, while resume and pause are ignored. Each call skips a null view.
 */
package com.dalvavex.video.base.lifecycle;

import tv.danmaku.ijk.media.PlayerView;

public class BackgroundPlayerListener implements PlayerLifecycleListener {

    @Override
    public void onResumeView(PlayerView playerView) {

    }

    @Override
    public void onPauseView(PlayerView playerView) {

    }

    @Override
    public void onStopView(PlayerView playerView) {
        if (playerView != null) {
            playerView.onPause();
        }
    }

    @Override
    public void onStartView(PlayerView playerView) {
        if (playerView != null) {
            playerView.onResume(true);
        }
    }

    @Override
    public void onRestartView(PlayerView playerView) {
        if (playerView != null) {
            playerView.onResume(true);
        }
    }
}
