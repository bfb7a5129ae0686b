/*
 * Base activity for video screens. initContentView sets the wrapper layout and gets a PlayerView
 * from PlayerHolder for this activity, with a ForegroundPlayerListener as the default listener.
 * Each lifecycle callback hands the stored view to that listener. Back presses go first to the
 * registered handler, then to the holder's player view, then to the default handling. onDestroy
 * releases the holder's player state for this activity.
 */
package com.dalvavex.video.base;

import android.content.Intent;
import android.view.LayoutInflater;

import com.dalvavex.video.R;
import com.dalvavex.video.base.lifecycle.ForegroundPlayerListener;
import com.dalvavex.video.base.lifecycle.PlayerLifecycleListener;
import com.dalvavex.video.video.bean.UniqueIdProvider;
import com.dalvavex.video.widget.video.VideoCtrlLayer;
import com.dalvavex.video.widget.video.VideoFullCtrlLayer;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public abstract class PlayerActivity extends SingleFragmentActivity {

    private BackPressListener backPressListener;

    protected PlayerView playerView;

    private PlayerLifecycleListener playerListener;

    private boolean pendingResume = false;
    private VideoCtrlLayer controlLayer;

    /**
     * createPlayerView replaces whatever listener is set here, so a listener set before
     * initContentView runs is lost.
     */
    public void setPlayerListener(PlayerLifecycleListener listener) {
        this.playerListener = listener;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_video_wrapper);
        createPlayerView();
    }

    protected void createPlayerView() {
        playerView = PlayerHolder.getInstance().createPlayerView(PlayerActivity.this, UniqueIdProvider.getUniqueId());
        playerListener = new ForegroundPlayerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerView may be null before createPlayerView runs or after onDestroy, so listeners
        // must handle a null view.
        if (playerListener != null) {
            playerListener.onResumeView(playerView);
        }

        if (pendingResume) {
            pendingResume = false;
        }
    }

    @Override
    protected void onPause() {
        // The listener runs before super in onPause, onStop, onStart and onRestart, but only after
        // super.onResume in onResume.
        if (playerListener != null) {
            playerListener.onPauseView(playerView);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (playerListener != null) {
            playerListener.onStopView(playerView);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        if (playerListener != null) {
            playerListener.onStartView(playerView);
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        if (playerListener != null) {
            playerListener.onRestartView(playerView);
        }
        super.onRestart();
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    @Override
    public void onBackPressed() {
        // The first handler that returns true consumes the press, so the custom listener takes
        // precedence over the player's own back handling.
        if (backPressListener != null && backPressListener.handleBack()) {
            return;
        }

        PlayerView playerView = PlayerHolder.getInstance().getPlayerView(this);
        if (playerView != null && playerView.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PlayerHolder.getInstance().destroy(this);
        playerView = null;
        super.onDestroy();
    }

    public VideoCtrlLayer getControlLayer() {
        if (controlLayer == null) {
            // Inflated once with no parent and then cached. The cast means the layout's root view
            // must be a VideoFullCtrlLayer, or a ClassCastException follows.
            controlLayer = (VideoFullCtrlLayer) LayoutInflater.from(this).inflate(R.layout.video_controller_full_imp_layout, null, false);
        }
        return controlLayer;
    }

    public interface BackPressListener {
        // Returns true when the back press has been consumed.
        boolean handleBack();
    }
}
