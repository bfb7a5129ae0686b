/*
 * Shows a just-captured screenshot or recorded clip so it can be shared, with the payload read
 * from the fragment arguments that newInstance stores. onCreateView binds the views in initViews
 * and then fills them in initContent. In image mode initContent decodes the file into shareImage;
 * in video mode it creates a PlayerViewProxy on shareVideo and loops the clip through the
 * handler's MSG_REPLAY message. The player is paused and resumed with the fragment and stopped in
 * onDestroy. Closing the screen, a player error, or a ShareCallback result each end the host
 * activity through finishActivity.
 */
package com.dalvavex.video.share.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragment;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.NoOpPlayerCallback;
import com.dalvavex.video.player.PlayerViewProxy;
import com.dalvavex.video.share.ShareCallback;
import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * One instance is the click listener for the close icon and all five share icons, and it also
 * receives ShareCallback results.
 */
public class PlayerViewShareFragment extends BaseFragment implements View.OnClickListener, ShareCallback {

    // restarts the video from the beginning once playback completes
    private static final int MSG_REPLAY = 0;

    private ImageView shareImage;
    private QHVCTextureView shareVideo;
    private ImageView closeImage;
    private ImageView pengyouquanImage;
    private ImageView weixinImage;
    private ImageView weiboImage;
    private ImageView qqImage;
    private ImageView qqZoneImage;
    private TextView shareText;

    private RelativeLayout shareLayout;

    private LinearLayout shareContainer;

    /**
     * Set only in image mode, from decoding filePath.
     */
    private Bitmap bitmap;

    /**
     * Stays null until startPlayer runs, which happens only in video mode; the null checks in
     * onResume, onPause, stopPlayer and the handler rely on this.
     */
    private PlayerViewProxy player;

    private VideoResInfo videoInfo;

    /**
     * Passed only as the last field of the video-cancel stat event.
     */
    private String ext;

    private String filePath;

    private boolean isVideo;

    /**
     * The inverse of the isShareFileLandscape argument, so a missing argument leaves this false.
     */
    private boolean landscape;

