/*
 * One callback per activity lifecycle step, each receiving the activity's player view, which may
 * be null.
 */
package com.dalvavex.video.base.lifecycle;

import tv.danmaku.ijk.media.PlayerView;

public interface PlayerLifecycleListener {

    void onResumeView(PlayerView playerView);

    void onPauseView(PlayerView playerView);

    void onStopView(PlayerView playerView);

    void onStartView(PlayerView playerView);

    void onRestartView(PlayerView playerView);
}
