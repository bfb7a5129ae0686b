/*
 * End-of-playback screen. initEndView looks up the replay button, the next-video panel, its cover
 * and title, and the message text, and makes this class the click listener for replay, the panel
 * and the layout itself. The owning layer supplies the controller, the current video and the
 * next-video offer. Clicks go back to the controller as a restart or a request for the next video,
 * and clicks on the background do nothing.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;

import tv.danmaku.ijk.media.PlayerView;

/**
 * The screen shown when a video ended: replay the current video, and, when offered, the next video
 * (cover and title) to play on.
 */
public class VideoEndLayout extends RelativeLayout implements View.OnClickListener {

    private View replayButton;
    private View nextLayout;
    private SimpleDraweeView nextCover;
    private TextView nextTitle;
    private TextView messageText;
    private VideoController controller;
    private PlayerView playerView;
    private VideoResInfo currentVideo;
    private VideoResInfo nextVideo;

    public VideoEndLayout(Context context) {
        super(context);
    }

    public VideoEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEndLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run after inflation. The replay button and the next panel ids must exist in the layout.
     */
    public void initEndView() {
        replayButton = findViewById(R.id.video_end_replay);
        nextLayout = findViewById(R.id.video_end_next_layout);
        nextCover = (SimpleDraweeView) findViewById(R.id.video_end_next_cover);
        nextTitle = (TextView) findViewById(R.id.video_end_next_title);
        messageText = (TextView) findViewById(R.id.video_end_message);
        replayButton.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void bindPlayer(VideoController controller, PlayerView playerView) {
        this.controller = controller;
        this.playerView = playerView;
    }

    public void setCurrentVideo(VideoResInfo videoInfo) {
        currentVideo = videoInfo;
    }

    /** Offers nextVideo when visible and there is one; otherwise only replay is offered. */
    public void updateNextVideo(boolean visible, VideoResInfo nextVideo) {
        // nextVideo is stored even when the panel is hidden, and a GONE panel receives no clicks.
        this.nextVideo = nextVideo;
        if (visible && nextVideo != null) {
            nextTitle.setText(nextVideo.title);
            ImageLoader.setImageUrl(nextCover, nextVideo.coverUrl);
            nextLayout.setVisibility(VISIBLE);
        } else {
            nextLayout.setVisibility(GONE);
        }
    }

    /** Resets what a previous showing left before the layout is shown again. */
    public void prepareShow() {
        showMessage(null);
    }

    /**
     * Null or empty text hides the message. Without a message view the call does nothing.
     */
    void showMessage(String message) {
        if (messageText == null) {
            return;
        }
        messageText.setText(message);
        messageText.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Before bindPlayer, every click is ignored.
        if (controller == null) {
            return;
        }
        if (v == replayButton) {
            controller.playFromStart();
        } else if (v == nextLayout && nextVideo != null) {
            controller.requestNext();
        }
    }
}
