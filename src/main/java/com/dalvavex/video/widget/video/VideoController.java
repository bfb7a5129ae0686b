/*
 * Drives playback of one VideoResInfo at a time by wrapping an ijk PlayerView with a portrait
 * control layer and a full-screen control layer. A host first calls bind, then starts play with
 * playFromStart, playFromHistory or playWithPosition. Those calls may show a pre-roll ad first,
 * then resolve the play URL through VideoUrlLoader, rotate to portrait if needed and pass the URL
 * to the player. Player events come back through the listener that bindPlayListener installs, and
 * go on to the host's PlayCallback, to stat reporting and to the end-of-play overlays. The static
 * currentInstance and lastVideoId are shared by every controller in the process, and the share,
 * more and dislike menus are built here from click listeners.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.config.CloudConfig;
import com.dalvavex.net.NetworkStatus;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.PlayerActivity;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.CustomRequest;
import com.dalvavex.video.cache.MaxValueCache;
import com.dalvavex.video.datamanager.DislikeReasonArray;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.income.AdLoaderManager;
import com.dalvavex.video.income.view.premovie.PreMovieAdListener;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.prefetch2.AutoPlaySettings;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.sdk.listener.VideoPlayListener;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.thirdpart.widget.DelegatingClickListener;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.bean.VideoUrlLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import tv.danmaku.ijk.media.FullEmbedView;
import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.support.ScreenHelper;

/**
 * The control layers are looked up only in onFinishInflate, so the controller must be inflated
 * from a layout holding adapter_video_container and adapter_player_control before bind or any play
 * method runs.
 */
public class VideoController extends RelativeLayout {
    private static final String TAG = "VideoController";

    // 实际播放控件和控制器
    private PlayerView player;
    /**
     * Portrait layer found in this view's own layout; most UI calls below pick it or fullCtrlLayer
     * according to player.isPortrait().
     */
    private VideoCtrlLayer portraitCtrlLayer;
    /**
     * Full-screen layer, either borrowed from a hosting PlayerActivity or inflated privately in
     * initViews; startPlayback hands it to the player through setFullCtrlView.
     */
    private VideoCtrlLayer fullCtrlLayer;

    // 播放的视频信息
    private VideoResInfo videoResInfo;

    /**
     * Host callback; it may be null, and every use below checks for null first, so a controller
     * without a callback still plays but skips the next-item and busy checks.
     */
    private PlayCallback callback;

    // UI 风格
    private int uiStyle;

    // 入口
    private int playFrom;
    /**
     * Every play entry point clears this flag; when it is true, onReport replaces the reported ext
     * with "preview".
     */
    boolean previewMode;

    // 记录起点播放位置
    private int seekPosition;

    // 记录 playWithPosition 传入的位置，位置为 0 时为 -1
    private int pendingSeek = -1;

    /**
     * Set by pausePlayback and cleared by startPlaying; while it is true, startPlayback returns at
     * once, so a delayed start or a late URL fetch cannot restart a paused controller.
     */
    private boolean released;
    /**
     * Container that startPlayback attaches to the player, and whose width and height it passes to
     * setPlayerWH.
     */
    private ViewGroup playerContainer;

    // 状态
    private boolean forceFullFlag;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view;
     * onDestroyView clears all of its pending posts.
     */
    private final Handler handler = new Handler();
    /**
     * Static, so it is shared by all controllers; startPlayback resets PlayerView.PLAY_RATE only
     * when the new video id differs from this one.
     */
    private static String lastVideoId;

    /**
     * Set on the player by startPlayback; it relays lifecycle events to the play listener held by
     * VideoHelper.
     */
    private PlayerView.PlayControlListener playControlListener
            = new PlayerView.PlayControlListener() {
        // Read once when the controller is constructed, so a later change to what
        // VideoHelper.get().getPlayListener() returns does not reach this instance.
        private VideoPlayListener playListener = VideoHelper.get().getPlayListener();

        @Override
        public void OnStart(String videoId) {
            // Every callback in this listener follows the same pattern: nothing happens without a
            // play listener, and the postfix passed on is videoResInfo.postfix, or "" when there
            // is no info or the postfix is empty.
            if (playListener != null) {
                String postfix = "";
                if (videoResInfo != null && !TextUtils.isEmpty(videoResInfo.postfix)) {
                    postfix = videoResInfo.postfix;
                }
                playListener.OnStart(getContext(), videoId, postfix);
            }
        }

        @Override
        public void OnPause(String videoId) {
            if (playListener != null) {
                String postfix = "";
                if (videoResInfo != null && !TextUtils.isEmpty(videoResInfo.postfix)) {
                    postfix = videoResInfo.postfix;
                }
                playListener.OnPause(getContext(), videoId, postfix);
            }
        }

        @Override
        public void OnResume(String videoId) {
            if (playListener != null) {
                String postfix = "";
                if (videoResInfo != null && !TextUtils.isEmpty(videoResInfo.postfix)) {
                    postfix = videoResInfo.postfix;
                }
                playListener.OnResume(getContext(), videoId, postfix);
            }
        }

        @Override
        public void OnPlayFinish(String videoId) {
            if (playListener != null) {
                String postfix = "";
                if (videoResInfo != null && !TextUtils.isEmpty(videoResInfo.postfix)) {
                    postfix = videoResInfo.postfix;
                }
                playListener.OnPlayFinish(getContext(), videoId, postfix);
            }
        }

        @Override
        public void OnPlayExit(String videoId) {
            if (playListener != null) {
                String postfix = "";
                if (videoResInfo != null && !TextUtils.isEmpty(videoResInfo.postfix)) {
                    postfix = videoResInfo.postfix;
                }
                playListener.OnPlayExit(getContext(), videoId, postfix);
            }
        }

        @Override
        public void OnFullScreen(String videoId, boolean isFullscreen) {
            if (playListener != null) {
                String postfix = "";
                if (videoResInfo != null && !TextUtils.isEmpty(videoResInfo.postfix)) {
                    postfix = videoResInfo.postfix;
                }
                playListener.OnFullScreen(getContext(), videoId, isFullscreen, postfix);
            }
        }
    };

    public VideoController(Context context) {
        this(context, null);
    }