    public static PlayerViewShareFragment newInstance(Bundle bundle) {
        PlayerViewShareFragment fragment = new PlayerViewShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_playerview_share_layout, container, false);
        // initViews must run first, because initContent writes to the views it binds.
        initViews(parent);
        initContent();
        return parent;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View parent) {
        shareLayout = parent.findViewById(R.id.share_layout);

        shareImage = parent.findViewById(R.id.share_image);
        shareVideo = parent.findViewById(R.id.share_video);

        closeImage = parent.findViewById(R.id.close_image);
        closeImage.setOnClickListener(this);
        pengyouquanImage = parent.findViewById(R.id.share_pengyouquan_image);
        pengyouquanImage.setOnClickListener(this);
        weixinImage = parent.findViewById(R.id.share_weixin_image);
        weixinImage.setOnClickListener(this);
        weiboImage = parent.findViewById(R.id.share_weibo_image);
        weiboImage.setOnClickListener(this);
        qqImage = parent.findViewById(R.id.share_qq_image);
        qqImage.setOnClickListener(this);
        qqZoneImage = parent.findViewById(R.id.share_qq_zone_image);
        qqZoneImage.setOnClickListener(this);

        shareText = parent.findViewById(R.id.share_text);

        shareContainer = parent.findViewById(R.id.share_container);
    }

    /**
     * Swaps the share panel's width and height, so 300x500 becomes 500x300; this only happens when
     * landscape is true.
     */
    private void rotateLayout() {
        if (landscape) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
            int tmp = layoutParams.width;
            layoutParams.width = layoutParams.height;
            layoutParams.height = tmp;
            shareLayout.setLayoutParams(layoutParams);
        }
    }

    private void initContent() {

        if (getArguments() != null) {
            videoInfo = (VideoResInfo)getArguments().getParcelable("videoResInfo");
            ext = getArguments().getString("ext");
            filePath = getArguments().getString("filepath");
            isVideo = getArguments().getBoolean("isVideo", false);
            // isShareFileLandscape true (the default) gives landscape false, and false gives true.
            landscape = !getArguments().getBoolean("isShareFileLandscape", true);
        }

        // Without a VideoResInfo the activity is finished before any view is touched; if no
        // activity is attached, setup carries on.
        if (videoInfo == null && getActivity() != null) {
            getActivity().finish();
            return;
        }

        rotateLayout();

        // Video mode hides the still image and the share icon row; landscape true picks the
        // portrait caption and false picks the landscape one.
        if (isVideo) {
            shareImage.setVisibility(View.GONE);
            shareContainer.setVisibility(View.GONE);
            if (landscape) {
                shareText.setText(getResources().getString(R.string.palyerview_share_video_desc_portrait));
            } else {
                shareText.setText(getResources().getString(R.string.palyerview_share_video_desc_landscape));
            }
            startPlayer();
        } else {
            // A file that cannot be decoded gives null here, and the screen is closed.
            bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                shareImage.setImageBitmap(bitmap);
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image shares never create a player, so they skip this.
        if (shareVideo != null && isVideo && player != null) {
            player.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shareVideo != null && isVideo && player != null) {
            player.pause();
        }
    }

    private void startPlayer() {
        shareVideo.setVisibility(View.VISIBLE);
        // The proxy is bound to the texture view found in initViews, so this must run after
        // initViews.
        player = new PlayerViewProxy(getActivity(), shareVideo);
        preparePlayer();
    }

    private void preparePlayer() {
        // Starts from position 0; any error closes the screen, and completion asks the handler to
        // rewind.
        player.start(filePath, 0);
        player.setListener(new NoOpPlayerCallback() {
            @Override
            public void onError(int errno, long errors) {
                finishActivity();
            }

            @Override
            public void onCompletion() {
                // Rewinding goes through a message so that onDestroy can drop a pending rewind
                // before the player is stopped.
                handler.sendEmptyMessage(MSG_REPLAY);
            }
        });
    }

    private void stopPlayer() {
        if (shareVideo != null && isVideo && player != null) {
            player.stopPlay();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The cancel event differs by mode, and only the video event carries the videoId and ext.
        if (viewId == R.id.close_image) {
            if (isVideo) {
                StatHelper.reportActionExtVideoEvent(getContext(), "scream_record", "record_cancel", "full", "", videoInfo.videoId, ext);
            } else {
                StatHelper.reportActionLabelEvent(getContext(), "scream_shot", "shot_cancel", "full");
            }
            finishActivity();
        } else if (viewId == R.id.share_pengyouquan_image) {
        } else if (viewId == R.id.share_weixin_image) {
        } else if (viewId == R.id.share_weibo_image) {
        } else if (viewId == R.id.share_qq_image) {
        } else if (viewId == R.id.share_qq_zone_image) {
        }
    }

    /**
     * Built at field initialization, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REPLAY) {
                if (shareVideo != null && isVideo && player != null) {
                    player.seekTo(0);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending MSG_REPLAY messages are removed before the player stops, so no seekTo reaches a
        // stopped player.
        handler.removeCallbacksAndMessages(null);
        stopPlayer();
    }

    private void finishActivity() {
        // The isFinishing check makes a second trigger, such as an error after a share result, a
        // no-op.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    // share callback (cancel; ShareCallback.onStart is met by Fragment.onStart, and this fragment registers itself nowhere)
    public void onCancel() {
        // Uses the application context, so the toast works even after the fragment detaches.
        ToastUtil.show(AppContextHolder.getContext(),
                AppContextHolder.getContext().getString(R.string.share_cancel),
                Toast.LENGTH_SHORT);
        finishActivity();
    }

    @Override
    public void onSuccess() {
        finishActivity();
    }

    @Override
    public void onFailure() {
        finishActivity();
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }
}
