/*
 * Switches a player's overlay among an idle layout with its cover image, an end layout, and an ad
 * view created on first use, following calls from its controller. onFinishInflate finds the
 * children, inflating default content when the XML gave none. bindController passes the controller
 * and player on to the idle and end layouts, and setCurrentVideo and setVideoInfo feed them the
 * current video. playState is written here by showEnd, onVideoStarted, onVideoPaused and pause,
 * and decides what showControls and onWindowResume bring back.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.config.IncomeConfig;
import com.dalvavex.video.income.view.premovie.PreMovieAdListener;
import com.dalvavex.video.income.view.premovie.PreMovieIncomeView;
import com.dalvavex.video.sdk.IncomeData;

import tv.danmaku.ijk.media.PlayerView;

/**
 * The overlay a VideoController lays over its player: the idle/loading/error layout over the cover
 * while nothing plays, the end layout (replay, next video) after playback, and the pre/post-roll ad.
 * When declared empty in XML it inflates its own content (video_ctrl_layer_content).
 */
public class VideoCtrlLayer extends RelativeLayout {

    /** playState: 0 idle, 1 started, 2 paused, 3 ended. */
    public int playState;

    protected VideoIdleLayout idleLayout;
    protected SimpleDraweeView coverImage;
    protected VideoEndLayout currentEnd;
    protected VideoController controller;
    protected PlayerView playerView;
    protected VideoResInfo videoInfo;
    private PreMovieIncomeView preMovieView;

    public VideoCtrlLayer(Context context) {
        this(context, null);
    }