    public VideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No view lookup happens here; initViews runs from onFinishInflate, so a controller built in
     * code keeps null control layers.
     */
    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so this is the earliest point where
        // findViewById can resolve them.
        initViews();
    }

    private void initViews() {
        playerContainer = (ViewGroup) findViewById(R.id.adapter_video_container);
        portraitCtrlLayer = (VideoCtrlLayer) findViewById(R.id.adapter_player_control);
        Logger2.debug(TAG, "controller = " + portraitCtrlLayer);

        Context context = getContext();
        // Inside PlayerActivity the activity's own control layer serves as the full-screen layer,
        // so both share one instance.
        if (context instanceof PlayerActivity) {
            PlayerActivity act = (PlayerActivity) context;
            fullCtrlLayer = act.getControlLayer();
        } else if (fullCtrlLayer == null) {
            fullCtrlLayer = (VideoFullCtrlLayer) LayoutInflater.from(getContext()).
                    inflate(R.layout.video_controller_full_imp_layout, null, false);
        }
    }

    public void setPlayer(PlayerView player) {
        this.player = player;
    }

    public PlayerView getPlayer() {
        return player;
    }

    /**
     * Pushes the info to both layers; the portrait layer also gets forceFullFlag, so
     * setForceFullFlag has to be called before this for the flag to take effect.
     */
    public void setVideoResInfo(VideoResInfo viewInfo) {
        videoResInfo = viewInfo;
        if(portraitCtrlLayer != null) {
            portraitCtrlLayer.setVideoInfo(viewInfo, forceFullFlag);
        }
        if (fullCtrlLayer != null) {
            fullCtrlLayer.setCurrentVideo(viewInfo);
        }
    }

    public VideoResInfo getVideoResInfo() {
        return videoResInfo;
    }

    /**
     * Both control layers are used without null checks, so this requires inflation to have
     * finished; it sets up the state that every play method later reads.
     */
    public void bind(int playForm, VideoResInfo info, PlayerView player, PlayCallback callback) {
        playFrom = playForm;
        videoResInfo = info;
        this.player = player;

        if (callback != null) {
            setCallBack(callback);
        }
        // Uses the current uiStyle, so setUiStyle must be called before bind for the player to get
        // the right style.
        this.player.setStyle(uiStyle);

        // The layers are bound before setVideoResInfo so that they already know this controller
        // and player when the info arrives.
        portraitCtrlLayer.bindController(this, player);
        fullCtrlLayer.bindController(this, player);
        setVideoResInfo(info);

        // The wap URL comes from the info, falling back to one built from the videoId; a null info
        // gives "".
        setWapUrl(loadAdInfo(info));

        String videoId = "";
        if (info != null) {
            videoId = info.videoId;
        }
        setVideoId(videoId);
    }

    /**
     * 获取 wap 地址，为空时使用详情页地址
     */
    private String loadAdInfo(VideoResInfo img) {
        String wapUrl = "";
        // A null info yields "" instead of a built URL; getWapUrl in the play listener depends on
        // this to avoid a null.
        if (img == null) {
            return wapUrl;
        }
        wapUrl = img.wapUrl;
        if (TextUtils.isEmpty(wapUrl)) {
            wapUrl = VideoResInfo.buildWapUrl(img.videoId);
        }
        return wapUrl;
    }

    public void setVideoId(String videoId) {
    }

    public void setWapUrl(String wapUrl) {
    }

    /**
     * 设置播放回调，为 null 时同时清除播放器的播放监听
     *
     * @param callback The callback that will be run
     */
    public void setCallBack(PlayCallback callback) {
        // Passing null dereferences player, so clearing the callback requires setPlayer or bind to
        // have run first; a non-null callback leaves the player's listener untouched.
        this.callback = callback;
        if (this.callback == null) {
            player.setOnPlayListener(null);
        }
    }

    public void setPrePlayEnabled(boolean enable) {
        player.enablePrePlay(enable);
    }

    public void setNextPlayEnabled(boolean enable) {
        player.enableNextPlay(enable);
    }

    public void setWatchLaterEnabled(boolean enable) {
        player.enableWatchLater(enable);
    }

    public void setTitle(String title) {
    }

    public void setForceFullFlag(boolean forceFullFlag) {
        this.forceFullFlag = forceFullFlag;
    }

    /**
     * Read by bind, handleError, playAfterOrientation, isFullMode and the stat labels, so changing
     * it after bind affects later decisions but not the player's style set in bind.
     */
    public void setUiStyle(int uiStyle) {
        this.uiStyle = uiStyle;
    }

    public int getUiStyle() {
        return this.uiStyle;
    }

    /**
     * Starts at position 0 and never shows a pre-roll ad, unlike playFromHistory and
     * playWithPosition.
     */
    public void playFromStart() {
        previewMode = false;

        startPlaying(videoResInfo, 0);
    }

    /**
     * Returns true when a pre-roll ad was shown; playback then resumes from the ad listener in
     * showPreAd instead of from the caller. Once an info has isAdShown set, this always returns
     * false for it.
     */
    private boolean playIncomeAd() {
        if (this.videoResInfo.isAdShown) {
            return false;
        }

        IncomeLoader loader = AdLoaderManager.getBeforePlayLoader();
        if (loader != null) {
            // When the loader has no item the method returns false and the caller plays right
            // away.
            IncomeData item = loader.getAdItem(true);
            if (item != null) {
                showPreAd(item);
                // true .. ad exists, otherwise false
                return true;
            }
        }
        return false;
    }

    /**
     * 从记录的位置播放
     */
    public void playFromHistory() {
        // Only this entry point claims the static foreground slot, so other play methods do not
        // stop a controller that is already playing.
        claimForeground();
        // Saved position for this videoId; a negative value, for example when no position is
        // stored, is clamped to 0 so playback starts from the beginning.
        int pos = PlayerView.getPosition(videoResInfo.videoId);
        if (pos < 0) {
            pos = 0;
        }
        previewMode = false;
        seekPosition = pos;

        // seekPosition is stored before the ad check because the ad's skip and finish handlers
        // call playAtSeek, which reads it.
        if (playIncomeAd()) {
            return;
        }

        playAtSeek();
    }

    /**
     * Resumes at the stored seekPosition; it is the continuation used after a pre-roll ad is
     * skipped or finished.
     */
    private void playAtSeek() {
        startPlaying(videoResInfo, seekPosition);
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.onBack();
        }
    }

    /**
     * pendingSeek keeps non-zero positions and stores -1 for 0. For example,
     * playWithPosition(15000) leaves pendingSeek at 15000, so onPrepared skips the play-count
     * update until a later call with 0 resets it to -1.
     */
    public void playWithPosition(int position) {
        pendingSeek = position;
        if (position == 0) {
            pendingSeek = -1;
        }
        previewMode = false;
        seekPosition = position;

        if (playIncomeAd()) {
            return;
        }

        startPlaying(videoResInfo, position);
    }

    /**
     * Marks the controller as released before tearing down, so any queued or asynchronous
     * startPlayback becomes a no-op until a play method runs again.
     */
    public void pausePlayback() {
        released = true;
        onDestroyView();
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.pause();
        }
        onPausePlayback();
    }

    /**
     * Static slot for the controller that last called claimForeground; onDetachedFromWindow clears
     * it so a detached view is not held.
     */
    public static VideoController currentInstance;

    /**
     * 进入本播放器时停止其他播放器
     */
    private void claimForeground() {
        // When another controller holds the slot, its idle view is hidden, then this controller's
        // own player is stopped and reset before taking over.
        if (currentInstance != null && currentInstance != this) {
            currentInstance.hideIdleCtrl();
            currentInstance = null;
            player.stopPlayVideo();
            player.resetController(0, true);
        }
        currentInstance = this;
    }

    /**
     * 开始播放, 分为直接播放和需要先获取视频播放地址再播放
     */
    private void startPlaying(VideoResInfo info, int position) {
        // A null info does nothing; otherwise this is the common path for every play method.
        if (info == null) {
            return;
        }
        // The id is set before any fetch so that the cached-fetch callback below can tell whether
        // the player has since moved to another video.
        player.setVideoId(info.videoId);

        // Clearing released here re-enables startPlayback after an earlier pausePlayback.
        released = false;
        showIdleCtrl();
        if (callback != null) {
            callback.onPlayChanged(playFrom);
        }

        // When the info already has a URL, playback starts at once and the fetch only refreshes
        // it; if the refreshed info reports index 200000, play is stopped and the offline tip is
        // shown.
        if (!TextUtils.isEmpty(info.getUrl())) {
            playAfterOrientation(info, position);
            VideoUrlLoader.fetchPlayUrl(getContext(), info, new Runnable() {
                @Override
                public void run() {
                    if (info.index == 200000) {
                        stopAndReset();
                        showOfflineTip(info);
                    }
                }
            });
            return;
        }

        // Without a URL, playback waits for the cached fetch and then branches on the result:
        // index 200000 stops and shows the offline tip, a non-empty URL plays, and anything else
        // goes to handleError with the index.
        VideoUrlLoader.fetchPlayUrlCached(getContext(), info, new Runnable() {
            @Override
            public void run() {
                // Drops the result when the player's video id no longer matches, for example when
                // the user switched videos before the fetch returned.
                if (info.videoId != null && info.videoId.equals(player.getVideoId())) {
                    if (info.index == 200000) {
                        stopAndReset();
                        showOfflineTip(info);
                    } else if (!TextUtils.isEmpty(info.getUrl())) {
                        playAfterOrientation(info, position);
                    } else {
                        handleError(info.index);
                    }
                }
            }
        });
    }

    /**
     * Stops and resets the player, then hides the idle view of whichever layer matches the current
     * orientation.
     */
    private void stopAndReset() {
        player.stopPlayVideo();
        player.resetController(0, true);
        if (!player.isPortrait()) {
            fullCtrlLayer.hideIdleView();
        } else {
            portraitCtrlLayer.hideIdleView();
        }
    }

    /**
     * Shows a long toast and reports the info through the callback's onAdFailed.
     */
    private void showOfflineTip(VideoResInfo info) {
        if (info == null) {
            return;
        }
        ToastUtil.showLong(getContext(), R.string.text_error_offline_tips);
        if (callback != null) {
            callback.onAdFailed(info);
        }
    }

    /**
     * The layer is chosen by player orientation, so player must be set; the same rule holds for
     * hideIdleCtrl, showLoadingCtrl and isControlVisible.
     */
    public void showIdleCtrl() {
        if (player.isPortrait()) {
            portraitCtrlLayer.showIdleView();
        } else {
            fullCtrlLayer.showIdleView();
        }
    }

    public void hideIdleCtrl() {
        if (player.isPortrait()) {
            portraitCtrlLayer.hideIdleView();
        } else {
            fullCtrlLayer.hideIdleView();
        }
    }

    public void showLoadingCtrl() {
        if (player.isPortrait()) {
            portraitCtrlLayer.showLoading();
        } else {
            fullCtrlLayer.showLoading();
        }
    }

    /**
     * Any non-zero value, such as View.INVISIBLE or View.GONE, hides the portrait controls; 0
     * (View.VISIBLE) changes nothing.
     */
    public void updateControlsVisibility(int visibility) {
        if (visibility != 0 && portraitCtrlLayer != null) {
            portraitCtrlLayer.hideControls();
        }
    }

    /**
     * Besides toggling the portrait controls, this writes the global AutoPlaySettings flag, so
     * hiding them also turns autoplay off for every other reader of that setting.
     */
    public void setMoreVisible(boolean completed) {
        if (portraitCtrlLayer == null) {
            return;
        }
        if (completed) {
            portraitCtrlLayer.showControls();
        } else {
            portraitCtrlLayer.hideControls();
        }
        AutoPlaySettings.setAutoPlayEnabled(completed);
    }

    /**
     * Asks the callback for the next item with no ready callback, so only a synchronously returned
     * item reaches the end layer; without a callback the end layer gets null.
     */
    public void showCompletion() {
        if (player.isPortrait()) {
            portraitCtrlLayer.updateEndLayers(canShowAd(), callback != null ? callback.loadNextInfo(null) : null);
            portraitCtrlLayer.showEnd(canShowAd(), null);
        } else {
            fullCtrlLayer.updateEndLayers(canShowAd(), callback != null ? callback.loadNextInfo(null) : null);
            fullCtrlLayer.showEnd(canShowAd(), null);
        }
    }

    private void showError(String errorMsg) {
        if (player.isPortrait()) {
            portraitCtrlLayer.showEndMessage(errorMsg);
        } else {
            fullCtrlLayer.showEndMessage(errorMsg);
        }
    }

    public boolean isControlVisible() {
        if (player.isPortrait()) {
            return portraitCtrlLayer.isControlVisible();
        }
        return fullCtrlLayer.isControlVisible();
    }

    /**
     * With UI_STYLE_NORMAL every error only hides the idle view and shows a short network toast;
     * the other styles show an end screen or message.
     */
    private void handleError(int retCode) {
        if (uiStyle == PlayerView.UI_STYLE_NORMAL) {
            hideIdleCtrl();
            ToastUtil.showShort(getContext(), R.string.network_failed);
            return;
        }

        // For code 200000 the end screen carries the offline text and the next item; loadNextInfo
        // may return the item at once or deliver it later through the InfoReadyCallback, and both
        // paths update the end layer.
        if (retCode == 200000) {
            final String offlineTip = getContext().getString(R.string.text_error_offline);
            if (!player.isPortrait()) {
                VideoResInfo info = null;
                if (callback != null) {
                    info = callback.loadNextInfo(new InfoReadyCallback() {
                        @Override
                        public void onInfoReady(VideoResInfo next) {
                            fullCtrlLayer.updateEndLayers(canShowAd(), next);
                            fullCtrlLayer.showEnd(canShowAd(), offlineTip);
                        }
                    });
                }
                // A null return means only the asynchronous callback, if it fires, fills the end
                // screen.
                if (info != null) {
                    fullCtrlLayer.updateEndLayers(canShowAd(), info);
                    fullCtrlLayer.showEnd(canShowAd(), offlineTip);
                }
            } else {
                VideoResInfo info = null;
                if (callback != null) {
                    info = callback.loadNextInfo(new InfoReadyCallback() {
                        @Override
                        public void onInfoReady(VideoResInfo next) {
                            portraitCtrlLayer.updateEndLayers(canShowAd(), next);
                            portraitCtrlLayer.showEnd(canShowAd(), offlineTip);
                        }
                    });
                }
                if (info != null) {
                    portraitCtrlLayer.updateEndLayers(canShowAd(), info);
                    portraitCtrlLayer.showEnd(canShowAd(), offlineTip);
                }
            }
            // 上报log
            StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_error",
                    videoResInfo.videoId, "videolost");

        } else {
            // Any other code shows a message picked by connectivity: the network-failed text when
            // no network is available, otherwise the loading-timeout text.
            String msg = !NetworkStatus.isNetworkAvailable(true) ?
                    getContext().getString(R.string.network_failed) :
                    getContext().getString(R.string.text_loading_timeout);
            showError(msg);
        }
    }

    /**
     * In UI_STYLE_NORMAL, when getScreenOrientation reports 0, portrait is requested first and
     * playback starts 500 ms later; other styles, or any other orientation, start at once.
     */
    private void playAfterOrientation(final VideoResInfo info, final int position) {
        Logger2.debug(TAG, "onPlayerClick getVideoUrl = " + info.hashCode() + info.getUrl());
        if (uiStyle == PlayerView.UI_STYLE_NORMAL) {
            // The cast requires the context to be an Activity when the style is UI_STYLE_NORMAL.
            int orig = ScreenHelper.getScreenOrientation((Activity) getContext());
            // 当前是横屏，首先设置竖屏，后延时播放
            if (orig == 0) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The delayed start goes through handler, so onDestroyView cancels it;
                // startPlayback also returns early if pausePlayback has run in the meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayback(info, position);
                    }
                }, 500);
                return;
            }
        }

        startPlayback(info, position);
    }

    /**
     * Milliseconds of forward playback counted by onProgress since the last resetAdState; it
     * decides when an after-play ad is loaded and whether one may be shown.
     */
    private int playedMillis;
    /**
     * Highest progress seen so far; only progress beyond it is added to playedMillis.
     */
    private int lastProgress;
    private boolean adEnabled = true;
    /**
     * After 4000 ms of forward playback tryLoadAd starts loading one after-play ad; pickAd needs
     * 10000 ms before it will show one. A 7-second watch therefore loads an ad but never shows it.
     */
    private int adTriggerMs = 4000;
    private int adFullMs = 10000;
    /**
     * Set when a load starts and cleared only by resetAdState, so at most one load request is made
     * between resets.
     */
    private AtomicBoolean adLoading = new AtomicBoolean(false);

    /**
     * Only forward movement counts. For example, progress 1000 then 3000 adds 2000; seeking back
     * to 500 adds nothing and keeps lastProgress at 3000, so counting resumes only once playback
     * passes 3000 again.
     */
    private void onProgress(int progress) {
        if (!adEnabled) {
            return;
        }
        if (progress > lastProgress) {
            playedMillis += progress - lastProgress;
            lastProgress = progress;
            tryLoadAd();
        }
    }

    /**
     * A load starts only when playedMillis has reached adTriggerMs, canShowAd() is false and an
     * after-play loader exists.
     */
    private void tryLoadAd() {
        if (adLoading.get()) {
            return;
        }
        if (playedMillis >= adTriggerMs && !canShowAd()) {
            IncomeLoader loader = AdLoaderManager.getAfterPlayLoader();
            if (loader != null) {
                adLoading.set(true);
                loader.loadAds(1);
            }
        }
    }

    /**
     * Returns an after-play ad only when ads are enabled, at least adFullMs has been played, the
     * player is portrait and canShowAd() is false; otherwise null, and onPlayComplete shows the
     * normal portrait end screen.
     */
    private IncomeData pickAd() {
        boolean eligible = adEnabled && playedMillis >= adFullMs
                && player.isPortrait() && !canShowAd();
        if (!eligible) {
            return null;
        }
        IncomeLoader loader = AdLoaderManager.getAfterPlayLoader();
        if (loader != null) {
            return loader.getAdItem(false);
        }
        return null;
    }

    /**
     * Shows an after-play ad on the portrait layer; each way out resets the ad counters, then skip
     * and finish show the end screen, close exits and replay restarts from 0.
     */
    private void showAdOverlay(View parent, IncomeData ad) {
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.setVisibility(View.VISIBLE);
            boolean isLand = isFullMode();
            portraitCtrlLayer.showPreMovie(ad, new PreMovieAdListener() {
                @Override
                public void onSkip() {
                    resetAdState();
                    showPortraitOverlay(parent);
                }

                @Override
                public void onClose() {
                    resetAdState();
                    exitOnBack();
                }

                @Override
                public void onFinish() {
                    resetAdState();
                    showPortraitOverlay(parent);
                }

                @Override
                public void onReplay() {
                    resetAdState();
                    playFromStart();
                }
            }, isLand, true);
        }
    }

    /**
     * Pre-roll ad: skip and finish both continue at seekPosition, but only finish sets isAdShown,
     * so a skipped ad can appear again on the next play of the same info; replay does nothing.
     */
    private void showPreAd(IncomeData ad) {
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.setVisibility(View.VISIBLE);
            boolean isLand = isFullMode();
            portraitCtrlLayer.showPreMovie(ad, new PreMovieAdListener() {
                @Override
                public void onSkip() {
                    playAtSeek();
                }

                @Override
                public void onClose() {
                    exitOnBack();
                }

                @Override
                public void onFinish() {
                    videoResInfo.isAdShown = true;
                    playAtSeek();
                }

                @Override
                public void onReplay() {
                }
            }, isLand, false);
        }
    }

    /**
     * Clears the loading flag and both progress counters, so the next after-play ad needs a fresh
     * adTriggerMs of forward playback.
     */
    private void resetAdState() {
        adLoading.set(false);
        playedMillis = 0;
        lastProgress = 0;
    }

    /**
     * Lets the player consume the back press first, for example to leave full screen; only when it
     * does not is the hosting Activity finished.
     */
    protected void exitOnBack() {
        if (!player.onBackPressed()) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * These four styles count as full mode, and the result is passed as the landscape flag to
     * showPreMovie.
     */
    private boolean isFullMode() {
        return uiStyle == PlayerView.UI_STYLE_NORMAL
                || uiStyle == PlayerView.UI_STYLE_PGC_DETAIL
                || uiStyle == PlayerView.UI_STYLE_UGC_DETAIL
                || uiStyle == PlayerView.UI_STYLE_MY_PRODUCT;
    }

    /**
     * Releases the static foreground slot if this instance holds it, then hides the controls and
     * drops pending handler posts through onDestroyView.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        onDestroyView();
        super.onDetachedFromWindow();
    }

    /**
     *
     * @param info
     * @param position -1 代表不设置位置
     */
    private void startPlayback(VideoResInfo info, int position) {
        // Pausing between startPlaying and this call, or during the 500 ms rotation delay, leaves
        // it a no-op.
        if (released) {
            return;
        }

        Logger2.debug(TAG, "playImp getVideoUrl = " + info.hashCode() + info.getUrl());
        // An empty URL quietly aborts, so the PlayCallback's onPlayInfo is only called for
        // playable info.
        if (TextUtils.isEmpty(info.getUrl())) {
            return;
        }
        if (callback != null) {
            callback.onPlayInfo(info, playFrom);
        }

        player.setCoverUrl(videoResInfo == null ? "" : videoResInfo.coverUrl);
        player.setFullCtrlView(fullCtrlLayer);

        player.setPlayerContainer(playerContainer);
        // In landscape the player's full embed view is shown and attached when one exists;
        // otherwise portrait is requested and the normal container is attached.
        if (!player.isPortrait()) {
            FullEmbedView fullView = player.getFullEmbedView();
            if (fullView != null) {
                fullView.setVisibility(View.VISIBLE);
                player.addView(fullView);
            } else {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.addView(playerContainer);
            }
        } else {
            player.addView(playerContainer);
        }
        // The container's size is read at this moment, so a container not yet laid out passes 0 by
        // 0.
        player.setPlayerWH(playerContainer.getWidth(), playerContainer.getHeight());
        player.setTitle(info.title);
        player.setCtrlListener(playControlListener);

        // 设置refer和ext字段
        String channelId = info.pageTitle;
        String ext = "";
        // ext becomes "timeline_" plus the list position, so playPosition 3 gives "timeline_3"; a
        // negative position leaves ext as "".
        int pos = info.playPosition;
        if (pos >= 0) {
            ext += "timeline_" + pos;
        }
        player.setRefer(channelId, ext);

        bindPlayListener();

        player.setCoverUrl(videoResInfo.coverUrl);
        player.setVideoUrlId(videoResInfo.getCacheKey());
        player.setDefaultDurationStr(videoResInfo.duration);

        // The static play rate is kept when the same video is replayed and reset to 1.0 when any
        // controller starts a different video id.
        if (!TextUtils.equals(info.videoId, lastVideoId)) {
            PlayerView.PLAY_RATE = 1.0f;
        }
        lastVideoId = info.videoId;
        // -1 means play without a start position; any other value, including 0, is passed to the
        // player as the seek point.
        if (position != -1) {
            player.play(info.getUrl(), position, info.videoId);
        } else {
            player.play(info.getUrl(), info.videoId);
        }

        Logger2.debug(TAG, "controller = " + portraitCtrlLayer.hashCode());
        // Counted once per startPlayback that reaches the player.
        StatHelper.reportPageEvent(getContext(), "EV_play", StatHelper.getUserId(), StatHelper.getChannel());
    }

    public void setVisible(boolean visible) {
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaces any earlier listener on the player; this is where player events reach the host
     * callback, the stats helpers and the end-of-play logic.
     */
    private void bindPlayListener() {
        player.setOnPlayListener(new PlayerView.OnPlayListener() {
            @Override
            public void onPrepared() {
                // The play count is recorded only when no non-zero playWithPosition position is
                // pending.
                if (pendingSeek == -1) {
                    MaxValueCache.getInstance().addValue(videoResInfo.videoId, videoResInfo.playCount, 1);
                }
            }

            @Override
            public void onComplete(int status) {
                // Status -1 skips the completion callback and the completion event, but
                // onPlayComplete and the stat flush still run.
                if (status != -1) {
                    if (callback != null) {
                        callback.onComplete2();
                    }
                    StatHelper.reportPageEvent(getContext(), "EV_complete", StatHelper.getUserId(), StatHelper.getChannel());
                }
                onPlayComplete(status);
                VideoStatHelper.flushPlayStats(AppContextHolder.getContext());
            }

            @Override
            public void onError(int what, int failure_type_parse_url) {
                if (callback != null) {
                    callback.onError2(what, failure_type_parse_url);
                }
            }

            // Passes its five arguments in the same order to reportStat.
            @Override
            public void onStat(String videoId, long start, long end, long block_count, long block_time) {
                VideoController.this.reportStat(videoId, start, end, block_count, block_time);
            }

            @Override
            public void onQdasEvent(String action, String value, String category, String script, String refer) {
                StatHelper.reportVideoEventRefer(getContext(), action, value, category, script, refer);
            }

            @Override
            public void onQdasEvent(String action, String value, String category, String script) {
                // 加载时间不小于 30 min 或无请求时间时，上报 0
                if ("scream_loadtime".equals(action)) {
                    long now = System.currentTimeMillis();
                    long requestTime = VideoUrlLoader.popRequestTime(value);
                    if (requestTime > 0) {
                        // Example: a request stamped 2500 ms before now reports "2.5"; 1,800,000
                        // ms (30 minutes) or more falls through to the report of 0 below.
                        long time = now - requestTime;
                        if (time < 30 * 60 * 1000) {
                            StatHelper.reportVideoEventWithLabel(getContext(), action, value, category,
                                    String.valueOf(time / 1000f));
                            return;
                        }
                    }
                    StatHelper.reportVideoEventWithLabel(getContext(), action, value, category,
                            String.valueOf(0));
                } else {
                    StatHelper.reportVideoEventWithLabel(getContext(), action, value, category, script);
                }
            }

            @Override
            public void onReport(int type, String action, String value, String category, String script) {
                if (videoResInfo == null) {
                    return;
                }
                // Stats need exactly a refer and an ext; any other result skips the report.
                String[] refers = VideoStatHelper.buildReferAndExt(videoResInfo, type, true);
                if (refers == null || refers.length != 2) {
                    return;
                }
                // 预览模式
                if (previewMode) {
                    // Preview mode takes precedence over the type 6 override.
                    refers[1] = "preview";
                } else if (type == 6) {
                    refers[1] = "normal";
                }

                Logger2.debug(TAG, action + " video:" + videoResInfo.videoId
                        + ",refer:" + refers[0] + ",ext:" + refers[1]);
                VideoStatHelper.reportAction(type, action, value, category, script,
                        videoResInfo.playPosition, refers[0], refers[1]);
            }

            // Raised by the player when it returns to portrait; the argument is compared with the
            // idle view tag in showIdleOverlay.
            @Override
            public void onPortrait(Object ext) {
                showPortraitAd(ext);
            }

            @Override
            public void onPlay(int event) {
                if (callback != null) {
                    callback.onPlayStateChanged(event);
                }
            }

            @Override
            public void onMethodOverride(int type) {
                VideoController.this.onMenuAction(type);
            }

            @Override
            public void onWatchLater() {
                if (callback != null) {
                    callback.onWatchLaterClick();
                }
            }

            // 0 when no info is bound.
            @Override
            public long getVideoSize() {
                return videoResInfo == null ? 0 : videoResInfo.getSize();
            }

            @Override
            public void onBufferingStat(String videoId, long duration) {
                // UI_STYLE_PGC_DETAIL is labelled "detail"; every other style is labelled
                // "detail2".
                String label = uiStyle == PlayerView.UI_STYLE_PGC_DETAIL ? "detail" : "detail2";
                VideoStatHelper.recordBuffering(getContext(), videoId, duration, label);
            }

            @Override
            public void fullViewChanged(boolean isPortrait) {
            }

            @Override
            public void onDanmuSwitcherChange() {
            }

            @Override
            public void onInfo(int what, int extra) {
            }

            // Progress feeds both the host and the after-play ad counters through onProgress.
            @Override
            public void onProgressChange(int duration, int position) {
                if (callback != null) {
                    callback.onProgressChange(duration, position);
                }
                onProgress(position);
            }

            // Danmu is enabled unless the cloud config sets danmu_switcher to false; the default
            // is true.
            @Override
            public boolean danmuGlobalEnable() {
                boolean enable = CloudConfig.getBoolean("cloud_config_file",
                        "danmu_switcher", true);
                return enable;
            }

            // Recomputed from the current info on each call, with the same fallback as in bind.
            @Override
            public String getWapUrl() {
                return loadAdInfo(videoResInfo);
            }

            // Always reports the video as already added, whatever id is passed.
            @Override
            public boolean addedWatchLater(String videoId) {
                return true;
            }

            @Override
            public String getTitle() {
                return videoResInfo == null ? "" : videoResInfo.title;
            }

            // Exact float comparison: 1.8 is reported as "2", 3.8 as "4", and any other rate, such
            // as 1.25, as "1".
            @Override
            public void changePlayRate(float rate) {
                if (videoResInfo == null) {
                    return;
                }
                String label = "1";
                if (rate == 1.8f) {
                    label = "2";
                } else if (rate == 3.8f) {
                    label = "4";
                }
                StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_play",
                        videoResInfo.videoId, "fastplay", label);
            }

            @Override
            public void onStartCalled() {
                if (callback != null) {
                    callback.onPlayerStart();
                }
            }

            @Override
            public void onStopCalled() {
                if (callback != null) {
                    callback.onPlayerStop();
                }
            }

            @Override
            public void onResumeCalled() {
                if (callback != null) {
                    callback.onPlayerResume();
                }
            }

            @Override
            public void onPauseCalled() {
                if (callback != null) {
                    callback.onPlayerPause();
                }
            }
        });
    }

    /**
     * Menu codes from the player: 1 opens the share panel, 2 opens the more panel, 3 notifies the
     * host through onPlayRequest; other codes are ignored.
     */
    private void onMenuAction(int action) {
        switch(action) {
            case 1:
                showShareDialog();
                break;

            case 2:
                showMore();
                break;

            case 3:
                notifyInterrupt();
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing without bound info. While the panel is open, orientation changes are disabled;
     * dismissing it re-enables them through updateOrientation when the player is portrait.
     */
    public void showShareDialog() {
        if (videoResInfo == null) {
            return;
        }

        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (player != null && player.isPortrait()) {
                    player.updateOrientation();
                }
            }
        };
        SharePanel dialog = ShareDialogHelper.createShareView(getContext(), videoResInfo,
                "detail", ShareHelper.ShareType.SHARE_VIDEO, "clickshare",
                buildShareItems(), false);
        // resumeRunnable is handed to the dialog helper so that playback paused by recordPause can
        // be resumed when the dialog closes.
        ShareDialogHelper.showDialog(getContext(), resumeRunnable,
                "detail",
                listener,
                "clickshare", dialog, new ShareCallback() {
            @Override
            public void onStart() {
                StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_share2", videoResInfo.videoId,
                        "clickshare_cancel", "detail");
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }

        });
        StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_share2", videoResInfo.videoId,
                "clickshare", "detail");
        if (player != null) {
            player.disableOrientation();
        }
    }

    /**
     * True only when recordPause actually paused the player; resumeRunnable resumes at most once
     * per pause.
     */
    private boolean resumePending = false;

    // 弹窗关闭后，恢复 recordPause 时暂停的播放
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null && resumePending) {
                resumePending = false;
                player.resume();
            }
        }
    };

    /**
     * The result of pauseOperation is kept, so a player that was already paused is not resumed
     * later by resumeRunnable.
     */
    public void recordPause() {
        if (player != null) {
            boolean paused = player.pauseOperation();
            resumePending = paused;
        }
    }

    /**
     * Three items, in order: poster share, copy link and other apps; each runs its own action
     * before the delegated click.
     */
    private List<View.OnClickListener> buildShareItems() {
        List<View.OnClickListener> shareItems = new ArrayList<>();
        DelegatingClickListener shareToPoster = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                reportPosterShare("clickshare", "detail");
                super.onClick(v);
            }
        };
        shareItems.add(shareToPoster);

        DelegatingClickListener copyLink = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                copyLink("clickshare", "detail");
                super.onClick(v);
            }
        };
        shareItems.add(copyLink);

        DelegatingClickListener shareOther = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                shareOther("clickshare", "detail");
                super.onClick(v);
            }
        };
        shareItems.add(shareOther);
        return shareItems;
    }

    /**
     * The event is reported before navigation; any exception from opening the poster screen is
     * swallowed.
     */
    private void reportPosterShare(String action, String source) {
        StatHelper.reportVideoEventRefer(AppContextHolder.getContext(), "scream_share2", videoResInfo.videoId,
                "clickposter", source, action);
        try {
            VideoNavigator.openPosterShare(getContext(), videoResInfo, action, source);
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * The attempt is reported first, then share_suc after the clipboard write and toast, or
     * share_fail if anything in between throws.
     */
    private void copyLink(String action, String source) {
        StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share", source, action , videoResInfo.videoId, "copyurl");
        try {
            // The framework ClipboardManager's setText is used here to place the link on the
            // clipboard.
            ClipboardManager cb = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String shareUrl = buildCopyUrl(videoResInfo);
            cb.setText(shareUrl);
            ToastUtil.showShort(getContext(), AppContextHolder.getContext().getResources().getString(R.string.share_item_copy_success));
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_suc", source, action , videoResInfo.videoId, "copyurl");
        } catch (Exception ignore) {
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_fail", source, action , videoResInfo.videoId, "copyurl");
        }
    }

    /**
     * Opens the system chooser with an ACTION_SEND text intent carrying the share URL; reporting
     * follows the same attempt, success and failure pattern as copyLink.
     */
    private void shareOther(String action, String source) {
        StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share", source, action , videoResInfo.videoId, "other");
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareUrl = buildShareUrl(videoResInfo);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            getContext().startActivity(Intent.createChooser(sendIntent,
                    AppContextHolder.getContext().getResources().getString(R.string.share)));
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_suc", source, action , videoResInfo.videoId, "other");
        } catch (Exception ignore) {
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_fail", source, action , videoResInfo.videoId, "other");
        }
    }

    /**
     * Appends sign, clickfrom, to and wid to videoInfo.shareUrl; the copy variant uses "copyurl"
     * for both source fields, while buildShareUrl uses "more" and "other".
     */
    private String buildCopyUrl(VideoResInfo videoInfo) {
        String shareUrl = videoInfo.shareUrl;
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "sign", "jrsj");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "clickfrom", "copyurl");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "to", "copyurl");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "wid", DeviceInfo.getImei2(AppContextHolder.getContext()));
        return shareUrl;
    }

    private String buildShareUrl(VideoResInfo videoInfo) {
        String shareUrl = videoInfo.shareUrl;
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "sign", "jrsj");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "clickfrom", "more");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "to", "other");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "wid", DeviceInfo.getImei2(AppContextHolder.getContext()));
        return shareUrl;
    }

    /**
     * Reached from menu code 3.
     */
    private void notifyInterrupt() {
        if (callback != null) {
            callback.onPlayRequest();
        }
    }

    /**
     * The watch-later event is labelled "playing" in portrait and "fullplaying" otherwise.
     */
    private void watchLater() {
        if (callback != null) {
            callback.onWatchLaterClick();
        }

        String status = player.isPortrait() ? "playing":"fullplaying";
        StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_watchlater",
                videoResInfo.videoId, "clicklater", status);
    }

    /**
     * 显示更多的弹窗
     */
    public void showMore() {
        // A landscape player opens the panel labelled "full"; a portrait player, or no player,
        // uses "detail".
        if (player != null && !player.isPortrait()) {
            try {
                // If the context is not an Activity, the cast throws and the catch below still
                // shows the same "full" panel.
                if (DeviceInfo.isPortrait((Activity) getContext())) {
                    SharePanel sharePanel = ShareDialogHelper.createShareViewAltFlagged(getContext(), videoResInfo, "full",
                            ShareHelper.ShareType.SHARE_VIDEO, "clickmore",
                            buildMoreItems("full", false), false);
                    showMoreDialog(sharePanel, "full", "clickmore");
                } else {
                    SharePanel sharePanel = ShareDialogHelper.createShareViewAltFlagged(getContext(), videoResInfo, "full",
                            ShareHelper.ShareType.SHARE_VIDEO, "clickmore",
                            buildMoreItems("full", false), false);
                    showMoreDialog(sharePanel, "full", "clickmore");
                }
            } catch (Exception e) {
                SharePanel sharePanel = ShareDialogHelper.createShareViewAltFlagged(getContext(), videoResInfo, "full",
                        ShareHelper.ShareType.SHARE_VIDEO, "clickmore",
                        buildMoreItems("full", false), false);
                showMoreDialog(sharePanel, "full", "clickmore");
            }
        } else {
            SharePanel sharePanel = ShareDialogHelper.createShareViewAltFlagged(getContext(), videoResInfo, "detail",
                    ShareHelper.ShareType.SHARE_VIDEO, "clickmore",
                    buildMoreItems("detail", false), false);
            showMoreDialog(sharePanel, "detail", "clickmore");
        }

        // The autoplay setting is read before setMoreVisible(false) switches it off, so that the
        // dismiss listener can restore it; reading it afterwards would always give false.
        moreDialogPending = AutoPlaySettings.isAutoPlayEnabled();
        setMoreVisible(false);
        if (player != null) {
            player.disableOrientation();
        }
    }

    /**
     * Whether autoplay was on when the more panel opened; the dismiss listener turns it back on
     * only in that case.
     */
    private boolean moreDialogPending;

    /**
     * On dismiss, autoplay and the portrait controls come back if they were on before, and
     * orientation updates resume for a portrait player.
     */
    private void showMoreDialog(SharePanel sharePanel, final String action, String source) {
        ShareDialogHelper.showDialog(getContext(),
                resumeRunnable, action, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (moreDialogPending) {
                            setMoreVisible(true);
                        }

                        if (player != null && player.isPortrait()) {
                            player.updateOrientation();
                        }
                    }
                }, source, sharePanel, new ShareCallback() {
                    @Override
                    public void onStart() {
                        StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(),
                                "scream_more", videoResInfo.videoId,
                                "clickmore_cancel", action);
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
        StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(),
                "scream_more", videoResInfo.videoId, "clickmore", action);
    }

    /**
     * Builds poster share, copy link, other apps, watch later, the optional dislike item and
     * report, in that order; both showMore callers pass false, so the dislike item is always
     * included.
     */
    private List<View.OnClickListener> buildMoreItems(final String action, boolean hideRss) {
        List<View.OnClickListener> moreItems = new ArrayList<>();
        DelegatingClickListener shareToPoster = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                reportPosterShare("clickmore", action);
                super.onClick(v);
            }
        };
        moreItems.add(shareToPoster);

        DelegatingClickListener copyLink = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                copyLink("clickmore", action);
                super.onClick(v);
            }
        };
        moreItems.add(copyLink);

        DelegatingClickListener shareOther = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                shareOther("clickmore", action);
                super.onClick(v);
            }
        };
        moreItems.add(shareOther);

        DelegatingClickListener watchLater = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                watchLater();
                super.onClick(v);
            }
        };
        moreItems.add(watchLater);

        if (!hideRss) {
            DelegatingClickListener dislikeAction = new DelegatingClickListener() {
                @Override
                public void onClick(View v) {
                    showDislike(videoResInfo);
                    super.onClick(v);
                }
            };
            moreItems.add(dislikeAction);
        }

        DelegatingClickListener questionAction = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                VideoNavigator.openReport(getContext(), videoResInfo);
                super.onClick(v);
            }
        };
        moreItems.add(questionAction);

        return moreItems;
    }

    private void showDislike(VideoResInfo info) {
        StatHelper.reportVideoEventRefer(AppContextHolder.getContext(), "scream_dislike", info.videoId, "click",
                "menu", "timeline");
        if (info == null) {
            return;
        }
        if (getContext() == null || !(getContext() instanceof Activity)) {
            return;
        }

        // With reasons the dialog lets the user pick some and submits those; with none, the
        // dislike is sent at once with a null list.
        if (info.dislikeReasons != null && info.dislikeReasons.size() > 0) {
            new DislikeDialog.DislikeDialogBuilder((Activity)getContext())
                    .setReasons(info.dislikeReasons)
                    .setListener(new DislikeDialog.DislikeActionListener() {

                        @Override
                        public void onOutsideTouch() {
                            StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_dislike",
                                    info.videoId, "click_blank_closedislike");
                        }

                        @Override
                        public void onBackPressed() {
                            StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_dislike",
                                    info.videoId, "click_backbtn_closedislike");
                        }

                        @Override
                        public void onSubmit(List<DislikeReasonArray.DislikeReason> reasons) {
                            StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_dislike",
                                    info.videoId, "click_dislike_conform");
                            StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_detail", videoResInfo.videoId,
                                    "unlike", getStatStatusLabel());
                            String joinReason = joinReasons(reasons);
                            if (!TextUtils.isEmpty(joinReason)) {
                                StatHelper.reportVideoEventFull(AppContextHolder.getContext(), "scream_dislike",
                                        info.videoId, "click_dislikereason", null, null, joinReason);
                            }
                            submitDislike(reasons, info);
                        }
                    })
                    .build()
                    .show();
        } else {
            // A null list is serialized as an empty JSON array by reasonsJson.
            this.submitDislike((List)null, info);
        }

    }

    /**
     * Player status 4 maps to "end" or "fullend", any other status to "playing" or "fullplaying";
     * without a player the label is "playing".
     */
    public String getStatStatusLabel() {
        if (player != null) {
            if (player.getStatus() == 4) {
                return player.isPortrait() ? "end" : "fullend";
            } else {
                return player.isPortrait() ? "playing" : "fullplaying";
            }
        }
        return "playing";
    }

    /**
     * Example: captions "A" and "B" build ",A,B", the leading comma is dropped to give "A,B", and
     * the result is "ReasonType_A,B"; a null or empty list returns null.
     */
    private String joinReasons(List<DislikeReasonArray.DislikeReason> reasons){
        if (reasons != null && reasons.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int size = reasons.size();
            for(int i = 0; i < size; i++){
                sb.append("," + reasons.get(i).caption);
            }
            if(sb.length() > 0){
                sb.deleteCharAt(0);
            }
            sb.insert(0, "ReasonType_");
            return sb.toString();
        }
        return null;
    }


    /**
     * Here videoResInfo is the parameter, not the field; an info without a videoId sends nothing
     * and shows no toast.
     */
    private void submitDislike(List<DislikeReasonArray.DislikeReason> selectedDislikes, VideoResInfo videoResInfo) {
        if (videoResInfo == null || TextUtils.isEmpty(videoResInfo.videoId)) {
            return;
        }
        // The toast appears before the request is queued, whatever the server answers; the
        // response and any error are only logged.
        ToastUtil.showShort(getContext(), AppContextHolder.getContext().getResources().getString(R.string.detail_dislike_toast));
        String dislikeJson = reasonsJson(selectedDislikes);
        StringBuilder url = new StringBuilder(UrlUtils.buildDislikeUrl());

        CustomRequest request = new CustomRequest(1, url.toString(), url.toString(),
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger2.debug(TAG, "dislikeVideo response:" + response);
                    }

                    @Override
                    public void onError(HttpError error) {
                        Logger2.debug(TAG, "dislikeVideo error:" + error.toString());
                    }
                });
        // The reasons are sent as a JSON array string, "[]" when none were picked.
        request.addParam("reasons", dislikeJson);
        HttpClient.enqueue(request);
    }

    /**
     * Null entries are skipped, and a null or empty list gives "[]", so the caller always gets a
     * valid array.
     */
    private String reasonsJson(List<DislikeReasonArray.DislikeReason> selectedDislikes) {
        JSONArray dislikeReasons = new JSONArray();
        if (selectedDislikes != null && selectedDislikes.size() > 0) {
            int size = selectedDislikes.size();
            for (int i = 0; i < size; i++) {
                DislikeReasonArray.DislikeReason entity = selectedDislikes.get(i);
                if (entity != null) {
                    dislikeReasons.put(entity.postfix);
                }
            }
            return dislikeReasons.toString();
        }
        return dislikeReasons.toString();
    }

    /**
     * After a pause, a portrait layer in play state 1 gets its idle view hidden unless the player
     * has completed; then any playback paused by recordPause is resumed.
     */
    public void onWindowResume() {
        if (released) {
            if (portraitCtrlLayer != null && portraitCtrlLayer.playState == 1) {
                if (player != null && !player.isComplete()) {
                    hideIdleCtrl();
                }
            }
        }
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.onWindowResume();
        }

        resumeRunnable.run();
    }

    public void clearCache() {
        ListenerRegistry.clearListeners();
    }

    /**
     * Hides both layers' controls and cancels every handler post, including the delayed start from
     * playAfterOrientation.
     */
    public void onDestroyView() {
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.hideControls();
        }
        if (fullCtrlLayer != null) {
            fullCtrlLayer.hideControls();
        }
        handler.removeCallbacksAndMessages(null);
    }

    public void onPausePlayback() {
    }

    public void onRelease() {
    }

    /**
     * Passed to loadNextInfo so that a next item that is not ready at once can be delivered later.
     */
    public interface InfoReadyCallback {
        void onInfoReady(VideoResInfo videoResInfo);
    }

    // 播放过程中的状态和回调接口
    public interface PlayCallback {
        /**
         * Returns the next item, or null when none is available at once; callers passing null as
         * the callback rely only on the return value.
         */
        VideoResInfo loadNextInfo(InfoReadyCallback callback);

        /**
         * Called from startPlaying with the playFrom value given to bind.
         */
        void onPlayChanged(int nextOrPrev);

        void onError2(int type, int what);

        void onComplete2();

        void onPlayStateChanged(int status);

        void onPlayInfo(VideoResInfo info, int form);

        void onProgressChange(int duration, int position);
        void onBack();
        void onWatchLaterClick();

        void onPlayRequest();

        void onAdFailed(VideoResInfo videoInfo);

        /**
         * Its result is what canShowAd returns, and that decides the end-layer ad flag and gates
         * after-play ad loading.
         */
        boolean isPlayerBusy();

        void onPlayerStart();
        void onPlayerStop();
        void onPlayerResume();
        void onPlayerPause();
    }

    /**
     * Adds the label for the current uiStyle and records the values through VideoStatHelper.
     */
    private void reportStat(String action, long value, long start, long block_time, long block_count) {
        VideoStatHelper.recordPlayStat(getContext(), action, value,
                PlayerView.getLabel(uiStyle), start, block_time, block_count);
    }

    /**
     * 回到竖屏时的处理
     * @param ext
     */
    private void showPortraitAd(Object ext) {
        // Orientation changes stay disabled while the portrait screen is rebuilt; the full embed
        // view is emptied and hidden, and the full control layer is hidden.
        player.disableOrientation();

        FullEmbedView fullView = player.getFullEmbedView();
        if (fullView != null) {
            // Exceptions while removing the children are ignored, so the view is still hidden and
            // the overlay still shown.
            try {
                fullView.removeAllViews();
            } catch (Exception ignore) {

            }
            fullView.setVisibility(View.GONE);
            View parent = (View) fullView.getParent();
            showIdleOverlay(parent, ext);
        }
        VideoCtrlLayer full = (VideoCtrlLayer)player.getFullCtrlView();
        if (full != null) {
            full.hideControls();
            full.setVisibility(View.GONE);
        }
    }

    /**
     * 播放完成时的处理
     *
     * @param status
     */
    private void onPlayComplete(int status) {
        // Status 3 ends handling at once, with no overlay and no view removal.
        if (status == 3) {
            return;
        }

        // Status 1 with a synchronously available next item asks the host to advance and reports
        // the auto-next events; without a next item it falls through to the end screen.
        if (status == 1) {
            if (callback != null && callback.loadNextInfo(null) != null) {
                requestNext();
                if (this.videoResInfo != null) {
                    // 上报统计
                    VideoStatHelper.reportAction(this.getUiStyle(), "autoplayvideo", videoResInfo.getUrl(),
                            videoResInfo.videoId, videoResInfo.pageTitle, videoResInfo.playPosition, "", this.videoResInfo.extraInfo);
                    StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_laterdetail",
                            videoResInfo.videoId, "autonext", "laterdetail");
                }
                return;
            }
        }

        // Orientation changes are disabled for status 0 or a portrait player before the end
        // overlay is shown.
        if (status == 0 || player.isPortrait()) {
            player.disableOrientation();
        }

        // 移除播放器
        ViewGroup videoContainer = (ViewGroup) player.getParent();
        // The player is removed from its container, and the overlay is attached relative to the
        // container's parent; an empty or missing container shows nothing.
        if (videoContainer != null && videoContainer.getChildCount() > 0) {
            try {
                videoContainer.removeAllViews();
            } catch (Exception ignore) {

            }
            View parent = (View) videoContainer.getParent();
            // The full-screen end screen needs a non-zero status and a landscape player; status 0
            // always takes the portrait path, possibly with an after-play ad.
            boolean isFull = status != 0 && !player.isPortrait();
            if (isFull) {
                showFullOverlay(parent);
            } else {
                // 先确定是否显示广告
                IncomeData ad = pickAd();
                if (ad != null) {
                    showAdOverlay(parent, ad);
                } else {
                    showPortraitOverlay(parent);
                }
            }
        }
    }

    /**
     * 播放完成后，全屏状态下的显示逻辑
     * @param parent
     */
    private void showFullOverlay(View parent) {
        // A null parent shows nothing.
        if (parent == null) {
            return;
        }
        // Orientation 0 is what the code treats as landscape, as in playAfterOrientation.
        int orig = ScreenHelper.getScreenOrientation((Activity)getContext());
        // 当前是否横屏
        boolean isLand = orig == 0;

        VideoCtrlLayer fullCtrl = fullCtrlLayer;
        if (fullCtrl != null) {
            fullCtrl.setVisibility(View.VISIBLE);
            // With a callback the end layer shows the next item and the orientation is left as it
            // is.
            if (callback != null) {
                fullCtrl.updateEndLayers(canShowAd(), callback.loadNextInfo(null));
                fullCtrl.showEnd(canShowAd(), null);
            } else {
                // Without a callback the end screen shows no next item, and a landscape screen is
                // rotated back to portrait.
                fullCtrl.showEnd(canShowAd(), null);
                if (isLand) {
                    // 切换为竖屏
                    ((Activity)getContext()).setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    /**
     * 播放完成后，竖屏状态下的显示逻辑
     * @param parent
     */
    private void showPortraitOverlay(View parent) {
        // A null parent shows nothing; without a callback the end layer is shown but not updated
        // with a next item.
        if (parent == null) {
            return;
        }

        VideoCtrlLayer portCtrl = portraitCtrlLayer;
        if (portCtrl != null) {
            portCtrl.setVisibility(View.VISIBLE);
            if (callback != null) {
                portCtrl.updateEndLayers(canShowAd(), callback.loadNextInfo(null));
            }
            portCtrl.showEnd(canShowAd(), null);
        }
    }

    /**
     * true when there is no callback, otherwise whatever the callback's isPlayerBusy returns.
     */
    private boolean canShowAd() {
        boolean show = true;
        if (callback != null) {
            show = callback.isPlayerBusy();
        }

        return show;
    }
    /**
     * 回到竖屏后显示空闲页或结束页
     * @param parent
     */
    private void showIdleOverlay(View parent, Object ext) {
        // Unlike the completion overlays, this always passes false as the ad flag to showEnd.
        if (parent == null) {
            return;
        }

        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.setVisibility(View.VISIBLE);
            if (callback != null) {
                portraitCtrlLayer.updateEndLayers(canShowAd(), callback.loadNextInfo(null));
            }
            // The tag string shows the idle view; any other ext, including null, shows the end
            // screen.
            if ("player_control_idle_view_tag".equals(ext)) {
                portraitCtrlLayer.showIdleView();
            } else {
                portraitCtrlLayer.showEnd(false, null);
            }
        }
    }

    /**
     * 请求回调
     */
    public void requestNext() {
        // Sends 1 through onPlayStateChanged to ask the host for the next item; requestPrev sends
        // -1. Both do nothing without a callback.
        if (callback != null) {
            callback.onPlayStateChanged(1);
        }
    }

    public void requestPrev() {
        if (callback != null) {
            callback.onPlayStateChanged(-1);
        }
    }

}
