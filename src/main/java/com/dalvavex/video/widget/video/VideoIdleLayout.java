/*
 * Overlay shown while a video isn't playing: it displays title, tag, description and duration, and
 * setState switches between a delayed loading icon, a play icon and an error panel. bindPlayer has
 * to come before setCurrentVideo, because the info update reads the controller's UI style. A click
 * on the play icon or on the layout itself (when its id is video_idle) depends on the list-play
 * setting: it either resumes playback from history and reports a click statistic, or hands the
 * click to the controller. The retry button resumes and reports a retry, and the finish button
 * goes back through the player or closes the activity.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.video.bean.VideoUrlLoader;
import com.dalvavex.video.video.tag.TagInfo;
import com.dalvavex.video.video.tag.TagManager;

import tv.danmaku.ijk.media.PlayerView;

public class VideoIdleLayout extends RelativeLayout implements
        View.OnClickListener {
    private static final String TAG = "VideoIdleLayout";


    /**
     * The loading icon appears only after this delay, so a load that finishes sooner never shows
     * it.
     */
    private static final long LOADING_DELAY_MS = 800L;

    // 以下为播放器的状态
    public static final int STATE_LOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_ERROR = 3;
    private TextView titleText;
    private FrameLayout tagLayout;
    private TextView tagText;
    private TextView descText;
    private TextView durationText;
    private View finishButton;
    protected VideoController controller;
    protected PlayerView playerView;

    private View errorContainer;
    private View retryButton;
    private View loadingIcon;
    private View playIcon;
    protected VideoResInfo videoInfo;
    private TextView errorText;

    /**
     * Bound to the main looper so the delayed runnable touches views on the UI thread, whatever
     * thread calls setState.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingIcon != null) {
                loadingIcon.setVisibility(VISIBLE);
            }
        }
    };

    public VideoIdleLayout(Context context) {
        super(context);
    }

    public VideoIdleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoIdleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void bindPlayer(VideoController controller, PlayerView playerView) {
        this.controller = controller;
        this.playerView = playerView;
    }

    public void setCurrentVideo(VideoResInfo videoInfo) {
        this.videoInfo = videoInfo;
        updateInfo(videoInfo);
    }

    /**
     * Values other than the three STATE constants leave the icons and error panel as they are and
     * only refresh the finish button.
     */
    public void setState(int state) {
        if (STATE_LOADING == state) {
            showLoadingDelayed();
            playIcon.setVisibility(View.GONE);
            errorContainer.setVisibility(View.GONE);
        } else if (STATE_PAUSED == state) {
            hideLoading();
            errorContainer.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
        } else if (STATE_ERROR == state) {
            hideLoading();
            playIcon.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }

        if (shouldShowFinish()) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.GONE);
        }
    }

    private void showLoadingDelayed() {
        handler.postDelayed(showLoadingRunnable, LOADING_DELAY_MS);
    }

    /**
     * Removing the pending runnable keeps a loading icon posted before a pause or error from
     * appearing up to 800 ms later.
     */
    private void hideLoading() {
        handler.removeCallbacks(showLoadingRunnable);
        loadingIcon.setVisibility(View.GONE);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    /**
     * With no controller bound the finish button shows. Otherwise it is hidden for UI styles 0, 1,
     * 5, 6 and 7 and shown for any other style.
     */
    private boolean shouldShowFinish() {
        if (controller == null) {
            return true;
        }
        return !((controller.getUiStyle() == 0)
                || (controller.getUiStyle() == 1)
                || (controller.getUiStyle() == 5)
                || (controller.getUiStyle() == 6)
                || (controller.getUiStyle() == 7));
    }

    /**
     * Only UI styles 0, 5, 6 and 7 show the text fields. Other styles make them invisible but
     * still taking space, while the tag is removed from layout entirely.
     */
    private void updateInfo(VideoResInfo videoInfo) {
        if (controller.getUiStyle() == 0
                || controller.getUiStyle() == 5
                || controller.getUiStyle() == 6
                || controller.getUiStyle() == 7) {
            titleText.setText(videoInfo.title);
            updateTag(videoInfo);
            descText.setText(VideoUrlLoader.buildInfoText(getContext(), videoInfo));
            durationText.setText(videoInfo.duration);
            titleText.setVisibility(VISIBLE);
            descText.setVisibility(VISIBLE);
            int visible = View.VISIBLE;
            durationText.setVisibility(visible);
        } else {
            titleText.setVisibility(INVISIBLE);
            tagLayout.setVisibility(GONE);
            descText.setVisibility(INVISIBLE);
            durationText.setVisibility(INVISIBLE);
        }
    }

    /**
     * The tag shows only when TagManager has an enabled tag for the video's tag type. Its
     * background must be a GradientDrawable, whose fill comes from the tag's colour string;
     * Color.parseColor throws IllegalArgumentException if that string is malformed.
     */
    private void updateTag(VideoResInfo info){
        if (info == null){
            tagLayout.setVisibility(View.GONE);
            return;
        }
        TagInfo tagData = TagManager.getInstance().getEnabledTag(info.tagType);
        if (tagData == null){
            tagLayout.setVisibility(View.GONE);
        }else {
            tagText.setText(tagData.desc);
            GradientDrawable drawable = (GradientDrawable) tagLayout.getBackground();
            drawable.setColor(Color.parseColor(tagData.color));
            tagLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void initViews() {
        titleText = (TextView) findViewById(R.id.video_title);
        tagLayout = (FrameLayout) findViewById(R.id.video_tag_layout);
        tagText = (TextView) findViewById(R.id.video_tag);
        descText = (TextView) findViewById(R.id.video_desc);
        durationText = (TextView) findViewById(R.id.video_duration);
        loadingIcon = findViewById(R.id.img_ic_loding);
        playIcon = findViewById(R.id.img_ic_play);
        playIcon.setOnClickListener(this);
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        errorContainer = findViewById(R.id.error_tip_container);
        retryButton = findViewById(R.id.error_btn_continue);
        retryButton.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error_tip_text);
        // The layout listens to its own clicks, so a tap on an empty area reaches onClick with
        // this view's id.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_finish) {
            handleBack();
        } else if (id == R.id.img_ic_play || id == R.id.video_idle) {
            // With list play on, the tap resumes playback and, when a video is set, reports a
            // click with the refer and extra strings from VideoStatHelper. With it off, the
            // controller's callback decides what happens.
            if (VideoHelper.get().getSetting().isListplay()) {
                resumeController();
                if (videoInfo != null) {
                    String[] referExt = VideoStatHelper.buildReferAndExt(videoInfo, controller.getUiStyle(), false);
                    if (referExt == null || referExt.length != 2) {
                        return;
                    }
                    Logger2.debug(TAG, "click_video:" + videoInfo.videoId + ",refer:" + referExt[0] + ",ext:" + referExt[1]);
                    StatHelper.reportVideoEventFull(
                            AppContextHolder.getContext(),
                            "scream_click",
                            videoInfo.videoId,
                            "click_video",
                            "timeline_" + String.valueOf(videoInfo.playPosition),
                            referExt[0], referExt[1]);
                }
            } else {
                if (controller != null) {
                    controller.notifyCallback();
                }
            }
        } else if (id == R.id.error_btn_continue) { // 错误的点击继续播放
            // Retry resumes from the history position and then reports a retryvideo action with
            // the video's URL, page title and play position.
            resumeController();
            VideoStatHelper.reportAction(controller.getUiStyle(),
                            "retryvideo", videoInfo.getUrl(),
                            videoInfo.videoId, videoInfo.pageTitle, videoInfo.playPosition, "", videoInfo.extraInfo);
        }
    }

    private void resumeController() {
        if (controller != null) {
            controller.playFromHistory();
        }
    }

    /**
     * The player gets the back press first. The hosting Activity finishes only when the player
     * doesn't consume it or no player is bound, so getContext must be an Activity.
     */
    protected void handleBack() {
        if (playerView != null) {
            if (!playerView.onBackPressed()) {
                ((Activity) getContext()).finish();
            }
        } else {
            ((Activity) getContext()).finish();
        }
    }

}