    public VideoCtrlLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCtrlLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A layer declared with its own children must supply the looked-up ids itself. Any that
        // are missing stay null, and every method here null-checks them.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.video_ctrl_layer_content, this, true);
        }
        initViews();
    }

    protected void initViews() {
        idleLayout = (VideoIdleLayout) findViewById(R.id.video_idle);
        coverImage = (SimpleDraweeView) findViewById(R.id.adapter_video_iv_cover);
        currentEnd = (VideoEndLayout) findViewById(R.id.video_end);
        if (currentEnd != null) {
            // initEndView must run before updateNextVideo or any click, because those use the
            // views it looks up.
            currentEnd.initEndView();
        }
    }

    /**
     * Only layouts already found by initViews receive the controller and player.
     */
    public void bindController(VideoController controller, PlayerView videoView) {
        this.controller = controller;
        this.playerView = videoView;
        if (idleLayout != null) {
            idleLayout.bindPlayer(controller, videoView);
        }
        if (currentEnd != null) {
            currentEnd.bindPlayer(controller, videoView);
        }
    }

    public void setCurrentVideo(VideoResInfo videoInfo) {
        this.videoInfo = videoInfo;
        if (videoInfo == null) {
            return;
        }
        // Before bindController, only the field and the cover are updated, and the idle layout
        // does not get the video.
        if (idleLayout != null && controller != null) {
            idleLayout.setCurrentVideo(videoInfo);
        }
        if (coverImage != null) {
            ImageLoader.setImageUrl(coverImage, videoInfo.coverUrl);
        }
    }

    /** forceFull (the layer covers the whole item) changes nothing here: the cover shows at rest either way. */
    public void setVideoInfo(VideoResInfo videoInfo, boolean forceFull) {
        setCurrentVideo(videoInfo);
        if (currentEnd != null) {
            currentEnd.setCurrentVideo(videoInfo);
        }
    }

    public void updateEndLayers(boolean playNextVisibility, VideoResInfo nextVideo) {
        if (currentEnd != null) {
            currentEnd.updateNextVideo(playNextVisibility, nextVideo);
        }
    }

    /** Shows the end layout; label, when given, is shown on it (e.g. the offline notice). */
    public void showEnd(boolean isAd, String label) {
        // State 3 makes showControls bring back the end layout instead of the idle one.
        playState = 3;
        gone(idleLayout);
        gone(preMovieView);
        if (currentEnd != null) {
            currentEnd.showMessage(label);
            currentEnd.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
    }

    /** Shows an error on the idle layout, with its retry button. */
    public void showEndMessage(String msg) {
        // The end layout is hidden and the idle layout switches to its error state. playState is
        // left unchanged.
        gone(currentEnd);
        if (idleLayout != null) {
            idleLayout.setErrorText(msg);
            idleLayout.setState(VideoIdleLayout.STATE_ERROR);
            idleLayout.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
    }

    public void onVideoStarted() {
        playState = 1;
        // The idle layout, the end layout and the cover are hidden, but an ad view shown earlier
        // keeps its visibility.
        hideControls();
        gone(coverImage);
    }

    public void onVideoPaused() {
        playState = 2;
    }

    /**
     * hideIdleView is what shows the idle layout in its paused state over the cover; this method
     * also makes the layer itself visible.
     */
    public void showIdleView() {
        hideIdleView();
        setVisibility(VISIBLE);
    }

    /** Nothing plays here (any more): the cover with the idle layout's title, duration and play icon over it. */
    public void hideIdleView() {
        gone(currentEnd);
        if (idleLayout != null) {
            idleLayout.setState(VideoIdleLayout.STATE_PAUSED);
            idleLayout.setVisibility(VISIBLE);
        }
        visible(coverImage);
    }

    public void showLoading() {
        gone(currentEnd);
        if (idleLayout != null) {
            idleLayout.setState(VideoIdleLayout.STATE_LOADING);
            idleLayout.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
    }

    public void showControls() {
        // Example: after showEnd (state 3) the end layout returns. In states 0, 1 and 2 the idle
        // layout returns, in whatever state it was last set to.
        if (playState == 3) {
            visible(currentEnd);
        } else {
            visible(idleLayout);
        }
    }

    public void hideControls() {
        gone(idleLayout);
        gone(currentEnd);
    }

    public boolean isControlVisible() {
        // Checks each layer's own visibility flag only, together with this layer's flag.
        return getVisibility() == VISIBLE && (isShown(idleLayout) || isShown(currentEnd) || isShown(preMovieView));
    }

    /**
     * A started video becomes paused and any other state is kept. The idle layout is shown either
     * way.
     */
    public void pause() {
        if (playState == 1) {
            playState = 2;
        }
        showIdleView();
    }

    /**
     * Only a paused video brings the idle layout back on resume.
     */
    public void onWindowResume() {
        if (playState == 2) {
            showIdleView();
        }
    }

    /**
     * Shows a pre-roll (afterPlay false: skippable, counting down, no replay) or post-roll ad
     * (afterPlay true: replay offered) over the player.
     */
    public void showPreMovie(IncomeData ad, PreMovieAdListener listener, final boolean isLand, final boolean afterPlay) {
        // Created once and reused, added at full size above the children already present.
        if (preMovieView == null) {
            preMovieView = (PreMovieIncomeView) LayoutInflater.from(getContext()).inflate(R.layout.video_premovie_layout, this, false);
            addView(preMovieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        hideControls();
        preMovieView.setAdViewListener(listener);
        // A new config is built per call. With afterPlay true the ad is not skippable and offers
        // replay; with false it is skippable without replay. Both show the title and a countdown.
        preMovieView.bind(ad, !isLand, new IncomeConfig() {
            @Override
            public boolean isShowTitle() {
                return true;
            }

            @Override
            public boolean isCanSkip() {
                return !afterPlay;
            }

            @Override
            public boolean isCountdown() {
                return true;
            }

            @Override
            public boolean isCanReplay() {
                return afterPlay;
            }

            @Override
            public int getDuration() {
                return 5000;
            }
        });
        // The layer's own visibility is not changed here, so the ad appears only if the layer is
        // already visible.
        preMovieView.setVisibility(VISIBLE);
    }

    private static void gone(View view) {
        if (view != null) view.setVisibility(GONE);
    }

    private static void visible(View view) {
        if (view != null) view.setVisibility(VISIBLE);
    }

    private static boolean isShown(View view) {
        return view != null && view.getVisibility() == VISIBLE;
    }
}
