/*
 * Full-screen control layer that, besides the idle and cover views found in its layout, owns two
 * end-of-video layouts: an embedded one and a standalone one. Before the end screen, an end
 * message, start or pause is handled by the superclass, the layout matching the current screen
 * orientation is chosen and placed as the sole child of the end container. Controller binding, the
 * current video and next-video data go to both end layouts, so whichever one is shown later is
 * already up to date. The current video's width and height also size the cover image.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;

import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.support.ScreenHelper;

/**
 * 控制播放中/结束后的UI
 *
 */
public class VideoFullCtrlLayer extends VideoCtrlLayer {
    private static final String TAG = "VideoFullCtrlLayer";

    private FrameLayout endContainer;

    private VideoEndLayout endLayer;
    private VideoEndLayout embedEndLayer;

    public VideoFullCtrlLayer(Context context) {
        this(context, null);
    }

    public VideoFullCtrlLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFullCtrlLayer(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        idleLayout = (VideoIdleLayout) findViewById(R.id.video_idle);

        endContainer = (FrameLayout) findViewById(R.id.video_end_container);

        // Both end layouts are inflated without a parent and are attached to the end container
        // only when refreshEndView selects one.
        embedEndLayer = (VideoEndLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.video_full_embed_end_layout, null);
        endLayer = (VideoEndLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.video_end_layout, null);

        embedEndLayer.initEndView();
        endLayer.initEndView();

        coverImage = (SimpleDraweeView) findViewById(R.id.adapter_video_iv_cover);
        // 拦截点击，不向下层传递
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* do nothing */
            }
        });
    }

    @Override
    public void bindController(VideoController controller, PlayerView videoView) {
        super.bindController(controller, videoView);

        if (embedEndLayer != null) {
            embedEndLayer.bindPlayer(controller, videoView);
        }

        if (endLayer != null) {
            endLayer.bindPlayer(controller, videoView);
        }
    }

    @Override
    public void setCurrentVideo(VideoResInfo videoInfo) {
        super.setCurrentVideo(videoInfo);

        if (embedEndLayer != null) {
            embedEndLayer.setCurrentVideo(videoInfo);
        }

        if (endLayer != null) {
            endLayer.setCurrentVideo(videoInfo);
        }

        // Width and height arrive as strings. A missing or non-numeric value stays 0, which makes
        // updateCoverSize leave the cover untouched.
        int height = 0;
        try {
            height = Integer.parseInt(videoInfo.getHeight());
        } catch (NumberFormatException e) {
            /* nothing */
        }

        int width = 0;
        try {
            width = Integer.parseInt(videoInfo.getWidth());
        } catch (NumberFormatException e) {
            /* nothing */
        }

        updateCoverSize(height, width);
    }

    /**
     * In portrait the cover is at least the screen width and keeps the video's aspect ratio. For
     * example, a 1080-wide screen and a video 640 wide and 360 high give width 1080 and height
     * (1080/640)*360 = 607. In landscape a taller-than-wide video is at least the screen height:
     * height 1280 and width 720 on a 1080-high screen give height max(1080,1280) = 1280 and width
     * 720. A wide video gets -1 for both, which is MATCH_PARENT.
     */
    private void updateCoverSize(int realHeight, int realWidth) {
        if (realHeight <= 0 || realWidth <= 0) {
            return;
        }

        int videoImageWidth = DeviceInfo.getScreenWidthCached(AppContextHolder
                .getContext());
        int videoImageHeight = DeviceInfo.getScreenHeightCached(AppContextHolder
                .getContext());
        int screenOrientation = ScreenHelper
                .getScreenOrientation((Activity) getContext());
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            videoImageWidth = Math.max(videoImageWidth, realWidth);
            videoImageHeight = (int) ((1.0f * videoImageWidth / realWidth) * realHeight);
        } else {
            if (realHeight > realWidth) {
                videoImageHeight = Math.max(videoImageHeight, realHeight);
                videoImageWidth = (int) ((1.0f * videoImageHeight / realHeight) * realWidth);
            } else {
                videoImageWidth = -1;
                videoImageHeight = -1;
            }
        }

        // The cast requires the cover to sit in a RelativeLayout, and centering keeps a cover
        // larger than the view symmetric around its middle.
        RelativeLayout.LayoutParams coverImageParams = (RelativeLayout.LayoutParams) coverImage
                .getLayoutParams();
        coverImageParams.height = videoImageHeight;
        coverImageParams.width = videoImageWidth;
        coverImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        coverImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        coverImage.setLayoutParams(coverImageParams);
    }

    @Override
    public void updateEndLayers(boolean playNextVisibility, VideoResInfo nextVideo) {
        if (embedEndLayer != null) {
            embedEndLayer.updateNextVideo(playNextVisibility, nextVideo);
        }

        if (endLayer != null) {
            endLayer.updateNextVideo(playNextVisibility, nextVideo);
        }
    }

    @Override
    public void showEnd(boolean isAd, String label) {
        refreshEndView();
        // refreshEndView runs first so that prepareShow reaches the end layout matching the
        // current orientation.
        currentEnd.prepareShow();
        super.showEnd(isAd, label);
    }

    @Override
    public void showEndMessage(String msg) {
        refreshEndView();
        super.showEndMessage(msg);
    }

    @Override
    public void onVideoStarted() {
        refreshEndView();
        super.onVideoStarted();
    }

    @Override
    public void onVideoPaused() {
        refreshEndView();
        super.onVideoPaused();
    }

    /**
     * Orientation 0 selects the embedded end layout and any other value the standalone one. When
     * the chosen layout is already the container's first child, nothing changes. Otherwise the
     * container is emptied and the chosen layout added, so at most one end layout is attached and
     * repeated calls don't re-add it.
     */
    private void refreshEndView() {
        final int screenOrientation = ScreenHelper
                .getScreenOrientation((Activity) getContext());
        if (screenOrientation == 0) {
            currentEnd = embedEndLayer;
        } else {
            currentEnd = endLayer;
        }
        if (endContainer.getChildCount() > 0
                && endContainer.getChildAt(0).equals(currentEnd)) {
            return;
        } else {
            endContainer.removeAllViews();
            currentEnd
                    .setTag("player_control_end_view_tag");
            endContainer.addView(currentEnd);
        }
    }
}
