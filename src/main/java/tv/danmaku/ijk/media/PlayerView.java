/*
 * Embeds a video player in a RelativeLayout and drives its whole on-screen life: it inflates the
 * control layout, binds the @ViewInject fields and hands playback to a PlayerViewProxy wrapped
 * around the texture view. Player callbacks arrive through the NoOpPlayerCallback set in initVideo
 * and are mostly re-posted to the main looper, where statusChange moves the shared status field
 * between idle, loading, playing, pause, completed and error and shows or hides panels to match. A
 * second main-thread Handler runs delayed work keyed by the MESSAGE_ constants: progress polling,
 * control fade-out, load timeout, gesture boxes and recording limits. Hosts drive it through play,
 * onResume, onPause, onBackPressed and onDestroy, and hear back through OnPlayListener,
 * PlayControlListener and OnExtraCtrlListener. Static state (global mute, play rate, per-video
 * positions, the mobile-data switch) is shared by every instance.
 */
package tv.danmaku.ijk.media;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stat.StatLogger;
import com.dalvavex.net.NetworkStatus;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.DigestUtil;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.Prefs;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.player.NoOpPlayerCallback;
import com.dalvavex.video.player.PlayerViewProxy;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.renrira.videocloud.LocalServer;

import tv.danmaku.ijk.media.support.GestureListener;
import tv.danmaku.ijk.media.support.NetMonitor;
import tv.danmaku.ijk.media.support.PlayerController;
import tv.danmaku.ijk.media.support.ScreenHelper;
import tv.danmaku.ijk.media.support.view.ViewFinder;
import tv.danmaku.ijk.media.support.view.ViewHelper;
import tv.danmaku.ijk.media.support.view.ViewInject;

/**
 * Only the programmatic constructor below exists, so an instance is built in code with a
 * NetMonitor and a uid rather than inflated from a layout file.
 */
public class PlayerView extends RelativeLayout {
    private static final String TAG = "PlayerView";
    @ViewInject("video_view")
    private QHVCTextureView videoView;
    
    @ViewInject("app_video_box")
    private PlayerController videoBox;

    @ViewInject("app_video_seekBar")
    private SeekBar seekBar;

    @ViewInject("app_video_currentTime")
    private TextView videoCurrentTime;

    @ViewInject("app_video_endTime")
    private TextView videoEndTime;

    @ViewInject("app_video_finish2")
    private View videoFinish2;

    /**
     * These four sit inside app_video_fastForward_box, the overlay that onProgressSlide fills with
     * the direction icon, a per-mille progress bar, the target time and the total time while a
     * seek gesture is in progress.
     */
    @ViewInject(parent = "app_video_fastForward_box", value = "app_video_fastForward_icon")
    private ImageView videoFastForwardIcon;

    @ViewInject(parent = "app_video_fastForward_box", value = "fastForward_progress")
    private ProgressBar videoFastForwardProgress;

    @ViewInject(parent = "app_video_fastForward_box", value = "app_video_fastForward_target")
    private View videoFastForwardTarget;

    @ViewInject(parent = "app_video_fastForward_box", value = "app_video_fastForward_all")
    private View videoFastForwardAll;

    @ViewInject("app_video_ctrl_box")
    private View videoCtrlBox;

    @ViewInject("app_video_volume_box")
    private View videoVolumeBox;

    @ViewInject("app_video_brightness_box")
    private View videoBrightnessBox;

    @ViewInject("app_video_volume")
    private ProgressBar videoVolume;

    @ViewInject("app_video_fastForward_box")
    private View videoFastForwardBox;

    @ViewInject("app_video_volume_icon")
    private ImageView videoVolumeIcon;
    
    @ViewInject("app_video_brightness_icon")
    private ImageView videoBrightnessImg;

    @ViewInject("app_video_brightness")
    private ProgressBar videoBrightness;

    @ViewInject("app_video_title")
    private TextView videoTitle;

    @ViewInject("app_video_top_box")
    private View videoTopBox;

    @ViewInject("app_video_bottom_box")
    private View videoBottomBox;

    @ViewInject("app_video_loading")
    private View videoLoading;

    @ViewInject("bottom_progress")
    private ProgressBar bottomProgress;

    @ViewInject("app_video_finish")
    private View videoFinish;

    @ViewInject("app_video_finish_proxy")
    private View videoFinishProxy;
    
    @ViewInject("app_video_menu")
    private View videoMenu;

    @ViewInject("app_video_finish_alpha")
    private View videoAlphaFinish;

    @ViewInject("app_video_center_box")
    private View videoCenterBox;
    
    @ViewInject("tips_info")
    private TextView tipsInfo;
    
    @ViewInject("app_video_shgk")
    private ImageView videoShgk;
    
    @ViewInject("app_video_mute")
    private ImageView muteImg;
    
    @ViewInject("app_video_mute_outer")
    private ImageView muteImgOuter;

    @ViewInject("change_play_rate_layout")
    private RelativeLayout changePlayRateLayout;

    @ViewInject("video_record")
    private View recordView;

    @ViewInject("change_play_rate")
    private ImageView changePlayRate;

    @ViewInject(value = "change_play_rate_tip")
    private TextView changePlayRateTipTv;
    
    @ViewInject(value = "finish_record_image")
    private ImageView finishRecordImage;
    
    @ViewInject("view_jky_player_fullscreen")
    private View playerFullScreen;

    @ViewInject("view_jky_player_cover")
    private SimpleDraweeView coverView;

    @ViewInject("view_jky_player_center_control")
    private View playerCenterControl;

    @ViewInject("view_jky_player_center_play")
    private View playerCenterPlay;

    @ViewInject("view_jky_player_center_pre")
    private View playerBtnPre;

    @ViewInject("view_jky_player_center_next")
    private View playerBtnNext;

    @ViewInject("view_jky_player_tip_control")
    private View view_jky_player_tip_control;

    @ViewInject("view_jky_player_tip_text")
    private TextView view_jky_player_tip_text;

    @ViewInject("view_jky_player_tv_continue")
    private TextView view_jky_player_tv_continue;

    @ViewInject("view_jky_player_tv_watch_later")
    private TextView watchLater;

    @ViewInject("video_danmu_switcher")
    private ImageView danmuSwitcher;

    @ViewInject("video_player_share_lvping")
    private View lvpingView;

    @ViewInject("app_video_top_record")
    private View videoRecord;

    @ViewInject("app_video_top_share")
    private View videoShare;

    @ViewInject("app_video_top_share_video")
    private View videoShareVideo;

    private Context context;
    private String uid;

    /**
     * True while the player uses its embedded layout rather than fullscreen; setPortrait writes it
     * and notifies mControlListener, and many layout branches below choose their views by it.
     */
    private boolean portrait = true;
    private static final int MESSAGE_SEEK_NEW_POSITION = 2;
    /**
     * Target of a pending seek gesture in milliseconds, or -1 when none is pending; hideVBS posts
     * MESSAGE_SEEK_NEW_POSITION to apply it and the handler then resets it to -1.
     */
    private long newPosition = -1;
    /**
     * Stream volume captured when a volume gesture or key press begins, or -1 meaning read it
     * afresh from AudioManager on the next slide; endGesture and each volume key reset it so every
     * adjustment starts from the live level.
     */
    private int volume = -1;
    /**
     * Window brightness captured when a brightness gesture begins; a negative value tells
     * onBrightnessSlide to read it again from the window, and endGesture sets it to -1 after each
     * gesture.
     */
    private float brightness;

    /**
     * The what codes below name the tasks handleMessage runs; callers remove an old message of the
     * same code before sending, so each task is pending at most once.
     */
    private static final int MESSAGE_HIDE_GESTURE_BOX = 3;
    private static final int MESSAGE_FADE_OUT = 4;
    private static final int MESSAGE_RESTART_PLAY = 5;
    private static final int MESSAGE_LOAD_TIMEOUT = 6;
    private static final int MESSAGE_HIDE_EXTRA_VIEW = 7;
    private static final int MESSAGE_HIDE_PLAY_RATE = 8;
    private static final int MESSAGE_RECORD_ERROR = 9;
    private static final int MESSAGE_RECORD_DISABLE = 10;
    private static final int MESSAGE_RECORD_STOP_ENABLE = 11;
    private static final int MESSAGE_RECORD_TIME_OUT = 12;
    private static final int MESSAGE_SHOT_ERROR = 13;

    private static final int ANIMATION_INTERVAL = 500;
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    /**
     * Direction values handed to OnPlayListener.onPlay by onPrePlay and onNextPlay.
     */
    public static final int PRE = -1;
    public static final int NEXT = 1;

    /**
     * Current playback state, one of the STATUS_ constants declared further down; statusChange
     * sets it and redraws the panels, while a few paths (onStart, firstPlaying, pauseOperation,
     * showErrorWight, resetProgress) assign it directly.
     */
    private int status = 0;

    /**
     * Embedded size used when returning to portrait in doOnConfigurationChanged; setPlayerWH sets
     * it once, and 0 means screen width by 210dp.
     */
    private int initWidth = 0;
    private int initHeight = 0;

    private PlayControlListener mControlListener;
    /**
     * Default instance only until the constructor replaces it with the monitor passed in;
     * initNetMonitor then registers on that replacement.
     */
    private NetMonitor mNetMonitor = new NetMonitor();

    /**
     * True while the user holds the seek bar thumb; syncProgress stops rescheduling and
     * handleFadeOut keeps postponing the fade while it is set.
     */
    private boolean isDragging;
    /**
     * Whether the host is in the foreground, switched by onResume and onPause; onStart pauses at
     * once and onWifi does nothing while it is false.
     */
    private boolean visible;
    private boolean softInputShow;
    /**
     * Player callbacks are re-posted here so their UI work runs on the main looper; onDestroy
     * drops anything still queued.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Host hooks for playback events, statistics and actions this view does not perform itself;
     * each call site checks it for null first, so it may be left unset.
     */
    public interface OnPlayListener {
        void onWatchLater();

        void onStopCalled();

        void onStartCalled();

        void onResumeCalled();

        String getTitle();

        String getWapUrl();

        /**
         * flag receives the current uiStyle; action is a verb such as playvideo, stopvideo,
         * continuevideo, autoreplay or finishvideo, and url is the played URL after getUrl
         * rewriting.
         */
        void onReport(int flag, String action, String url, String vid, String ref);

        /**
         * flag is PRE or NEXT, sent when the center previous or next buttons are clicked.
         */
        void onPlay(int flag);

        void onPauseCalled();

        /**
         * flag is 1 from the app_video_shgk button, 2 from the menu button and 3 from a double tap
         * while portrait.
         */
        void onMethodOverride(int flag);

        /**
         * Receives the uiStyle, not a status; called from handleComplete and again when a
         * completed video is brought back to portrait in doOnConfigurationChanged.
         */
        void onComplete(int flag);

        boolean addedWatchLater(String vid);

        void onError(int arg1, int arg2);

        void onPrepared();

        void fullViewChanged(boolean portrait);

        void onPortrait(Object ext);

        void onProgressChange(int duration, int position);

        void onInfo(int arg1, int arg2);

        /**
         * Sent by onStat(2) with wall-clock play time in ms, the player duration, the furthest
         * position reported (maxProgress) and the start position requested by playInner.
         */
        void onStat(String videoId, long playTime, long duration, long max, long position);

        /**
         * Sent by onStat(4) with the wall-clock length of one buffering pause that happened after
         * playback had started.
         */
        void onBufferingStat(String videoId, long time);

        /**
         * The five-argument form carries a referrer as well; the four-argument form is used where
         * no referrer applies.
         */
        void onQdasEvent(String event, String id, String action, String label, String ref);

        void onQdasEvent(String action1, String id, String action2, String label);

        boolean danmuGlobalEnable();

        void onDanmuSwitcherChange();

        /**
         * Size in bytes shown inside the mobile-data prompts and tips; returning 0 leaves the size
         * text empty.
         */
        long getVideoSize();

        void changePlayRate(float playRate);
    }

    /**
     * Optional coarse lifecycle notifications keyed by videoId, set through setCtrlListener;
     * OnFullScreen receives the inverse of portrait.
     */
    public interface PlayControlListener {
        void OnFullScreen(String videoId, boolean fullScreen);

        void OnPause(String videoId);

        void OnPlayExit(String videoId);

        void OnPlayFinish(String videoId);

        void OnResume(String videoId);

        void OnStart(String videoId);
    }

    /**
     * Registered on the application context by playInner for the length of one play and
     * unregistered by stopPlay.
     */
    private VolumeChangeReceiver mVolumeChangeReceiver = new VolumeChangeReceiver();
    /**
     * Mute choice shared by all PlayerView instances; checkGlobalMute reapplies it before each
     * start, so muting one player mutes the next one started.
     */
    private static volatile boolean muteGlobal;

    /**
     * True once playback has started or resumed, false after the error overlay shows;
     * statusChange(STATUS_PAUSE) redraws controls only when it is true, and continuePlay keeps the
     * fade timer only when it is true.
     */
    private boolean prepare;

    /**
     * Stored as the tag of view_jky_player_tv_continue so one click handler knows whether the
     * button retries a failed load or accepts playback on mobile data.
     */
    private static final int TAG_RETRY = 0;
    private static final int TAG_CONTINUE = 1;
    /**
     * Layout variants chosen through setStyle; further UI_STYLE_ values are declared lower down
     * and many show/hide branches switch on them.
     */
    public static final int UI_STYLE_NORMAL = 0;
    public static final int UI_STYLE_BATCH = 1;

    private volatile boolean mIsRecording = false;
    /**
     * Position saved by pauseOperation and by the error state; onResume seeks back to it before
     * resuming when it is above 0.
     */
    private int currentPosition;

    private int uiStyle;

    /**
     * Whether the full control panel is up; show sets it, hide clears it and operatorPanel flips
     * it, and syncProgress keeps polling while it is true even if playback is stopped.
     */
    private boolean isShowControlPanel;
    /**
     * Set by onPause when it really paused active playback while visible, so onResume resumes even
     * though status may already read pause.
     */
    private boolean reallyPause;

    /**
     * Percent from the previous onProgressSlide call, -1 before the first; the arrow icon follows
     * the direction of change between calls rather than the sign of the total jump.
     */
    private float lastPercent = -1f;

    /**
     * Whether the video frame is wider than tall, set from the first frame; toggleFullScreen
     * rotates the activity only for landscape videos, and share-file callbacks report it.
     */
    private boolean mIsVideoLandscape = true;

    private long mStartRecordTime;
    private long mEndRecordTime;
    private static final int MAX_RECORD_TIME = 10;

    /**
     * False while less than a second of the video remains (see onProgressChange), which makes the
     * record button ignore clicks.
     */
    private boolean isRecordEnable = true;

    /**
     * Set when the record time limit message fires, so finishRecord reports the stop reason as
     * over instead of stop.
     */
    private boolean mIsRecordTimeout = false;

    /**
     * The CheckErrorReport forwards error reports to the host only when a listener is set and the
     * network is connected, so offline failures are not counted.
     */
    private CheckError mCheckError = new CheckError(new CheckError.CheckErrorReport() {
        @Override
        public void reportError(String event, String vid, String action, String label, String refer) {

            if (onPlayListener != null && NetworkStatus.isConnected(true)) {
                onPlayListener.onQdasEvent(event, vid, action, label, refer);
            }
        }
    });

    /**
     * Bottom-margin offsets applied to bottomProgress and videoBottomBox; restorePlayerCtrlLayout
     * subtracts whatever is nonzero and sets both back to 0.
     */
    private int lastBottomDy;
    private int lastDy;

    /**
     * Whether the next netCheck may show the non-blocking mobile-data tip; cleared once a tip or
     * prompt appears, set again by stopPlay and by the wifi tip.
     */
    private boolean showDataTips = true;
    /**
     * Number of data-network tips shown per videoId; once a video reaches 4, netCheck returns true
     * at once without any further tip. Cleared in onDestroy.
     */
    private HashMap<String, Integer> popTimes = new HashMap<String, Integer>();

    public static final int UI_STYLE_PGC_DETAIL = 2;
    public static final int UI_STYLE_UGC_DETAIL = 3;
    public static final int UI_STYLE_MY_PRODUCT = 4;
    public static final int UI_STYLE_SUBJECT_LIST = 5;
    public static final int UI_STYLE_LIST = 6;
    public static final int UI_STYLE_TOPIC = 7;
    /**
     * Tags on controller views that live in the host's layout next to this view; hideController
     * and resetController find them by tag under the grandparent, and the full-control tag is also
     * searched in the content parent.
     */
    public static final String PLAYER_CONTROL_TAG = "player_control_view_tag";
    public static final String PLAYER_FULL_CONTROL_TAG = "player_control_full_view_tag";
    public static final String PLAYER_CONTROL_IDLE_TAG = "player_control_idle_view_tag";
    public static final String PLAYER_CONTROL_END_TAG = "player_control_end_view_tag";
    private OnPlayListener onPlayListener;

    public static final String FLOAT_SEEKBAR_CONTAINER_TAG = "float_seekbar_container_tag";

    /**
     * When on, start writes S or C into player_is_system depending on whether the proxy fell back
     * to the system player.
     */
    private static boolean mDebugmodel;

    /**
     * Path of the recording in progress, static so onRecordSuccess can report it with the elapsed
     * time.
     */
    private static String mShareRecordFilePath;

    /**
     * Hides the tip banner; netCheck re-posts it 3 s after each check that shows or keeps a tip.
     */
    private Runnable dismissTipsRunnable = new Runnable() {
        @Override
        public void run() {
            ViewHelper.gone(tipsInfo);
        }
    };
    
    /**
     * 0 when the last sensor reading fell in the upright or upside-down bands, 1 in the sideways
     * bands; the orientation listener only unlocks rotation when the band changes.
     */
    private int lastOrientation = 0;
    /**
     * Set when setFullCtrlView replaces an existing view with a different one, so the next
     * fullViewChanged swaps it in the content parent.
     */
    private boolean fullCtrlChange;

    /**
     * Optional host hooks for the share, screenshot and recording features and for keeping extra
     * overlay views on screen.
     */
    public interface OnExtraCtrlListener {
        /**
         * Returning false keeps every extra view not tagged at_once on screen and makes the hide
         * retry after DEFAULT_TIMEOUT.
         */
        boolean canHideExtra();

        /**
         * type is SHARE_TYPE_SHOT or SHARE_TYPE_RECORD; on failure filePath may be empty and time
         * carries the elapsed ms, or is empty if the recording never began.
         */
        void onVideoPlayerShareFileCreated(int type, boolean success, String time, String filePath, boolean landscape);

        void onVideoPlayerShareClick(int viewId);

        void onProgressChange(int totalDurationMs, int currentMs);

        void onVideoPlayerShareClickExt(boolean isRecord, boolean isStart, String stopReason, String recordTime);
    }

    /**
     * Unmutes the player and hides the outer mute badge when the system volume goes up, so raising
     * the volume undoes a mute; a drop or an unchanged level leaves mute as it is.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Missing extras read as 0, so a broadcast without values never counts as an
                // increase.
                int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE",
                        0);
                int last = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE",
                        0);
                if (volume > last) {
                    setMute(false);
                    visibleGlobalMute(false);
                }
            }
        }
    }

    /**
     * PLAY_RATE is static, so the chosen speed carries over between instances; changePlayBackRate
     * cycles the three constants, and stopPlay and the record button put it back to normal.
     */
    public static final float PLAY_RATE_NORMAL = 1.0f;
    public static final float PLAY_RATE_TWO_TIME = 1.8f;
    public static final float PLAY_RATE_FOUR_TIME = 3.8f;
    public static float PLAY_RATE = PLAY_RATE_NORMAL;

    private OnExtraCtrlListener onExtraCtrlListener;
    private boolean supportGesture;
    /**
     * Its endStat field records which gesture ended, using the codes listed in endRunnable; -1
     * after the gesture has been reported.
     */
    private GestureListener mGestureListener;

    /**
     * the last played video's duration, in ms
     */
    private long duration;
    /**
     * Runs when a gesture ends (wired through videoBox.onEndGesture) and 2 s after the last volume
     * key; it reports the gesture kind, resets endStat and schedules hiding its box.
     */
    private Runnable endRunnable;

    /**
     * True between buffering start and end; realResume shows loading instead of resuming the
     * player while it is set.
     */
    private boolean beginBuffer;
    /**
     * True once the player has started this play, so later buffering is timed by onStat(3)/(4) and
     * errors are labeled playload rather than loadvideo; stopPlay clears it.
     */
    private boolean beginRecordBuffer;
    private AudioManager audioManager;
    /**
     * Highest STREAM_MUSIC index, used to scale volume gestures from a fraction to an index.
     */
    private int mMaxVolume;

    private View fullCtrlView;
    /**
     * The activity's android.R.id.content, looked up on the first fullViewChanged; fullEmbedView
     * and fullCtrlView are added to it.
     */
    private ViewGroup contentParent;
    private ViewGroup playerContainer;
    private FullEmbedView fullEmbedView;
    private String coverUrl;
    private String videoId;
    /**
     * When set, replaces the digest of the URL as the LocalServer key in getUrl and is also passed
     * to LocalServer when the cached size is queried.
     */
    private String videoUrlId;
    private int videoWidth;
    private int videoHeight;
    /**
     * Both are reset when setVideoId switches to a different id; maxProgress is the furthest
     * position reported for the current video and goes into the play stat.
     */
    private long totalDur;
    private long maxProgress;
    /**
     * Position requested by the last playInner call, reported with the play stat.
     */
    private long startPosition;
    /**
     * Set when the user accepts mobile-data playback so the next playInner starts without running
     * netCheck; it is consumed on that call.
     */
    private boolean fromDataNetContinue;

    /**
     * The NetMonitor passed in replaces the field's default instance before init, because
     * initNetMonitor registers its listener on whatever instance the field holds.
     */
    public PlayerView(Context context, NetMonitor netMonitor, String uid) {
        super(context);
        this.context = context;
        mNetMonitor = netMonitor;
        this.uid = uid;
        init();
    }

    /**
     * Order matters: initView binds the views every later step uses, initVideo creates
     * mPlayerViewProxy before refreshMute reads it, and initNetMonitor needs the monitor set by
     * the constructor.
     */
    private void init() {
        initView();
        initVideo();
        initAudio();
        initGesture();
        initOrientationEvent();
        initNetMonitor();
        refreshMute();
    }

    /**
     * Reapplies the shared mute before each start; an unmuted global flag does not force sound
     * back on.
     */
    private void checkGlobalMute() {
        if(mPlayerViewProxy != null && muteGlobal) {
            setMute(true);
        }
    }

    /**
     * The outer badge shows only while the player is muted; hide asks for it and showBottomBox
     * passes false, so it appears only when the control panel is down.
     */
    private void visibleGlobalMute(boolean visible) {
        if (visible) {
            if (mPlayerViewProxy != null) {
                if (mPlayerViewProxy.isMuted()) {
                    ViewHelper.visible(muteImgOuter);
                } else {
                    ViewHelper.invisible(muteImgOuter);
                }
            }
        } else {
            ViewHelper.invisible(muteImgOuter);
        }
    }

    /**
     * In fullscreen while playing or paused, volume keys are routed through onVolumeSlide so the
     * on-screen volume box updates; each press moves 10% of the maximum index, e.g. with
     * mMaxVolume 15 one step of (int)(0.1 × 15) = 1. Other keys, and portrait, fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!isPortrait()) {
            if(status == STATUS_PLAYING || status == STATUS_PAUSE) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        onVolumeSlide(0.1f);
                        // 2: volume gesture
                        mGestureListener.endStat = 2;
                        // Resetting makes the next press read the live level again instead of
                        // adding to a stale base.
                        volume = -1;
                        if (handler != null) {
                            // Restarting the 2 s timer on every press means a burst of presses
                            // ends in one report and one box hide.
                            handler.removeCallbacks(endRunnable);
                            handler.postDelayed(endRunnable, 2000);
                        }
                        return true;
                    }

                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        onVolumeSlide(-0.1f);
                        mGestureListener.endStat = 2;
                        volume = -1;
                        if (handler != null) {
                            handler.removeCallbacks(endRunnable);
                            handler.postDelayed(endRunnable, 2000);
                        }
                        return true;
                    }

                    default:
                        break;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inflates the layout into this view, injects the annotated fields, then wires every button to
     * the single onClickListener, which dispatches by view id.
     */
    private void initView() {
        ViewHelper.inject(this, View.inflate(context, R.layout.view_super_player, this));
        // Must follow inject, since seekBar is one of the injected fields.
        initSeekBar(seekBar);
        ViewHelper.clicked(muteImg, onClickListener);
        ViewHelper.clicked(muteImgOuter, onClickListener);
        ViewHelper.clicked(playerFullScreen, onClickListener);
        ViewHelper.clicked(videoFinishProxy, onClickListener);
        ViewHelper.clicked(videoAlphaFinish, onClickListener);
        ViewHelper.clicked(playerCenterPlay, onClickListener);
        ViewHelper.clicked(playerBtnPre, onClickListener);
        ViewHelper.clicked(playerBtnNext, onClickListener);
        ViewHelper.clicked(view_jky_player_tv_continue, onClickListener);
        ViewHelper.clicked(watchLater, onClickListener);
        ViewHelper.clicked(videoShgk, onClickListener);
        ViewHelper.clicked(videoMenu, onClickListener);
        ViewHelper.clicked(changePlayRateLayout, onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_weixin), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_weixin_circle), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_sina), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_qq), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_qzone), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_jieping), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_lvping), onClickListener);
        ViewHelper.clicked(findViewById(R.id.finish_record_image), onClickListener);
    }

    /**
     * Most callbacks re-post to mainHandler before touching views; onSizeChanged writes the size
     * fields on the calling thread, and onProgressChange and onRecordSuccess run entirely on it.
     */
    private void initVideo() {
        mPlayerViewProxy = new PlayerViewProxy(context, videoView);
        mPlayerViewProxy.setListener(new NoOpPlayerCallback() {
            @Override
            public void onPrepared() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        visibleGlobalMute(true);
                        if (onPlayListener != null) {
                            onPlayListener.onPrepared();
                        }
                        reportLoading(true);
                    }
                });
            }

            @Override
            public void onBufferingStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        beginBuffer = true;
                        if (beginRecordBuffer) {
                            onStat(3);
                        }
                        if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT) {
                            if (getCurrentPos() == 0) {
                                reportAction("autoreplay");
                            }
                        } else {
                            statusChange(STATUS_LOADING);
                        }
                        finishRecord();
                    }
                });
            }

            @Override
            public void onBufferingEnd() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        beginBuffer = false;
                        if (status != STATUS_PAUSE) {
                            if (lastStatus == STATUS_PAUSE) {
                                pause();
                                statusChange(STATUS_PAUSE);
                                removehandlermsg(MESSAGE_HIDE_EXTRA_VIEW);
                            } else {
                                if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT) {
                                    startVideo(0);
                                    firstPlaying();
                                } else {
                                    statusChange(STATUS_PLAYING);
                                }
                            }
                            if (beginRecordBuffer) {
                                onStat(4);
                            }
                            removehandlermsg(MESSAGE_FADE_OUT);
                            animCtrlOut();
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        beginBuffer = false;
                        prepare = true;
                        hideController();
                        firstPlaying();
                        reportLoading(false);
                        beginRecordBuffer = true;
                        if (!visible) {
                            pause();
                            status = STATUS_PAUSE;
                        }
                        if (mNetMonitor.isInDataNet()) {
                            onMobileCheck();
                        }
                        mPlayerViewProxy.setPlaybackRate(PLAY_RATE);
                    }
                });
            }

            @Override
            public void onFirstFrame() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateOrientation();
                        treatOrientation(videoWidth, videoHeight);
                        hideCover();
                    }
                });
            }

            @Override
            public void onError(final int what, final long extra) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCheckError.reStatError(videoId)) {
                            reportError(String.format(Locale.getDefault(), "%d-%d", what, extra), beginRecordBuffer ? "playload" : "loadvideo");
                        }
                        finishRecord();
                        hideController();
                        stopPlay();
                        statusChange(STATUS_ERROR);
                        showError(NetworkStatus.isWeakNetwork()
                                      ? context.getResources().getString(R.string.small_problem)
                                      : context.getResources().getString(R.string.small_problem2),
                                context.getResources().getString(R.string.btn_text_retry), TAG_RETRY);
                        if (onPlayListener != null) {
                            onPlayListener.onError(what, (int) extra);
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishRecord();
                        setPosition(videoId, 0);
                        statusChange(STATUS_COMPLETED);
                        if (mPlayerViewProxy != null) {
                            mPlayerViewProxy.releaseWakeLock();
                        }

                        onStat(2);
                        if (mControlListener != null) {
                            mControlListener.OnPlayFinish(videoId);
                        }
                    }
                });
            }

            @Override
            public void onSizeChanged(final int width, final int height) {
                videoWidth = width;
                videoHeight = height;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            videoView.setVideoRatio(width / (float) height);
                        }
                    }
                });
            }

            @Override
            public void onProgressChange(int duration, int position) {
                if (onExtraCtrlListener != null) {
                    onExtraCtrlListener.onProgressChange(duration, position);
                }

                if (onPlayListener != null) {
                    onPlayListener.onProgressChange(duration, position);
                }

                // Within the last second recording is refused, e.g. duration 60000 and position
                // 59200 leave 800 ms, so isRecordEnable becomes false.
                if (duration - position <= 1000) {
                    isRecordEnable = false;
                } else {
                    isRecordEnable = true;
                }
                // Keeps the latest position per video id so play(url, vid) can resume there later.
                setPosition(videoId, position);
                totalDur = Math.max(getDuration(), duration);
                maxProgress = Math.max(maxProgress, position);
            }

            @Override
            public void onCacheDuration(long arg1) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long playPos = getCurrentPos();
                        long duration = getDuration();
                        int available = LocalServer.getFileAvailedSize(videoUrlId, url, (int) playPos, (int) duration);
                        if (available > 0 && duration > 0) {
                            cacheDuration = (int) (available * 1000f / duration);
                        }
                    }
                });
            }

            @Override
            public void onRecordSuccess() {
                if (onExtraCtrlListener != null) {
                    onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_RECORD, true,
                        (mEndRecordTime - mStartRecordTime) + "'", mShareRecordFilePath, mIsVideoLandscape);
                }            }
        });
    }

    /**
     * The maximum STREAM_MUSIC index is read once here and reused by every volume gesture.
     */
    private void initAudio() {
        audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);

        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * Synchronized because setMute may run from both the click handler and the volume broadcast;
     * the volatile flag is read without the lock.
     */
    public static synchronized void setGlobalMute(boolean mute) {
        muteGlobal = mute;
    }

    public static void SetDebugModel(boolean enableDebug) {
        mDebugmodel = enableDebug;
    }

    /**
     * Meant as the last call: stopPlay still needs context, so context is nulled only at the end,
     * and once handler is null the private send and remove helpers do nothing.
     */
    public void onDestroy() {
        cancelAnim();
        disableOrientation();
        mNetMonitor.setNetChangeListener(null);
        mNetMonitor.unregisterNetReceiver();
        onExtraCtrlListener = null;
        stopPlay();
        popTimes.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        context = null;
    }

    /**
     * A different id, compared ignoring case, resets the totals used for stats; setting the same
     * id again keeps them.
     */
    public void setVideoId(String videoId) {
        if (this.videoId == null || !this.videoId.equalsIgnoreCase(videoId)) {
            totalDur = 0;
            maxProgress = 0;
        }
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setSupportGesture(boolean support) {
        supportGesture = support;
    }

    public boolean isSupportGesture() {
        return supportGesture;
    }

    public boolean isPortrait() {
        return portrait;
    }

    /**
     * Notifies OnFullScreen with the inverse of portrait and refreshes the alpha finish button,
     * whose visibility depends on it.
     */
    private void setPortrait(boolean isPortrait) {
        this.portrait = isPortrait;
        if (mControlListener != null) {
            mControlListener.OnFullScreen(videoId, !portrait);
        }
        updateAlphaFinish();
    }

    /**
     * Only the PGC detail style in portrait shows the alpha finish button; every other case hides
     * it.
     */
    private void updateAlphaFinish() {
        if (uiStyle == UI_STYLE_PGC_DETAIL) {
            if (portrait) {
                ViewHelper.visible(videoAlphaFinish);
            } else {
                ViewHelper.gone(videoAlphaFinish);
            }
        } else {
            ViewHelper.gone(videoAlphaFinish);
        }
    }

    /**
     * Only the first call takes effect, because initWidth is nonzero afterwards; later calls
     * return unchanged. Returns this for chaining.
     */
    public PlayerView setPlayerWH(int width, int height) {
        if (initWidth != 0) {
            return this;
        }
        initWidth = width;
        initHeight = height;
        return this;
    }

    public PlayerView setTitle(String title) {
        ViewHelper.text(videoTitle, title);
        return this;
    }

    public PlayerView setCtrlListener(PlayControlListener listener) {
        mControlListener = listener;
        return this;
    }

    public void setStyle(int uiStyle) {
        this.uiStyle = uiStyle;
        updateAlphaFinish();
    }

    public void setFullEmbedView(FullEmbedView fullEmbedView) {
        this.fullEmbedView = fullEmbedView;
    }

    public FullEmbedView getFullEmbedView() {
        return fullEmbedView;
    }

    public void enableWatchLater(boolean enable) {
    }

    /**
     * Swapping in a different view sets fullCtrlChange so fullViewChanged re-adds it; setting the
     * same view or the first view only stores it.
     */
    public void setFullCtrlView(View fullCtrlView) {
        if(this.fullCtrlView != null && this.fullCtrlView != fullCtrlView) {
            fullCtrlChange = true;
        }
        this.fullCtrlView = fullCtrlView;
    }

    /**
     * Removes whichever view carries PLAYER_FULL_CONTROL_TAG from the content parent, found by tag
     * rather than by reference to fullCtrlView.
     */
    public void removeCtrlView() {
        if (fullCtrlView != null) {
            if(contentParent != null) {
                View ctrlView = contentParent.findViewWithTag(PLAYER_FULL_CONTROL_TAG);
                if (ctrlView != null) {
                    contentParent.removeView(ctrlView);
                }
            }
        }
    }

    public View getFullCtrlView() {
        return fullCtrlView;
    }

    public String getUrl() {
        return url;
    }

    private PlayerViewProxy mPlayerViewProxy;

    public boolean isPlaying() {
        return mPlayerViewProxy != null && mPlayerViewProxy.isPlaying();
    }

    public boolean isComplete() {
        return status == STATUS_COMPLETED;
    }

    public boolean isPaused() {
        return mPlayerViewProxy != null && mPlayerViewProxy.isPaused();
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Milliseconds from the proxy, or 0 when no proxy exists.
     */
    public int getCurrentPos() {
        if (mPlayerViewProxy != null) {
            return mPlayerViewProxy.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mPlayerViewProxy != null) {
            return mPlayerViewProxy.getDuration();
        }
        return 0;
    }

    /**
     * Closes the play-time stat before stopping, then resets per-play state: load timeout, buffer
     * timing, data tip flag, volume receiver, cache size and the shared play rate. playInner calls
     * it before each new start, and error and timeout paths call it too.
     */
    public void stopPlay() {
        onStat(2);
        if (mPlayerViewProxy != null) {
            mPlayerViewProxy.stopPlay();
        }
        if (onPlayListener != null) {
            onPlayListener.onStopCalled();
        }
        removehandlermsg(MESSAGE_LOAD_TIMEOUT);
        beginRecordBuffer = false;
        showDataTips = true;
        unRegisterVolumeChangeReceiver();
        cacheDuration = 0;
        // PLAY_RATE is static, so stopping any instance puts every instance back to normal speed.
        PLAY_RATE = PLAY_RATE_NORMAL;
        doChangePlayBackRate(PLAY_RATE);
        // Uses context, which is why onDestroy nulls context only after calling this.
        changePlayRateTipTv.setText(context.getString(R.string.change_play_rate));
        if (mControlListener != null) {
            mControlListener.OnPlayExit(videoId);
        }
    }

    private long playTimeStamp;
    private long bufferingTime;
    private String playTimeVideoId;
    private String bufferingTimeVideoId;

    /**
     * flag 1 starts the play timer, 2 reports and clears it, 3 starts the buffering timer, 4
     * reports and clears it. A report needs a listener and a running timer, so pause followed by
     * stop reports once; e.g. start at 1000 and stop at 61000 reports 60000 ms.
     */
    private void onStat(int flag) {
        if (flag == 1) {
            playTimeStamp = System.currentTimeMillis();
            playTimeVideoId = videoId;
        } else if (flag == 2) {
            if (playTimeStamp > 0) {
                if (onPlayListener != null) {
                    long duration = getDuration();
                    onPlayListener.onStat(playTimeVideoId, System.currentTimeMillis()
                            - playTimeStamp, duration, maxProgress, startPosition);
                    playTimeStamp = 0;
                }
            }
        } else if (flag == 3) {
            bufferingTime = System.currentTimeMillis();
            bufferingTimeVideoId = videoId;
        } else if (flag == 4) {
            if (bufferingTime > 0) {
                if (onPlayListener != null) {
                    onPlayListener.onBufferingStat(bufferingTimeVideoId, System.currentTimeMillis() - bufferingTime);
                    bufferingTime = 0;
                }
            }
        }
    }

    /**
     * Refused with a toast while paused. Otherwise the rate cycles normal, two-time, four-time and
     * back, with the tip text updated to match; the comparisons are exact because PLAY_RATE only
     * ever holds these constants.
     */
    private void changePlayBackRate() {
        if (isPause()) {
            ToastUtil.showShort(context, context.getResources().getString(R.string.change_play_rate_disable));
        } else {
            if (PLAY_RATE == PLAY_RATE_NORMAL) {
                PLAY_RATE = PLAY_RATE_TWO_TIME;
                changePlayRateTipTv.setText(context.getString(R.string.change_play_rate_double));
            } else if (PLAY_RATE == PLAY_RATE_TWO_TIME) {
                PLAY_RATE = PLAY_RATE_FOUR_TIME;
                changePlayRateTipTv.setText(context.getString((R.string.change_play_rate_fourfold)));
            } else if (PLAY_RATE == PLAY_RATE_FOUR_TIME) {
                PLAY_RATE = PLAY_RATE_NORMAL;
                changePlayRateTipTv.setText(context.getString((R.string.change_play_rate_normal)));
            }
            doChangePlayBackRate(PLAY_RATE);
        }
    }

    /**
     * Returning to normal schedules hiding the rate button after 2 s; faster rates keep it on
     * screen. The host hears the change before the proxy applies it.
     */
    private void doChangePlayBackRate(float playBackRate) {
        removehandlermsg(MESSAGE_HIDE_PLAY_RATE);
        if (playBackRate == PLAY_RATE_NORMAL) {
            sendEmptyMessageDelayed(MESSAGE_HIDE_PLAY_RATE, 2000);
        }

        if (onPlayListener != null) {
            onPlayListener.changePlayRate(playBackRate);
        }
        showPlayRateAnim();

        if (mPlayerViewProxy != null) {
            mPlayerViewProxy.setPlaybackRate(playBackRate);
        }
    }

    /**
     * Does nothing while paused; the icon spins once per 500 ms at two-time and once per 250 ms at
     * four-time, and stops at normal.
     */
    private void showPlayRateAnim() {
        if(isPause()) {
            return;
        }
        if (PLAY_RATE == PLAY_RATE_NORMAL) {
            stopPlayRateAnim();
        } else if (PLAY_RATE == PLAY_RATE_TWO_TIME) {
            startPlayRateAnim(500);
        } else if (PLAY_RATE == PLAY_RATE_FOUR_TIME) {
            startPlayRateAnim(250);
        }
    }

    /**
     * Rotates the icon about its own center at constant speed, forever, until stopPlayRateAnim
     * clears it.
     */
    private void startPlayRateAnim(int duration) {
        changePlayRate.clearAnimation();
        changePlayRate.setImageResource(R.drawable.change_play_rate);
        RotateAnimation rotateAnimation =
                new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        changePlayRate.startAnimation(rotateAnimation);
    }

    private void stopPlayRateAnim() {
        changePlayRate.clearAnimation();
        changePlayRate.setImageResource(R.drawable.change_play_rate_normal);
    }

    public void setVideoUrlId(String videoUrlId) {
        this.videoUrlId = videoUrlId;
    }

    /**
     * Shown as the end time when the mobile-data prompt keeps playInner from starting.
     */
    public void setDefaultDurationStr(String defaultVideoDuration) {
        this.defaultDurationStr = defaultVideoDuration;
    }

    /**
     * Any registration failure is ignored; the volume-rise unmute then simply does not happen for
     * this play.
     */
    private void registerVolumeChangeReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            context.getApplicationContext().registerReceiver(mVolumeChangeReceiver, filter);
        } catch (Exception e) { }
    }

    /**
     * unregisterReceiver throws when the receiver is not registered, as when stopPlay runs before
     * any play or twice in a row; the catch absorbs it.
     */
    private void unRegisterVolumeChangeReceiver() {
        try {
            context.getApplicationContext().unregisterReceiver(mVolumeChangeReceiver);
        } catch (Exception e) { }
    }

    public void stopPlayVideo() {
        stopPlay();
    }

    /**
     * Pauses the player and also closes the play-time stat and any recording; it does not change
     * status, so callers set the status themselves.
     */
    public void pause() {
        if (mPlayerViewProxy != null) {
            mPlayerViewProxy.pause();
        }

        if (onPlayListener != null) {
            onPlayListener.onPauseCalled();
        }
        stopPlayRateAnim();
        changePlayRateLayout.setAlpha(0.5f);
        onStat(2);
        finishRecord();
        if (mControlListener != null) {
            mControlListener.OnPause(videoId);
        }
    }

    /**
     * On mobile data netCheck(2) may show the blocking prompt and skip the resume; the rate
     * animation and full alpha of the rate button are restored either way.
     */
    public void resume() {
        if (mNetMonitor.isInDataNet()) {
            if (netCheck(2, false)) {
                realResume();
            }
        } else {
            realResume();
        }
        showPlayRateAnim();
        changePlayRateLayout.setAlpha(1f);
    }

    /**
     * While still buffering only the loading UI is shown; otherwise audio focus is requested, the
     * player resumes and the play timer restarts. OnResume is sent in both cases.
     */
    private void realResume() {
        if (beginBuffer) {
            statusChange(STATUS_LOADING);
        } else {
            requestMediaFocus();
            if (mPlayerViewProxy != null) {
                mPlayerViewProxy.resume();
            }
            if (onPlayListener != null) {
                onPlayListener.onResumeCalled();
            }
            onStat(1);
            statusChange(STATUS_PLAYING);
            prepare = true;
        }
        if (mControlListener != null) {
            mControlListener.OnResume(videoId);
        }
    }

    /**
     * Last known position per video id, static so it outlives instances; every access goes through
     * the synchronized methods below because onProgressChange writes from the callback thread.
     */
    private static final Map<String, Integer> urlHolder = new HashMap<>();

    /**
     * Returns -1 for an id never stored.
     */
    public static synchronized int getPosition(String key) {
        if (urlHolder.containsKey(key)) {
            return urlHolder.get(key);
        }
        return -1;
    }

    /**
     * Null or empty keys are ignored, so a play without a video id stores nothing.
     */
    public static synchronized void setPosition(String key, int position) {
        if (!TextUtils.isEmpty(key)) {
            urlHolder.put(key, position);
        }
    }

    private String url;

    /**
     * setVideoId runs first so a new id resets the stat totals. With both url and vid set the URL
     * is routed through LocalServer via getUrl; otherwise it is used as given.
     */
    public void play(String url, int position, String vid) {
        setVideoId(vid);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(vid)) {
            this.url = getUrl(videoUrlId, url);
        } else {
            this.url = url;
        }

        playInner(this.url, position);
    }

    /**
     * The LocalServer key is videoUrlId when set, otherwise DigestUtil.hash of the URL, so the
     * same URL without an id always maps to the same key.
     */
    public static String getUrl(String videoUrlId, String url) {
        String hash = TextUtils.isEmpty(videoUrlId) ? DigestUtil.hash(url) : videoUrlId;
        return LocalServer.getPlayUrl(hash, url);
    }

    /**
     * startPosition is recorded even for an empty URL, which then returns without playing.
     * Otherwise the previous play is stopped and reset, and on mobile data netCheck(1) either
     * shows a tip and starts or shows the blocking prompt and leaves playback stopped with the
     * default duration text.
     */
    private void playInner(String url, int position) {
        Logger2.log(TAG, "play url= " + url + "currentPosition = " + position);
        startPosition = position;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        initMobilePlayingSwitcher();
        resetProgress();
        stopPlay();
        refreshMute();
        registerVolumeChangeReceiver();
        updateDanmuSwitcher();
        // fromDataNetContinue is consumed here so only the play right after the user accepted
        // mobile data skips the check.
        if (fromDataNetContinue || !mNetMonitor.isInDataNet()) {
            fromDataNetContinue = false;
            start(position);
        } else {
            if (netCheck(1, false)) {
                start(position);
            } else {
                hideController();
                ViewHelper.text(videoEndTime, defaultDurationStr);
            }
        }
    }

    /**
     * A null listener means this view is never told when another app takes audio focus.
     */
    private void requestMediaFocus() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);

        if (audioManager != null) {
            try {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every pending handler message, including an older load timeout, before
     * statusChange(STATUS_LOADING) schedules a fresh 20 s one; detail styles also show
     * videoFinish2.
     */
    private void start(int position) {
        requestMediaFocus();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hide();
        statusChange(STATUS_LOADING);
        if (uiStyle != UI_STYLE_BATCH && uiStyle != UI_STYLE_NORMAL
                && uiStyle != UI_STYLE_SUBJECT_LIST && uiStyle != UI_STYLE_LIST && uiStyle != UI_STYLE_TOPIC) {
            ViewHelper.visible(videoFinish2);
        }
        startVideo(position);
        reportAction("playvideo");
        mCheckError.start(videoId);
        if (mDebugmodel) {
            String p = mPlayerViewProxy.isSystemPlayer() ? "S" : "C";
            TextView tv = (TextView) findViewById(R.id.player_is_system);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(p);
            }
        }
    }

    /**
     * Resumes at the stored position for vid; an id never stored yields -1, which is passed on as
     * the start position unchanged.
     */
    public void play(String url, String vid) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        play(url, getPosition(vid), vid);
    }

    private String defaultDurationStr;

    /**
     * Returns false only when the mobile-playing switch is on and this is not a wifi call: it then
     * shows the blocking continue prompt with watch-later (show 1 before start, 2 while playing).
     * Otherwise it returns true, possibly after a non-blocking tip that hides after 3 s; a video
     * that already had 4 tips returns true at once.
     */
    private boolean netCheck(int show, boolean circle) {
        long videoSize = onPlayListener == null ? 0 : onPlayListener.getVideoSize();
        // A size of 0 gives an empty string, so the formatted prompts show no size.
        String formatSize = videoSize == 0 ? "" : NumberFormatUtils.formatSizeAdaptive(videoSize);
        // The blocking prompt ignores the popTimes cap and shows every time the switch is on.
        if (mobilePlayingSwitcher && !circle) {
            if (onPlayListener != null) {
                onPlayListener.onQdasEvent("scream_detail", videoId, "show", "gprs_confirm");
            }
            if (show == 1) {
                showError(String.format(context.getResources().getString(R.string.net_check_text_1), formatSize),
                        context.getResources().getString(R.string.btn_text_continue), TAG_CONTINUE);
                ViewHelper.visible(watchLater);
                updateWatchLaterUI();
                showDataTips = false;
            } else if (show == 2) {
                showError(String.format(context.getResources().getString(R.string.net_check_text_2), formatSize),
                        context.getResources().getString(R.string.btn_text_continue), TAG_CONTINUE);
                ViewHelper.visible(watchLater);
                updateWatchLaterUI();
                showDataTips = false;
            }
            return false;
        }

        if(!TextUtils.isEmpty(videoId)) {
            Integer integer = popTimes.get(videoId);
            if(integer == null) {
                integer = 0;
            }
            if(integer >= 4) {
                return true;
            }
            // Counted only when a tip can actually show: every wifi call, or a mobile call while
            // showDataTips is set.
            if (circle || showDataTips) {
                integer++;
                popTimes.put(videoId, integer);
            }
        }

        // circle is true only from onWifi; the wifi tip re-arms showDataTips so the next switch
        // back to mobile data can tip again.
        if (circle) {
            if (onPlayListener != null) {
                onPlayListener.onQdasEvent("scream_detail", videoId, "show", "wifi_tip");
            }
            ViewHelper.visible(tipsInfo);
            tipsInfo.setText(context.getResources().getString(R.string.net_check_text_5));
            tipsInfo.setBackgroundColor(Color.parseColor("#b3019853"));
            showDataTips = true;
        } else {
            if (show == 1 && showDataTips) {
                if (onPlayListener != null) {
                    onPlayListener.onQdasEvent("scream_detail", videoId, "show", "gprs_tip");
                }
                // After the user has accepted mobile data once (NetMonitor.isIgnore), the lighter
                // text 3 replaces text 1; text 4 replaces text 2 the same way.
                String gprs = NetMonitor.isIgnore() ? String.format(context.getResources().getString(R.string.net_check_text_3), formatSize)
                        : String.format(context.getResources().getString(R.string.net_check_text_1), formatSize);
                ViewHelper.visible(tipsInfo);
                tipsInfo.setText(gprs);
                tipsInfo.setBackgroundColor(Color.parseColor("#b3000000"));
                showDataTips = false;
            } else if (show == 2 && showDataTips) {
                if (onPlayListener != null) {
                    onPlayListener.onQdasEvent("scream_detail", videoId, "show", "gprs_tip");
                }
                String gprs = NetMonitor.isIgnore() ?
                        String.format(context.getResources().getString(R.string.net_check_text_4), formatSize)
                        : String.format(context.getResources().getString(R.string.net_check_text_2), formatSize);
                ViewHelper.visible(tipsInfo);
                tipsInfo.setText(gprs);
                tipsInfo.setBackgroundColor(Color.parseColor("#b3000000"));
                showDataTips = false;
            }
        }

        // Every path that reaches here re-arms the 3 s dismiss, so a new check extends the banner
        // rather than stacking timers.
        mainHandler.removeCallbacks(dismissTipsRunnable);
        mainHandler.postDelayed(dismissTipsRunnable, 3000);

        return true;
    }

    private void updateWatchLaterUI() {
        if(onPlayListener != null){
            isAddedWatchLater(onPlayListener.addedWatchLater(videoId));
        }
    }

    /**
     * An already-added video hides and disables the button and switches it to the grey style;
     * otherwise it is enabled with the normal style.
     */
    private void isAddedWatchLater(boolean addedWatchLater) {
        if(watchLater == null) {
            return;
        }
        if (addedWatchLater) {
            ViewHelper.gone(watchLater);
            watchLater.setEnabled(false);
            watchLater.setText(context.getResources().getString(R.string.text_shgk_added));
            watchLater.setTextColor(Color.parseColor("#4cffffff")); // 30%透明度
            watchLater.setBackgroundResource(R.drawable.player_continue_gray_btn);
        } else {
            watchLater.setEnabled(true);
            watchLater.setText(context.getResources().getString(R.string.text_shgk));
            watchLater.setTextColor(Color.parseColor("#ffffffff"));
            watchLater.setBackgroundResource(R.drawable.player_continue_btn);
        }
    }

    /**
     * Applies the global mute before starting so a muted session never plays a burst of sound,
     * then opens the play timer; the rate button is shown only when the proxy is not using the
     * system player.
     */
    private void startVideo(int position) {
        checkGlobalMute();
        if (mPlayerViewProxy != null) {
            mPlayerViewProxy.start(url, position);
        }
        if (onPlayListener != null) {
            onPlayListener.onStartCalled();
        }

        onStat(1);
        if (mControlListener != null) {
            mControlListener.OnStart(videoId);
        }

        int visibility = mPlayerViewProxy.isSystemPlayer() ? View.GONE : View.VISIBLE;
        changePlayRateLayout.setVisibility(visibility);
    }

    /**
     * Position in milliseconds; nothing happens without a proxy.
     */
    private void seekTo(int l) {
        if (mPlayerViewProxy != null) {
            mPlayerViewProxy.seekTo(l);
        }
    }

    /**
     * Stops sensor tracking and locks the activity to its current side through
     * enableActivityOrientation(false).
     */
    public void disableOrientation() {
        if(mOrientationEventListener != null){
            mOrientationEventListener.disable();
        }
        enableActivityOrientation(false);
    }

    private OrientationEventListener mOrientationEventListener;

    /**
     * Returns true only when system auto-rotate is on and the sensor listener was enabled.
     * UGC-detail, my-product and batch styles never rotate, nor do idle or error states, nor a
     * completed video in portrait. With auto-rotate off, orientation is locked instead.
     */
    public boolean updateOrientation() {
        if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT || uiStyle == UI_STYLE_BATCH) {
            return false;
        }
        if (isPortrait() && status == STATUS_COMPLETED) {
            return false;
        }
        if (status == STATUS_IDLE || status == STATUS_ERROR) {
            return false;
        }
        // ACCELEROMETER_ROTATION reads 1 when the user has auto-rotate on; a missing setting
        // counts as off.
        boolean autoRotateOn = (Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        if (autoRotateOn) {
            if (mOrientationEventListener != null) {
                mOrientationEventListener.enable();
                enableActivityOrientation(true);
                return true;
            }
        } else {
            disableOrientation();
        }

        return false;
    }

    /**
     * Needs context to be an Activity. true hands orientation to the sensor; false requests
     * NOSENSOR, which ignores the sensor, if either this view or the activity is portrait, else
     * fixed landscape.
     */
    private void enableActivityOrientation(boolean enable) {
        if (context == null) {
            return;
        }
        boolean keepPortrait = isPortrait() || DeviceInfo.isPortrait((Activity) context);
        int orientation = keepPortrait ? ActivityInfo.SCREEN_ORIENTATION_NOSENSOR :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        ((Activity) context).setRequestedOrientation(enable ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : orientation);
    }

    /**
     * Zero sizes keep the previous value; a square frame counts as not landscape, e.g. 720 by 1280
     * gives false.
     */
    private void treatOrientation(int width, int height) {
        if(width != 0 && height != 0) {
            this.mIsVideoLandscape = width > height;
        }
    }

    /**
     * Restores rendering if the host had paused, then resumes when paused by status or by a real
     * onPause, seeking back to the saved position first. isAnima re-runs statusChange to redraw
     * the panels for the current state.
     */
    public void onResume(boolean isAnima) {
        Logger2.log(TAG, "onResume url= " + this.url + ",status = " + status + ",lastStatus"
                + lastStatus);
        if (!visible) {
            if (mPlayerViewProxy != null) {
                mPlayerViewProxy.resumeRendering();
                mPlayerViewProxy.setInBackground(false);
            }
            visible = true;
        }
        if (status == STATUS_PAUSE || reallyPause) {
            if (currentPosition > 0) {
                seekTo(currentPosition);
            }
            resume();
        }
        reallyPause = false;
        if (!TextUtils.isEmpty(this.url) && isAnima) {
            statusChange(status);
        }
        updateOrientation();
    }

    /**
     * The proxy's background flag follows window visibility, independently of the visible field
     * that onPause and onResume manage.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            if (mPlayerViewProxy != null) {
                mPlayerViewProxy.setInBackground(false);
            }
        } else {
            if (mPlayerViewProxy != null) {
                mPlayerViewProxy.setInBackground(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateOrientation();
        }
    }

    /**
     * Returns whether active playback was paused. reallyPause is only written on the first onPause
     * after becoming visible, so a second onPause while hidden, which finds the status already
     * paused and returns false, cannot clear it.
     */
    public boolean onPause() {
        Logger2.log(TAG, "onPause url= " + this.url + ",status = " + status + ",lastStatus" + lastStatus);
        boolean wasVisible = visible;
        if (visible) {
            if (mPlayerViewProxy != null) {
                mPlayerViewProxy.pauseRendering();
                mPlayerViewProxy.setInBackground(true);
            }
            visible = false;
        }
        boolean operation = pauseOperation();
        if (wasVisible) {
            reallyPause = operation;
        }
        return operation;
    }

    /**
     * pause() runs every time, but status moves to pause, and true is returned, only from loading
     * or playing. The position is saved for onResume and progress polling stops.
     */
    public boolean pauseOperation() {
        Logger2.log(TAG, "pauseOperation url= " + url + ",status = " + status + ",lastStatus" + lastStatus);
        pause();
        currentPosition = getCurrentPos();
        boolean operation = false;
        if (status == STATUS_LOADING || status == STATUS_PLAYING) {
            status = STATUS_PAUSE;
            statusChange(status);
            operation = true;
        }
        removehandlermsg(MESSAGE_SHOW_PROGRESS);
        return operation;
    }

    /**
     * Consumes back in this order: stop a recording, leave sensor landscape by requesting
     * portrait, or leave the fullscreen layout; returns false to let the host handle it otherwise.
     */
    public boolean onBackPressed() {
        if (isRecording()) {
            finishRecord();
            return true;
        }
        if (ScreenHelper.getScreenOrientation((Activity) context) ==
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                ScreenHelper.getScreenOrientation((Activity) context) ==
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        if (!portrait) {
            setPortrait(true);
            fullViewChanged(false);
            return true;
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.log(TAG, "onDetachedFromWindow url= " + url);
    }

    /**
     * Only handled in portrait; in fullscreen a double tap does nothing here.
     */
    public void onDoubleTap() {
        if (onPlayListener != null && portrait) {
            onPlayListener.onMethodOverride(3);
        }
    }

    private void onVideoShgk() {
        if (onPlayListener != null) {
            onPlayListener.onMethodOverride(1);
        }
    }

    private void onNextPlay() {
        if (onPlayListener != null) {
            onPlayListener.onPlay(NEXT);
        }
        reportPlayingAction("next");
    }

    private void onPrePlay() {
        if (onPlayListener != null) {
            onPlayListener.onPlay(PRE);
        }
        reportPlayingAction("last");
    }

    public static final int SHARE_TYPE_SHOT = 0;
    public static final int SHARE_TYPE_RECORD = 1;

    /**
     * Returns the proxy's result, which beginRecord treats as success only when 0, or -1 when no
     * proxy exists.
     */
    public int startRecord(String filePath) {
        int result = -1;
        if(mPlayerViewProxy != null) {
            result = mPlayerViewProxy.startRecord(filePath, "mp4", null);
        }
        return result;
    }

    public int stopRecord() {
        int result = -1;
        if (mPlayerViewProxy != null) {
            result = mPlayerViewProxy.stopRecord();
        }
        return result;
    }

    public boolean snapshot(String effectiveStorePath) {
        boolean result = false;
        if (mPlayerViewProxy != null) {
            result = mPlayerViewProxy.snapshot(effectiveStorePath);
        }
        return result;
    }

    /**
     * parentHide removes every child of the parent, this view included. The controller tag is
     * chosen by whether the parent is a FullEmbedView, and status becomes idle without touching
     * the player.
     */
    public void resetController(int visibility, boolean parentHide) {
        Logger2.log(TAG, "resetController");
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            if (parentHide) {
                parent.removeAllViews();
            }
            if(parent instanceof FullEmbedView) {
                resetControllerImp(visibility, parent, PLAYER_FULL_CONTROL_TAG);
            } else {
                resetControllerImp(visibility, parent, PLAYER_CONTROL_TAG);
            }
        }

        status = STATUS_IDLE;
    }

    /**
     * The controller is looked up under the grandparent; its end view is hidden and its idle view
     * shown so the item returns to its pre-play look.
     */
    private void resetControllerImp(int visibility, ViewGroup parent, Object tag) {
        View itemView = (View) parent.getParent();

        View viewById = itemView.findViewWithTag(tag);
        if (viewById != null) {
            viewById.setVisibility(visibility);

            View viewByIdIdle;
            View viewByIdEnd;

            viewByIdEnd = viewById.findViewWithTag(PLAYER_CONTROL_END_TAG);
            viewByIdIdle = viewById.findViewWithTag(PLAYER_CONTROL_IDLE_TAG);

            if (viewByIdEnd != null) {
                viewByIdEnd.setVisibility(View.INVISIBLE);
            }
            if (viewByIdIdle != null) {
                viewByIdIdle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both the normal and the full controller found under the grandparent; does nothing
     * while this view is detached or its parent has no parent.
     */
    public void hideController() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent == null) {
            return;
        }
        View itemView = (View) parent.getParent();

        if(itemView == null) {
            return;
        }

        View viewById = itemView.findViewWithTag(PLAYER_CONTROL_TAG);
        if (viewById != null) {
            Logger2.log(TAG, "hideController itemView = " + itemView + " viewById = " + viewById);
            viewById.setVisibility(View.GONE);
        }

        View viewByIdFull = itemView.findViewWithTag(PLAYER_FULL_CONTROL_TAG);
        if (viewByIdFull != null) {
            viewByIdFull.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a cover URL; showErrorWight calls it only when no frame has been rendered yet.
     */
    private void showCover() {
        if(!TextUtils.isEmpty(coverUrl) && coverView != null) {
            ViewHelper.visible(coverView);
            coverView.setImageURI(Uri.parse(coverUrl));
        }
    }

    private void hideCover() {
        ViewHelper.gone(coverView);
    }

    public void setPlayerContainer(ViewGroup container) {
        this.playerContainer = container;
    }

    public ViewGroup getPlayerContainer() {
        return playerContainer;
    }

    /**
     * An overload, not ViewGroup.addView(View): it clears this view's current parent of all
     * children, then makes this the only child of container at full size.
     */
    public void addView(ViewGroup container) {
        if (this.getParent() != null) {
            ( (ViewGroup)this.getParent() ).removeAllViews();
        }

        container.removeAllViews();
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * portrait is taken from the new configuration, then fullViewChanged relayouts without
     * animation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        fullViewChanged(false);
    }

    /**
     * The first call creates fullEmbedView hidden in the content parent and adds fullCtrlView
     * unless a full-control view is already there; later calls re-add fullCtrlView only after a
     * swap. fullEmbedView then decides whether this view is resized here or handled by it, or
     * forces portrait.
     */
    private void fullViewChanged(boolean bAnim) {
        if(fullEmbedView == null) {
            contentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

            fullEmbedView = new FullEmbedView(context, this);
            // Without animation the background is black at once; with animation it turns black
            // after the 500 ms delay below.
            if (!bAnim) {
                fullEmbedView.setBackgroundColor(Color.BLACK);
            }
            fullEmbedView.setVisibility(View.GONE);
            contentParent.addView(fullEmbedView);
            if (fullCtrlView != null && contentParent.findViewWithTag(PlayerView.PLAYER_FULL_CONTROL_TAG) == null) {
                contentParent.addView(fullCtrlView);
            }
        } else {
            if(fullCtrlChange) {
                fullCtrlChange = false;
                removeCtrlView();
                if (fullCtrlView != null && contentParent != null) {
                    contentParent.addView(fullCtrlView);
                }
            }
        }

        if(fullEmbedView != null) {
            if (fullEmbedView.onConfigurationChanged(this, portrait)) {
                if (!fullEmbedView.doHandleConfigurationChanged(portrait)) {
                    doOnConfigurationChanged(portrait, true, null, bAnim);
                    if (this.handler != null) {
                        // 500 ms matches the height animation in doOnConfigurationChanged, so the
                        // black backdrop appears once the player has finished growing.
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fullEmbedView != null) {
                                    fullEmbedView.setBackgroundColor(Color.BLACK);
                                }
                            }
                        }, 500);
                    }
                } else {
                    if (fullEmbedView != null) {
                        fullEmbedView.setBackgroundColor(Color.BLACK);
                    }
                }
            } else {
                // fullEmbedView refused the change, so the view falls back to portrait and the
                // button icon follows.
                setPortrait(true);
                updateFullScreenButton();
                if (fullEmbedView != null) {
                    fullEmbedView.setBackgroundColor(Color.BLACK);
                }
            }
        }

        if (isPortrait()) {
            getTextFromHToP();
        } else {
            getTextFromPToH();
        }

        // The rate button sits higher in fullscreen, where the seek bar is visible.
        relayoutPlayRate(!isPortrait());

        if (onPlayListener != null) {
            onPlayListener.fullViewChanged(isPortrait());
        }

        resetShareButton();
    }

    /**
     * Two of the share buttons are shown only when the activity is not portrait.
     */
    private void resetShareButton() {
        if(DeviceInfo.isPortrait((Activity) context)) {
            findViewById(R.id.video_player_share_qq).setVisibility(View.GONE);
            findViewById(R.id.video_player_share_qzone).setVisibility(View.GONE);
        } else {
            findViewById(R.id.video_player_share_qq).setVisibility(View.VISIBLE);
            findViewById(R.id.video_player_share_qzone).setVisibility(View.VISIBLE);
        }
    }

    private void getTextFromPToH() {
        ViewGroup playerCtrlTag = (ViewGroup) this.getParent();
        if (playerCtrlTag == null) {
            return;
        }
        View itemView = (View) playerCtrlTag.getParent();
        if (itemView == null) {
            return;
        }
        View fullEmbedTag = (View) itemView.getParent();
        if (fullEmbedTag == null) {
            return;
        }
    }

    private void getTextFromHToP() {
        ViewGroup playerCtrlTag = (ViewGroup) this.getParent();
        if (playerCtrlTag == null) {
            return;
        }
        View itemView = (View) playerCtrlTag.getParent();
        if (itemView == null) {
            return;
        }
        View fullEmbedTag = (View) itemView.getParent();
        if (fullEmbedTag == null) {
            return;
        }
    }

    /**
     * Needs the layout params of an attached view. Portrait uses the setPlayerWH size, else screen
     * width by 210dp; landscape uses the full display, animated over 500 ms for PGC detail with
     * bAnim. Afterwards the fade timer restarts unless paused, and a completed video returning to
     * portrait becomes idle and reports onComplete.
     */
    public void doOnConfigurationChanged(final boolean isPortrait, boolean bShowStatus, Object ext,
                                         boolean bAnim) {
        setPortrait(isPortrait);

        if (videoView != null) {
            setFullScreen(!isPortrait);

            if (isPortrait) {
                final int width = DeviceInfo.getScreenWidthCached(context);
                final ViewGroup.LayoutParams vLp = getLayoutParams();
                if (uiStyle == UI_STYLE_NORMAL) {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (initWidth == 0) {
                    vLp.width = width;
                } else {
                    vLp.width = initWidth;
                }

                if (initHeight == 0) {
                    vLp.height = DensityUtils.dpToPx(getContext(), 210);
                } else {
                    vLp.height = initHeight;
                }
                setLayoutParams(vLp);
                requestLayout();
            } else {
                final int height = context.getResources().getDisplayMetrics().heightPixels;
                final int width = context.getResources().getDisplayMetrics().widthPixels;
                final ViewGroup.LayoutParams vLp = getLayoutParams();
                vLp.width = width;
                if (bAnim && uiStyle == PlayerView.UI_STYLE_PGC_DETAIL) {
                    ValueAnimator va = ValueAnimator.ofFloat(0, 1);
                    va.setDuration(500);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();
                            // Math.max keeps the height from shrinking during the animation, e.g.
                            // with the view at 630 and a display of 1080, v = 0.3 gives max(630,
                            // 324) = 630 and v = 0.8 gives 864.
                            vLp.height = (int) Math.max(getHeight(), height * v);
                            setLayoutParams(vLp);
                        }
                    });
                    va.start();
                } else {
                    vLp.height = height;
                    setLayoutParams(vLp);
                    requestLayout();
                }
            }

            updateFullScreenButton();
            if (bShowStatus) {
                removehandlermsg(MESSAGE_FADE_OUT);
                if (status != STATUS_PAUSE) {
                    sendMessageDelayed(MESSAGE_FADE_OUT, DEFAULT_TIMEOUT);
                }
            }

            if (bShowStatus && status == STATUS_COMPLETED) {
                status = STATUS_IDLE;
                if (portrait && onPlayListener != null) {
                    onPlayListener.onComplete(uiStyle);
                }
            } else if (!bShowStatus && portrait) {
                if (onPlayListener != null) {
                    onPlayListener.onPortrait(ext);
                }
            }
        }
    }

    /**
     * Same as the four-argument form without the landscape height animation.
     */
    public void doOnConfigurationChanged(final boolean isPortrait, boolean bShowStatus, Object ext) {
        doOnConfigurationChanged(isPortrait, bShowStatus, ext, false);
    }

    /**
     * Entering fullscreen always sets the window flag; leaving clears it only for the normal,
     * subject-list, list and topic styles, so detail styles keep a fullscreen window.
     */
    private void setFullScreen(boolean fullScreen) {
        if (context != null) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (fullScreen) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
            } else {
                if (uiStyle == UI_STYLE_NORMAL || uiStyle == UI_STYLE_SUBJECT_LIST || uiStyle == UI_STYLE_LIST || uiStyle == UI_STYLE_TOPIC) {
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                activity.getWindow().setAttributes(attrs);
            }
        }
    }

    /**
     * Name the two show values that netCheck accepts.
     */
    private static final int FLAG_NET_CHECK_START = 1;
    private static final int FLAG_NET_CHECK_PLAYING = 2;
    /**
     * When true, mobile data puts playback behind the blocking continue prompt; accepting once
     * clears it for every instance and sets NetMonitor's ignore flag.
     */
    private static volatile boolean mobilePlayingSwitcher;
    /**
     * Read once at class load from the application context, so AppContextHolder must be ready
     * before PlayerView is first used.
     */
    private static final int thumbOffset;
    static {
        thumbOffset = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.thumb_offset);
    }

    /**
     * After the user has chosen to ignore mobile data the switch stays off; otherwise it follows
     * the 4g_on preference, on by default.
     */
    private void initMobilePlayingSwitcher() {
        if (NetMonitor.isIgnore()) {
            mobilePlayingSwitcher = false;
        } else {
            mobilePlayingSwitcher = Prefs.getBoolean("4g_on", true);
        }
    }

    /**
     * The listener reacts to network switches for as long as it is registered; onDestroy removes
     * it and unregisters the receiver.
     */
    private void initNetMonitor() {
        initMobilePlayingSwitcher();
        mNetMonitor.setNetChangeListener(new NetMonitor.OnNetChangeListener() {
            @Override
            public void onWifi() {
                Logger2.log(TAG, "onWifi");
                // Only reacts while in the foreground and during an active play, so switching to
                // wifi does not restart a finished or idle player.
                if(visible && status != STATUS_COMPLETED && status != STATUS_IDLE){
                    // netCheck with circle true returns true on every path, so this branch always
                    // runs: it shows the wifi tip, resumes a paused play or restarts from the
                    // current position, and hides the prompt.
                    if(netCheck(2, true)){
                        if(status == STATUS_PAUSE){
                            resume();
                        }else{
                            playInner(url, getCurrentPos());
                        }
                        ViewHelper.gone(view_jky_player_tip_control);
                    }
                }
            }

            @Override
            public void onMobile() {
                Logger2.log(TAG, "onMobile");
                onMobileCheck();
            }

            @Override
            public void onDisConnect() {
                Logger2.log(TAG, "onDisConnect");
            }
        });

        mNetMonitor.registerNetReceiver();
    }

    /**
     * Acts only while loading or playing; if the blocking prompt appears, playback pauses and the
     * center control is hidden so only the prompt shows.
     */
    private void onMobileCheck() {
        if ((status == STATUS_LOADING || status == STATUS_PLAYING)
                && !netCheck(2, false)) {
            statusChange(STATUS_PAUSE);
            pause();
            ViewHelper.invisible(playerCenterControl);
        }
    }

    /**
     * The tag decides what the button does on click; watch-later is hidden here and netCheck shows
     * it again after calling this for the data prompt.
     */
    private void showError(String info, String msg, int tag) {
        ViewHelper.gone(watchLater);
        ViewHelper.text(view_jky_player_tip_text, info);
        ViewHelper.text(view_jky_player_tv_continue, msg);
        view_jky_player_tv_continue.setTag(tag);
        showErrorWight();
    }

    /**
     * Sets the status directly and clears prepare, so later pause redraws skip the controls. The
     * cover is shown only if the error came before the first frame.
     */
    private void showErrorWight() {
        status = STATUS_ERROR;
        prepare = false;
        showTopBox(true);
        showCenterBox();
        ViewHelper.invisible(playerCenterControl);
        ViewHelper.visible(view_jky_player_tip_control);
        removehandlermsg(MESSAGE_FADE_OUT);
        if(mPlayerViewProxy != null) {
            if(!mPlayerViewProxy.isFirstFrameRendered()) {
                showCover();
            }
        }
    }

    public static final int SHARE_TYPE_SYSTEM_SHOT = 2;

    /**
     * Upright bands are 0–30, 150–210 and 330 and up; sideways bands are 90–120 and 240–300.
     * Angles between them, and -1 when the device lies flat, leave lastOrientation unchanged,
     * forming a dead zone. E.g. 100 in portrait after an upright reading unlocks rotation once.
     */
    private void initOrientationEvent() {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330) || ((rotation >= 150) && (rotation <= 210))) {
                    if (!portrait && lastOrientation == 1) {
                        enableActivityOrientation(true);
                    }
                    lastOrientation = 0;
                } else if (((rotation >= 90) && (rotation <= 120)) || ((rotation >= 240) && (rotation <= 300))) {
                    if (portrait && lastOrientation == 0) {
                        enableActivityOrientation(true);
                    }
                    lastOrientation = 1;
                }
            }

        };

        // Initial layout mode comes from the activity's current orientation.
        setPortrait(ScreenHelper.getScreenOrientation((Activity) context) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Values for status and lastStatus; only pause and playing count as animated transitions in
     * updateCenterIcon.
     */
    static final int STATUS_ERROR = -1;
    static final int STATUS_IDLE = 0;
    static final int STATUS_LOADING = 1;
    static final int STATUS_PLAYING = 2;
    static final int STATUS_PAUSE = 3;
    static final int STATUS_COMPLETED = 4;

    /**
     * Status last drawn by updateCenterIcon; it chooses between the animated and the static icon,
     * and onBufferingEnd reads it to restore a pause.
     */
    private int lastStatus = STATUS_IDLE;
    /**
     * Milliseconds the controls stay up before fading out.
     */
    private static final int DEFAULT_TIMEOUT = 2000;

    /**
     * Gestures are on by default; the detector feeds videoBox, and endRunnable runs when videoBox
     * reports a gesture end.
     */
    private void initGesture() {
        supportGesture = true;
        videoBox.setClickable(true);
        mGestureListener = new GestureListener(context, this);
        videoBox.setGestureDetector(new GestureDetector(context, mGestureListener));
        endRunnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(endRunnable);
                mGestureListener.setEnable(true);
                String label = null;
                // 0: fast forward, 1: brightness, 2: volume
                switch (mGestureListener.endStat) {
                    case 0:
                        label = "fast";
                        break;
                    case 1:
                        label = "brightness";
                        break;
                    case 2:
                        label = "volume";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(label)) {
                    if (onPlayListener != null) {
                        onPlayListener.onQdasEvent("scream_detail", videoId, label, "");
                    }
                }
                mGestureListener.endStat = -1;
                endGesture(label);
            }
        };
        videoBox.onEndGesture(endRunnable);
    }

    /**
     * The label travels as msg.obj to hideGesture; a null label, as when endStat is -1, only hides
     * the gesture boxes and leaves the controls alone.
     */
    private void endGesture(String obj) {
        volume = -1;
        brightness = -1f;
        if (handler != null) {
            removehandlermsg(MESSAGE_HIDE_GESTURE_BOX);
            Message m = handler.obtainMessage(MESSAGE_HIDE_GESTURE_BOX);
            m.what = MESSAGE_HIDE_GESTURE_BOX;
            m.obj = obj;
            handler.sendMessageDelayed(m, 500);
        }
    }

    /**
     * Stopping before starting restarts the countdown from its first frame; the stop button
     * becomes usable after 1 s and the recording finishes itself after 10 s.
     */
    private void showRecordAnim() {
        finishRecordImage.setImageResource(R.drawable.daojishi_animator);
        AnimationDrawable animationDrawable = (AnimationDrawable) finishRecordImage.getDrawable();
        animationDrawable.stop();
        animationDrawable.start();

        sendEmptyMessageDelayed(MESSAGE_RECORD_STOP_ENABLE, 1000);
        sendEmptyMessageDelayed(MESSAGE_RECORD_TIME_OUT, 10000);
    }

    /**
     * Records to a file named KSP plus the current millis under the external storage record
     * folder; a failed directory creation or start shows up only as a non-zero result. On success
     * orientation is locked and the stop button disabled until the 1 s message.
     */
    private void beginRecord() {
        File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "videoapp" + File.separator + getResources().getString(R.string.player_record_dir));

        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        String recordFile = saveDir.toString() + File.separator
                            + "KSP" + System.currentTimeMillis() + ".mp4";
        File file = new File(recordFile);
        if (file.exists()) {
            file.delete();
        }

        mIsRecordTimeout = false;

        int result = -1;
        try {
            result = startRecord(recordFile);
        } catch (Exception e) { }

        if (result == 0) {
            mIsRecording = true;
            mStartRecordTime = System.currentTimeMillis();
            disableOrientation();
            ViewHelper.gone(videoAlphaFinish);
            ViewHelper.visible(recordView);
            mShareRecordFilePath = recordFile;
            finishRecordImage.setAlpha(0.5f);
            finishRecordImage.setClickable(false);
            showRecordAnim();

        } else {
            sendEmptyMessage(MESSAGE_RECORD_ERROR);
            if (onExtraCtrlListener != null) {
                onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_RECORD, false, "", "", mIsVideoLandscape);
            }
        }
    }

    /**
     * Does nothing unless recording. Reports the stop reason and elapsed ms before stopping, e.g.
     * started at 1000 and ended at 8000 gives "7000". Success is announced later through
     * onRecordSuccess; only a failed stop is reported here.
     */
    private void finishRecord() {
        if (!mIsRecording) {
            return;
        }

        mEndRecordTime = System.currentTimeMillis();
        if (onExtraCtrlListener != null) {
            onExtraCtrlListener.onVideoPlayerShareClickExt(
                true, false,
                mIsRecordTimeout ? "over" : "stop", (mEndRecordTime - mStartRecordTime) + "");
        }

        int result = -1;
        try {
            result = stopRecord();
        } catch (Exception e) { }

        updateAlphaFinish();
        removehandlermsg(MESSAGE_RECORD_TIME_OUT);
        removehandlermsg(MESSAGE_RECORD_STOP_ENABLE);
        ViewHelper.gone(recordView);
        mIsRecording = false;

        if (result != 0) {
            sendEmptyMessage(MESSAGE_RECORD_ERROR);
            if (onExtraCtrlListener != null) {
                onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_RECORD, false,
                        (mEndRecordTime - mStartRecordTime) + "",
                        "", mIsVideoLandscape);
            }
        }
    }

    /**
     * Some ids are matched by name through ViewFinder and others by R.id; both resolve the same
     * layout, so a click on any wired view reaches exactly one branch.
     */
    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger2.log(TAG, "onClick" + v);
            if(v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_fullscreen")) {
                toggleFullScreen();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_center_play")) {
                continuePlay();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "app_video_finish_proxy")
                    || v.getId() == ViewFinder.getResourceIdByName(context, "app_video_finish2")
                    || v.getId() == ViewFinder.getResourceIdByName(context, "app_video_finish_alpha")) {
                finishPlay();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_tv_continue")) {
                // The tag is always set by showError before the tip control is visible; retry
                // resumes from the stored position for the video.
                if (((int) view_jky_player_tv_continue.getTag()) == TAG_RETRY) {
                    playInner(url, getPosition(videoId));
                    String label = getLabel(uiStyle);
                    // List and topic styles report with refer2 as referrer; other styles use the
                    // four-argument event.
                    if (uiStyle == UI_STYLE_LIST || uiStyle == UI_STYLE_TOPIC) {
                        if (onPlayListener != null) {
                            onPlayListener.onQdasEvent("scream_play", videoId, "retryvideo", label, refer2);
                        }
                    } else {
                        if (onPlayListener != null) {
                            onPlayListener.onQdasEvent("scream_play", videoId, "retryvideo", label);
                        }
                    }
                } else if (((int) view_jky_player_tv_continue.getTag()) == TAG_CONTINUE) {
                    if (onPlayListener != null) {
                        onPlayListener.onQdasEvent("scream_detail", videoId, "confirmplay", "gprs_confirm");
                    }
                    // Set before dataNetContinue because it may call playInner, which must skip
                    // the data check this once.
                    fromDataNetContinue = true;
                    dataNetContinue();
                }
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_tv_watch_later")) {
                if (onPlayListener != null) {
                    onPlayListener.onWatchLater();
                }
                if (onPlayListener != null) {
                    onPlayListener.onQdasEvent("scream_watchlater", videoId, "clicklater", "gprs_confirm");
                }
                isAddedWatchLater(true);
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_center_pre")) {
                onPrePlay();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_center_next")) {
                onNextPlay();
            } else if (v.getId() == R.id.video_player_share_weixin ||
                       v.getId() == R.id.video_player_share_weixin_circle ||
                       v.getId() == R.id.video_player_share_sina ||
                       v.getId() == R.id.video_player_share_qq ||
                       v.getId() == R.id.video_player_share_qzone) {
                if (onExtraCtrlListener != null) {
                    onExtraCtrlListener.onVideoPlayerShareClick(v.getId());
                }
            } else if (v.getId() == R.id.app_video_mute) {
                // Toggling changes the global mute as well, so the next started video follows this
                // choice.
                setMute(!mPlayerViewProxy.isMuted());
            } else if (v.getId() == R.id.app_video_mute_outer) {
                setMute(!mPlayerViewProxy.isMuted());
                visibleGlobalMute(false);
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "change_play_rate_layout")) {
                changePlayBackRate();
            } else if (v.getId() == R.id.app_video_menu) {
                onVideoMenu();
            } else if (v.getId() == R.id.app_video_shgk) {
                onVideoShgk();
            } else if (v.getId() == R.id.video_player_share_jieping) {
                // Screenshots need a listener, since shot reports its result only through it.
                if (onExtraCtrlListener != null) {
                    onExtraCtrlListener.onVideoPlayerShareClickExt(false, true, "", "");
                    hide();
                    shot();
                }
            } else if (v.getId() == R.id.video_player_share_lvping) {
                // Ignored in the last second; when not playing a toast explains why, and without a
                // listener nothing happens.
                if (!isRecordEnable) {
                    return;
                }
                if (!isPlaying()) {
                    sendEmptyMessage(MESSAGE_RECORD_DISABLE);
                    return;
                }

                if (onExtraCtrlListener != null) {
                    onExtraCtrlListener.onVideoPlayerShareClickExt(true, true, "", "");

                    // Recording always runs at normal speed, so a faster rate is reset first.
                    if (PLAY_RATE != PlayerView.PLAY_RATE_NORMAL) {
                        PlayerView.PLAY_RATE = PlayerView.PLAY_RATE_NORMAL;
                        doChangePlayBackRate(PlayerView.PLAY_RATE);
                    }

                    hide();
                    beginRecord();
                }
            } else if(v.getId() == R.id.finish_record_image) {
                if(onExtraCtrlListener != null) {
                    finishRecord();
                }
            }
        }
    };

    /**
     * Saves a PNG named KSP plus the current millis; the listener is told the path whether or not
     * the snapshot worked. Only called when onExtraCtrlListener is set.
     */
    private void shot() {
        File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + "videoapp" + File.separator + getResources().getString(R.string.player_shot_dir));

        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        String shotFile = saveDir.toString() + File.separator + "KSP" + System.currentTimeMillis() + ".png";
        File file = new File(shotFile);
        if (file.exists()) {
            file.delete();
        }

        boolean result = false;
        try {
            result = snapshot(file.getAbsolutePath());
        } catch (Exception e) { }
        if (result) {
            onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_SHOT, true, "", file.getAbsolutePath(), mIsVideoLandscape);
        } else {
            sendEmptyMessage(MESSAGE_SHOT_ERROR);
            onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_SHOT, false, "", file.getAbsolutePath(), mIsVideoLandscape);
        }
    }

    /**
     * The action names the state after the toggle: a currently muted player reports unmute.
     */
    private void onMuteStat() {
        if(onPlayListener != null && mPlayerViewProxy != null) {
            onPlayListener.onQdasEvent("scream_play", videoId,
                    mPlayerViewProxy.isMuted() ? "unmute" : "mute",
                            getLabel(uiStyle), refer2);
        }
    }

    /**
     * A stat is sent only when the state actually changes; the global flag is updated either way
     * so later starts follow it.
     */
    private void setMute(boolean mute) {
        if (mute) {
            if(mPlayerViewProxy != null) {
                if(!mPlayerViewProxy.isMuted()) {
                    onMuteStat();
                }
                mPlayerViewProxy.setMute(true);
                setGlobalMute(true);
            }
        } else {
            if(mPlayerViewProxy != null) {
                if(mPlayerViewProxy.isMuted()) {
                    onMuteStat();
                }
                mPlayerViewProxy.setMute(false);
                setGlobalMute(false);
            }
        }

        refreshMute();
    }

    /**
     * Maps a style to its report label; normal, PGC detail and my-product all fall through to
     * detail.
     */
    public static String getLabel(int uiStyle) {
        String label = "detail";
        if (uiStyle == UI_STYLE_UGC_DETAIL) {
            label = "detail2";
        } else if (uiStyle == UI_STYLE_BATCH) {
            label = "laterdetail";
        } else if (uiStyle == UI_STYLE_SUBJECT_LIST) {
            label = "subjectdetail";
        } else if (uiStyle == UI_STYLE_LIST) {
            label = "timeline";
        } else if (uiStyle == UI_STYLE_TOPIC) {
            label = "theme";
        }
        return label;
    }

    private void onVideoMenu() {
        if(onPlayListener != null){
            onPlayListener.onMethodOverride(2);
        }
        reportPlayingAction("report");
    }

    /**
     * Sets the global ignore flag and clears the switch so later checks show only tips. A paused
     * play resumes, loading or playing is left running, and idle, completed or error restarts from
     * 0.
     */
    private void dataNetContinue() {
        NetMonitor.setIgnore(true);
        mobilePlayingSwitcher = false;

        ViewHelper.gone(view_jky_player_tip_control);
        if (status == STATUS_LOADING || status == STATUS_PLAYING ||
                status == STATUS_PAUSE) {
            if (status != STATUS_PLAYING && status != STATUS_LOADING) {
                resume();
                animCtrlOut();
            }
        } else {
            playInner(url, 0);
            showDataTips = false;
        }
    }

    /**
     * Reports back, plus a second event when the data prompt is showing; in fullscreen it returns
     * to portrait, otherwise it finishes the activity.
     */
    private void finishPlay() {
        reportPlayingAction("back");
        if (view_jky_player_tip_control != null && view_jky_player_tip_control.getVisibility() == VISIBLE) {
            if (onPlayListener != null) {
                onPlayListener.onQdasEvent("scream_detail", videoId, "back", "gprs_confirm");
            }
        }
        if (!portrait) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            toggleFullScreen();
        } else {
            ((Activity) context).finish();
        }

    }

    /**
     * Dims the record button while paused and restores it when playing.
     */
    private void enableRecord(boolean enable) {
        if (enable) {
            lvpingView.setAlpha(1);
        } else {
            lvpingView.setAlpha(0.5f);
        }
    }

    /**
     * Center play button: a completed video replays from 0, a playing one pauses, a paused one
     * resumes and anything else starts over from 0. When not prepared the fade timer is removed so
     * controls stay up through the first load.
     */
    private void continuePlay() {
        if (status == STATUS_COMPLETED) {
            ViewHelper.visible(playerCenterControl);
            statusChange(STATUS_PLAYING);
            seekTo(0);
        } else if(status == STATUS_PLAYING || isPlaying()) {
            enableRecord(false);
            statusChange(STATUS_PAUSE);
            pause();
            reportAction("stopvideo");
            reportPlayingAction("stopvideo");
        } else {
            enableRecord(true);
            boolean wasPaused = status == STATUS_PAUSE || isPaused();
            statusChange(STATUS_PLAYING);
            if(wasPaused) {
                resume();
            } else {
                playInner(url, 0);
            }
            reportAction("continuevideo");
            reportPlayingAction("continuevideo");
        }

        updateCenterIcon();

        show(2000, true);
        if (!prepare) {
            removehandlermsg(MESSAGE_FADE_OUT);
        }
    }

    /**
     * Landscape videos rotate the activity; portrait videos keep the orientation and
     * fullViewChanged(true) enlarges the view with animation. From sensor landscape both return to
     * portrait.
     */
    public void toggleFullScreen() {
        reportPlayingAction("fullscreenon");
        if (mIsVideoLandscape) {
            if (ScreenHelper.getScreenOrientation((Activity) context) ==
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                    ScreenHelper.getScreenOrientation((Activity) context) ==
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setPortrait(true);
            } else {
                if (portrait) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setPortrait(false);
                } else {
                    setPortrait(true);
                    fullViewChanged(false);
                }
            }
        } else {
            if (ScreenHelper.getScreenOrientation((Activity) context) ==
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                ScreenHelper.getScreenOrientation((Activity) context) ==
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setPortrait(true);
            } else {
                setPortrait(!portrait);
                fullViewChanged(true);
            }
        }
        updateFullScreenButton();

    }

    /**
     * UGC-detail, my-product and batch styles never show the fullscreen button. In landscape the
     * share button follows the UseShareLayout setting; portrait always hides it.
     */
    private void updateFullScreenButton() {
        Logger2.log(TAG, "updateFullScreenButton status = " + status);
        if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT || uiStyle == UI_STYLE_BATCH) {
            ViewHelper.gone(playerFullScreen);
        } else {
            ViewHelper.visible(playerFullScreen);
            ViewHelper.image(playerFullScreen, portrait ? R.drawable.ic_enlarge : R.drawable.ic_not_fullscreen);

            if (portrait) {
                ViewHelper.gone(videoShare);
                ViewHelper.gone(videoShareVideo);
            } else {
                int visibility = VideoHelper.get().getSetting().UseShareLayout ? View.VISIBLE : View.GONE;
                videoShare.setVisibility(visibility);
            }
        }

        showTopBox(false);

        updateCenterIcon();
    }

    /**
     * Reads the mute state from the proxy, treating a missing proxy as unmuted.
     */
    private void refreshMute() {
        muteImg.setImageResource(mPlayerViewProxy != null && mPlayerViewProxy.isMuted() ? R.drawable.mute_on : R.drawable.mute_off);
    }

    /**
     * Progress is per-mille of duration and capped at 990, so a drag to the very end lands 1%
     * early, e.g. on 200000 ms a drop at 1000 seeks to 198000. A completed video ignores the drop.
     */
    private void initSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setClickable(true);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (status != STATUS_ERROR) {
                            ViewHelper.gone(view_jky_player_tip_control);
                        }
                        progress = Math.min(progress, 990);
                        // duration is the field last written by the sync methods, so the preview
                        // matches what the seek will use.
                        int msec = (int) (progress * 1.0 * duration / 1000);
                        int displayTime = msec / 1000;
                        ViewHelper.text(videoCurrentTime, NumberFormatUtils.formatDuration(displayTime));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isDragging = true;
                    removehandlermsg(MESSAGE_SHOW_PROGRESS);
                    removehandlermsg(MESSAGE_FADE_OUT);
                    seekBar.setThumbOffset(thumbOffset);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_pressed));
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isDragging = false;
                    seekBar.setThumbOffset(PlayerView.thumbOffset);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_normal2));
                    if (status == STATUS_COMPLETED) {
                        return;
                    }

                    int progress = Math.min(seekBar.getProgress(), 990);
                    int newPos = (int) (progress * 1.0 * duration / 1000);
                    seekTo(newPos);
                    setPosition(videoId, newPos);
                    removehandlermsg(MESSAGE_SHOW_PROGRESS);
                    sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                    removehandlermsg(MESSAGE_FADE_OUT);
                    if (status != STATUS_PAUSE && status != STATUS_ERROR) {
                        sendMessageDelayed(MESSAGE_FADE_OUT, DEFAULT_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * Sets playing directly, hides the loading panel and starts polling; extra views tagged
     * at_once hide now and the rest after DEFAULT_TIMEOUT.
     */
    private void firstPlaying() {
        status = STATUS_PLAYING;
        hide();
        removehandlermsg(MESSAGE_LOAD_TIMEOUT);
        ViewHelper.visible(bottomProgress);
        sendEmptyMessage(MESSAGE_SHOW_PROGRESS);

        removehandlermsg(MESSAGE_HIDE_EXTRA_VIEW);
        if (extraViews != null && !extraViews.isEmpty()) {
            for (View view : extraViews) {
                if ("at_once".equals(view.getTag())) {
                    ViewHelper.invisible(view);
                }
            }
        }

        sendEmptyMessageDelayed(MESSAGE_HIDE_EXTRA_VIEW, DEFAULT_TIMEOUT);
    }

    /**
     * Stores the new status and redraws: completed shows the center box and reports; error
     * captures the position and shows the overlay; loading arms the 20 s timeout; playing shows
     * controls with auto-hide; pause does so only once prepared.
     */
    private void statusChange(int status) {
        this.status = status;
        if (status == STATUS_COMPLETED) {
            removehandlermsg(MESSAGE_SHOW_PROGRESS);
            removehandlermsg(MESSAGE_FADE_OUT);
            hide();
            showCenterBox();
            updateCenterIcon();
            handleComplete();
        } else if (status == STATUS_ERROR) {
            removehandlermsg(MESSAGE_SHOW_PROGRESS);
            removehandlermsg(MESSAGE_LOAD_TIMEOUT);
            hide();
            currentPosition = getCurrentPos();
            showErrorWight();
        } else if (status == STATUS_LOADING) {
            removehandlermsg(MESSAGE_SHOW_PROGRESS);
            removehandlermsg(MESSAGE_LOAD_TIMEOUT);
            // 20 s with no start turns into showTimeOut's retry overlay.
            sendEmptyMessageDelayed(MESSAGE_LOAD_TIMEOUT, 20000);
            showCenterBox();
            updateCenterIcon();
            ViewHelper.invisible(playerBtnNext);
            ViewHelper.invisible(playerBtnPre);
        } else if (status == STATUS_PLAYING) {
            removehandlermsg(MESSAGE_LOAD_TIMEOUT);
            show(DEFAULT_TIMEOUT, true);
        } else if (status == STATUS_PAUSE) {
            if (prepare) {
                removehandlermsg(MESSAGE_LOAD_TIMEOUT);
                show(DEFAULT_TIMEOUT, true);
            }
        }
    }

    /**
     * The listener gets the uiStyle, then a finishvideo report follows.
     */
    private void handleComplete() {
        if (onPlayListener != null) {
            onPlayListener.onComplete(uiStyle);
        }

        reportAction("finishvideo");
    }

    private void restorePortrait() {
        if (portrait) {
            if (status == STATUS_COMPLETED) {
                if(onPlayListener != null) {
                    onPlayListener.onComplete(uiStyle);
                }
            }
        } else {
            if (ScreenHelper.getScreenOrientation((Activity) context) ==
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                    ScreenHelper.getScreenOrientation((Activity) context) ==
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setPortrait(true);
                fullViewChanged(false);
            }
        }
    }

    /**
     * Tap toggle for the panel. Showing hides the ctrl box, then animates it in and only
     * afterwards starts polling and the fade timer; hiding animates out and then runs animCtrlOut
     * to leave the thin progress bar.
     */
    public void operatorPanel() {
        removehandlermsg(MESSAGE_HIDE_GESTURE_BOX);
        hideVBS();
        isShowControlPanel =!isShowControlPanel;
        if (isShowControlPanel) {
            ViewHelper.invisible(videoCtrlBox);
            removehandlermsg(MESSAGE_SHOW_PROGRESS);
            removehandlermsg(MESSAGE_FADE_OUT);
            show(DEFAULT_TIMEOUT, false);
            animCtrlIn(new Runnable() {
                @Override
                public void run() {
                    sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                    removehandlermsg(MESSAGE_FADE_OUT);
                    if(status != STATUS_PAUSE) {
                        sendMessageDelayed(MESSAGE_FADE_OUT, DEFAULT_TIMEOUT);
                    }
                }
            });
            reportPlayingAction("coveron");
        } else {
            removehandlermsg(MESSAGE_SHOW_PROGRESS);
            removehandlermsg(MESSAGE_FADE_OUT);
            animCtrlOut(new Runnable() {
                @Override
                public void run() {
                    animCtrlOut();
                }
            });
            reportPlayingAction("coveroff");
        }
    }

    /**
     * force starts progress polling and a fade timer of timeout ms; 0 means stay up, and a paused
     * player never auto-hides.
     */
    private void show(final int timeout, boolean force) {
        isShowControlPanel = true;
        showTopBox(true);
        showBottomBox();
        showCenterBox();
        if(!mPlayerViewProxy.isSystemPlayer()){
            showPlayRate();
        } else {
            ViewHelper.gone(changePlayRateLayout);
        }
        updateCenterIcon();
        updateFullScreenButton();
        ViewHelper.gone(bottomProgress);
        ViewHelper.gone(videoFinish2);
        if (force) {
            sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            removehandlermsg(MESSAGE_FADE_OUT);
            if (timeout != 0) {
                if(status != STATUS_PAUSE) {
                    sendMessageDelayed(MESSAGE_FADE_OUT, timeout);
                }
            }
        }
    }

    private void showBottomBox() {
        Logger2.log(TAG, "showBottomBox");
        ViewHelper.visible(videoBottomBox);
        visibleGlobalMute(false);
    }

    /**
     * false does not hide the top box; it only sets which buttons it holds for the current style
     * and orientation.
     */
    private void showTopBox(boolean visible) {
        if (visible) {
            ViewHelper.visible(videoTopBox);
        }
        if (portrait) {
            if (uiStyle == UI_STYLE_NORMAL) {
                ViewHelper.visible(videoTitle);
                ViewHelper.gone(videoFinish);
                ViewHelper.gone(videoFinishProxy);
                ViewHelper.gone(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else if (uiStyle == UI_STYLE_BATCH) {
                ViewHelper.gone(videoTitle);
                ViewHelper.gone(videoFinish);
                ViewHelper.gone(videoFinishProxy);
                ViewHelper.gone(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else if (uiStyle == UI_STYLE_MY_PRODUCT) {
                ViewHelper.gone(videoTitle);
                ViewHelper.visible(videoFinish);
                ViewHelper.visible(videoFinishProxy);
                ViewHelper.visible(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else if(uiStyle == UI_STYLE_SUBJECT_LIST || uiStyle == UI_STYLE_LIST || uiStyle == UI_STYLE_TOPIC) {
                ViewHelper.visible(videoTitle);
                ViewHelper.gone(videoFinish);
                ViewHelper.gone(videoFinishProxy);
                ViewHelper.gone(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else {
                if (uiStyle == UI_STYLE_PGC_DETAIL) {
                    ViewHelper.gone(videoShgk);
                } else {
                    ViewHelper.visible(videoShgk);
                }
                ViewHelper.gone(videoTitle);
                ViewHelper.visible(videoFinish);
                ViewHelper.visible(videoFinishProxy);
                ViewHelper.visible(videoAlphaFinish);
                ViewHelper.visible(videoMenu);
            }
        } else {
            ViewHelper.gone(videoShgk);
            ViewHelper.visible(videoMenu);
            ViewHelper.visible(videoTitle);
            ViewHelper.visible(videoFinish);
            ViewHelper.visible(videoFinishProxy);
            ViewHelper.visible(videoAlphaFinish);
        }
    }

    /**
     * The rate button animates with the controls only at normal rate; at a faster rate it is
     * already on screen.
     */
    private void animCtrlIn(Runnable endAction) {
        Logger2.log(TAG, "animCtrlIn");
        ViewHelper.animIn(videoCtrlBox, endAction);

        if(PLAY_RATE == PLAY_RATE_NORMAL && !isRecording() && !mPlayerViewProxy.isSystemPlayer()) {
            ViewHelper.animIn(changePlayRateLayout, endAction);
        }

        animCtrlIntExtraView();
    }

    private void animCtrlOut(Runnable endAction) {
        Logger2.log(TAG, "animCtrlOut");
        ViewHelper.animOut(videoCtrlBox, 0, endAction);
        if(PLAY_RATE == PLAY_RATE_NORMAL && !isRecording() && !mPlayerViewProxy.isSystemPlayer()) {
            ViewHelper.animOut(changePlayRateLayout, 0, endAction);
        }

        animCtrlOutExtraView();
    }

    /**
     * Listener decides: when extras cannot hide, only at_once views fade and the rest retry after
     * DEFAULT_TIMEOUT; otherwise all fade.
     */
    private void animCtrlOutExtraView() {
        removehandlermsg(MESSAGE_HIDE_EXTRA_VIEW);
        if (extraViews != null && !extraViews.isEmpty()) {
            if(onExtraCtrlListener != null && !onExtraCtrlListener.canHideExtra()) {
                for(View view : extraViews){
                    if("at_once".equals(view.getTag())) {
                        ViewHelper.animOut(view);
                    }
                }
                sendEmptyMessageDelayed(MESSAGE_HIDE_EXTRA_VIEW, DEFAULT_TIMEOUT);
            } else {
                ViewHelper.animOut(extraViews.toArray(new View[extraViews.size()]));
            }
        }
    }

    private void animCtrlIntExtraView() {
        removehandlermsg(MESSAGE_HIDE_EXTRA_VIEW);
        if (extraViews != null && !extraViews.isEmpty()) {
            ViewHelper.animIn(extraViews.toArray(new View[extraViews.size()]));
        }
    }

    private void cancelAnim() {
        ViewHelper.animCancel(videoCtrlBox);
        if (extraViews != null) {
            for (View view : extraViews) {
                ViewHelper.animCancel(view);
            }
        }
    }

    private void showCenterBox() {
        ViewHelper.visible(videoCenterBox);
    }

    private void hideCenterBox() {
        ViewHelper.invisible(videoCenterBox);
    }

    private void showPlayRate() {
        removehandlermsg(MESSAGE_HIDE_PLAY_RATE);
        ViewHelper.visible(changePlayRateLayout);
        changePlayRateLayout.setAlpha(isPause() ? 0.7f : 1.0f);
        showPlayRateAnim();
    }

    /**
     * At a faster rate the rate button stays visible, dimmed to 0.7, so the active speed remains
     * shown while everything else hides.
     */
    private void hide() {
        isShowControlPanel = false;
        removehandlermsg(MESSAGE_SHOW_PROGRESS);
        hideCenterBox();
        ViewHelper.gone(videoFinish2);
        ViewHelper.gone(videoTopBox);
        ViewHelper.gone(videoBottomBox);
        ViewHelper.gone(bottomProgress);
        ViewHelper.gone(view_jky_player_tip_control);
        removehandlermsg(MESSAGE_HIDE_PLAY_RATE);
        if(PLAY_RATE == PLAY_RATE_NORMAL) {
            stopPlayRateAnim();
            changePlayRateLayout.setAlpha(1.0f);
            ViewHelper.gone(changePlayRateLayout);
        } else {
            changePlayRateLayout.setAlpha(0.7f);
        }
        visibleGlobalMute(true);
    }

    /**
     * Same rule as animCtrlOutExtraView but without animation.
     */
    private void hideExtraViews() {
        if (extraViews != null) {
            if(onExtraCtrlListener != null && !onExtraCtrlListener.canHideExtra()) {
                for(View view : extraViews){
                    if("at_once".equals(view.getTag())) {
                        ViewHelper.invisible(view);
                    }
                }
                sendEmptyMessageDelayed(MESSAGE_HIDE_EXTRA_VIEW, DEFAULT_TIMEOUT);
            } else {
                for(View view : extraViews){
                    ViewHelper.invisible(view);
                }
            }
        }
    }

    /**
     * Cancels any running fade on delay-tagged views before showing them, so an animation cannot
     * hide them again.
     */
    public void showExtraViews() {
        if (extraViews != null) {
            for (View view : extraViews) {
                if ("delay".equals(view.getTag())) {
                    ViewHelper.animCancel(view);
                    ViewHelper.visible(view);
                }
            }
        }
    }

    /**
     * Clears the panels during a gesture but keeps the center box with its controls hidden, so the
     * gesture boxes stand alone.
     */
    private void hideNotGesture() {
        removehandlermsg(MESSAGE_SHOW_PROGRESS);
        removehandlermsg(MESSAGE_FADE_OUT);
        ViewHelper.gone(videoTopBox);
        ViewHelper.gone(videoBottomBox);
        ViewHelper.gone(bottomProgress);
        visibleGlobalMute(true);
        showCenterBox();
        ViewHelper.invisible(playerCenterControl);
    }

    /**
     * With no gesture label only the boxes hide; after a gesture a paused player shows controls
     * without a timer and a playing one fades out.
     */
    private void hideGesture(Object obj) {
        hideVBS();
        if (obj != null) {
            if (status == STATUS_PAUSE) {
                ViewHelper.visible(playerCenterControl);
                show(0, false);
            } else {
                animCtrlOut();
            }
        }
    }

    /**
     * Any pending seek target is applied immediately before the boxes close.
     */
    private void hideVBS() {
        if (newPosition >= 0) {
            removehandlermsg(MESSAGE_SEEK_NEW_POSITION);
            sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }

        ViewHelper.gone(videoVolumeBox);
        ViewHelper.gone(videoBrightnessBox);
        ViewHelper.gone(videoFastForwardBox);
    }

    public boolean isPrepare() {
        return prepare;
    }

    /**
     * True only when status is pause and the player is not actually playing.
     */
    public boolean isPause() {
        return status == STATUS_PAUSE && !isPlaying();
    }

    public boolean isShowPanel() {
        return isShowControlPanel;
    }

    public float getVideoWidth() {
        return videoView.getWidth();
    }

    public float getVideoHeight() {
        return videoView.getHeight();
    }

    private ArrayList<View> extraViews = new ArrayList<>();

    /**
     * percent is a fraction of the whole duration scaled by 1.5; at 40000 of 200000 ms, 0.1 gives
     * 30000, a target of 70000. The target is clamped to 0..duration, and the box shows only for a
     * jump of at least a second.
     */
    public void onProgressSlide(float percent) {
        hideNotGesture();

        long position = getCurrentPos();
        long duration = getDuration();
        long deltaMax = (long) (duration * percent * 1.50);
        newPosition = position + deltaMax;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            // At the lower clamp the shown delta becomes the distance actually moved back.
            deltaMax = -position;
        }

        int showDelta = (int) deltaMax / 1000;
        if (showDelta != 0) {
            ViewHelper.visible(videoFastForwardBox);

            videoFastForwardProgress.setProgress((int) (1000 * newPosition / duration));

            ViewHelper.text(videoFastForwardTarget, NumberFormatUtils.formatDuration((int) (newPosition / 1000)));

            ViewHelper.text(videoFastForwardAll, " / " + NumberFormatUtils.formatDuration((int) (duration / 1000)));

            boolean forward;
            if (lastPercent == -1) {
                forward = deltaMax >= 0;
            } else {
                forward = percent >= lastPercent;
            }
            ViewHelper.image(videoFastForwardIcon, forward ? R.drawable.player_scroll_forword : R.drawable.player_scroll_back);
        }
        lastPercent = percent;
    }

    /**
     * percent is a fraction of the maximum index added to the starting level, e.g. max 15, start
     * 7, 0.2 gives 3 + 7 = 10 and a bar at 66; results are clamped to 0..max.
     */
    public void onVolumeSlide(float percent) {
        hideNotGesture();
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0) {
                volume = 0;
            }
        }
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        int vslideValue = (int) (index * 1.0 / mMaxVolume * 100);
        ViewHelper.image(videoVolumeIcon, vslideValue == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);

        ViewHelper.gone(videoBrightnessBox);
        ViewHelper.visible(videoVolumeBox);
        videoVolume.setProgress(vslideValue);
    }

    /**
     * A negative window brightness means follow the system setting, so 0.5 is used as the base;
     * the result is clamped to 0.01..1, e.g. base 0.5 and 0.3 gives 0.8 and a bar at 80.
     */
    public void onBrightnessSlide(float percent) {
        hideNotGesture();
        if (brightness < 0) {
            brightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }

        }

        ViewHelper.visible(videoBrightnessBox);
        WindowManager.LayoutParams lpa = ((Activity) context).getWindow().getAttributes();
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }

        int bslideValue = (int) (lpa.screenBrightness * 100);
        ViewHelper.image(videoBrightnessImg, bslideValue <= 1 ? R.drawable.ic_brightness_off : R.drawable.ic_brightness);
        videoBrightness.setProgress(bslideValue);
        ((Activity) context).getWindow().setAttributes(lpa);
    }

    /**
     * Runs on the main looper, so every delayed UI task below executes on the UI thread; onDestroy
     * empties and drops it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    syncProgress();
                    break;
                case MESSAGE_FADE_OUT:
                    // softInputShow blocks the fade only in fullscreen.
                    if (isPortrait() || !softInputShow) {
                        handleFadeOut();
                    }
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // A seek arriving after the video went idle or completed is discarded.
                    if (status == STATUS_IDLE || status == STATUS_COMPLETED) {
                        break;
                    }
                    if (newPosition >= 0) {
                        seekTo((int) newPosition);
                        setPosition(videoId, (int) newPosition);
                        newPosition = -1;
                    }
                    break;
                case MESSAGE_HIDE_GESTURE_BOX:
                    hideGesture(msg.obj);
                    break;
                case MESSAGE_RESTART_PLAY:
                    playInner(url, 0);
                    break;
                case MESSAGE_LOAD_TIMEOUT:
                    showTimeOut();
                    break;
                case MESSAGE_HIDE_EXTRA_VIEW:
                    animCtrlOutExtraView();
                    break;
                case MESSAGE_HIDE_PLAY_RATE:
                    ViewHelper.gone(changePlayRateLayout);
                    break;
                case MESSAGE_RECORD_ERROR:
                    try {
                        // Centers the toast text through the platform's message view; if that view
                        // is unavailable the catch falls back to a plain toast.
                        Toast toast = Toast.makeText(AppContextHolder.getContext(), getResources().getString(R.string.player_record_error), Toast.LENGTH_SHORT);
                        Resources r = Resources.getSystem();
                        int id = r.getIdentifier("message", "id", "android");
                        TextView tv = (TextView) toast.getView().findViewById(id);
                        tv.setGravity(Gravity.CENTER);
                        toast.show();
                    } catch (Exception e) {
                        ToastUtil.showShort(getContext(), getResources().getString(R.string.player_record_error));
                    }
                    break;
                case MESSAGE_RECORD_DISABLE:
                    ToastUtil.showShort(getContext(), getResources().getString(R.string.player_record_disable));
                    break;
                case MESSAGE_RECORD_STOP_ENABLE:
                    finishRecordImage.setAlpha(1.0f);
                    finishRecordImage.setClickable(true);
                    break;
                case MESSAGE_RECORD_TIME_OUT:
                    mIsRecordTimeout = true;
                    finishRecord();
                    break;
                case MESSAGE_SHOT_ERROR:
                    try {
                        Toast toast = Toast.makeText(AppContextHolder.getContext(), getResources().getString(R.string.player_shot_error), Toast.LENGTH_SHORT);
                        Resources r = Resources.getSystem();
                        int id = r.getIdentifier("message", "id", "android");
                        TextView tv = (TextView) toast.getView().findViewById(id);
                        tv.setGravity(Gravity.CENTER);
                        toast.show();
                    } catch (Exception e) {
                        ToastUtil.showShort(getContext(), getResources().getString(R.string.player_shot_error));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These helpers become no-ops once onDestroy has set handler to null, so late callbacks cannot
     * post to a destroyed view.
     */
    private void removehandlermsg(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    private void sendEmptyMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void sendEmptyMessageDelayed(int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private void sendMessageDelayed(int what, long delayMillis) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            handler.sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Acts only if still loading; stops the player and offers retry with a timeout or a network
     * message depending on connectivity.
     */
    private void showTimeOut() {
        Logger2.log(TAG, "showTimeOut");
        removehandlermsg(MESSAGE_LOAD_TIMEOUT);
        if (status == STATUS_LOADING) {
            hideController();
            stopPlay();
            if (NetworkStatus.isConnected(true)) {
                showError(context.getResources().getString(R.string.player_loading_timeout),
                    context.getResources().getString(R.string.btn_text_retry), TAG_RETRY);
            } else {
                showError(context.getResources().getString(R.string.small_problem2),
                    context.getResources().getString(R.string.btn_text_retry), TAG_RETRY);
            }
        }
    }

    /**
     * While dragging the fade retries in 3 s unless paused, while loading in DEFAULT_TIMEOUT;
     * otherwise the controls animate out and animCtrlOut finishes the hide.
     */
    private void handleFadeOut() {
        removehandlermsg(MESSAGE_FADE_OUT);
        if (isDragging) {
            if (status != STATUS_PAUSE) {
                sendMessageDelayed(MESSAGE_FADE_OUT, 3000);
            }
        } else {
            if (status == STATUS_LOADING) {
                sendMessageDelayed(MESSAGE_FADE_OUT, DEFAULT_TIMEOUT);
            } else {
                animCtrlOut(new Runnable() {
                    @Override
                    public void run() {
                        animCtrlOut();
                    }
                });
            }
        }
    }

    /**
     * Skipped in error so the error overlay stays; otherwise leaves only the thin bottom progress
     * and keeps it updating.
     */
    private void animCtrlOut() {
        if (status == STATUS_ERROR) {
            return;
        }
        hide();
        hideExtraViews();
        ViewHelper.visible(bottomProgress);
        sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
    }

    /**
     * Cached amount in seek-bar units, 0 to 1000, written by onCacheDuration and reset by
     * stopPlay.
     */
    private long cacheDuration;

    /**
     * Videos over 3 minutes and paused players poll every second; playing videos over 20 s poll
     * every 200 ms in portrait and 100 ms in fullscreen, shorter ones every 100 ms.
     */
    private int getDelayTime(long duration) {
        if(duration > 180000) {
            return 1000;
        }

        if(isPlaying()) {
            if(duration > 20000) {
                return portrait ? 200 : 100;
            } else {
                return 100;
            }
        } else {
            return 1000;
        }
    }

    /**
     * Secondary progress above 950 snaps to 1000 so a nearly complete cache looks full. Polling
     * continues only while not dragging and either playing or with the panel up.
     */
    private void syncProgress() {
        removehandlermsg(MESSAGE_SHOW_PROGRESS);
        long position = getCurrentPos();
        long duration = getDuration();

        Logger2.log(TAG, "syncProgress position = " + position);
        int secondaryProgress = (int) cacheDuration;
        if (secondaryProgress > 950) {
            secondaryProgress = 1000;
        }

        Logger2.log(TAG, "syncProgress fix position = " + position +
                " duration = " + duration + "secondaryProgress = " + secondaryProgress);

        syncSeekBarProgress(seekBar, position, duration, secondaryProgress);

        syncBottomProgress(position, duration, secondaryProgress);
        if (!isDragging && (isPlaying() || isShowControlPanel)) {
            sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, getDelayTime(duration));
        }
    }

    /**
     * Position becomes per-mille of duration, e.g. 45000 of 180000 gives 250; the time text
     * changes only when that value does. Nothing here moves while dragging.
     */
    private void syncSeekBarProgress(SeekBar seekBar, long position, long duration, int secondaryProgress) {
        if (!isDragging) {
            if (seekBar != null) {
                if (duration > 0 && position <= duration) {
                    long pos = 1000 * position / duration;
                    if (pos != seekBar.getProgress()) {
                        seekBar.setProgress((int) pos);
                        ViewHelper.text(videoCurrentTime, NumberFormatUtils.formatDuration((int) (position / 1000)));
                    }
                }
                if (seekBar.getSecondaryProgress() != secondaryProgress) {
                    seekBar.setSecondaryProgress(secondaryProgress);
                }
            }

            if (this.duration != duration) {
                this.duration = duration;
                ViewHelper.text(videoEndTime, NumberFormatUtils.formatDuration((int) (duration / 1000)));
            }
        }
    }

    /**
     * Also stores duration unconditionally, so the drag math in initSeekBar keeps a current value
     * even while the seek bar is being dragged.
     */
    private void syncBottomProgress(long position, long duration, int secondaryProgress) {
        if (bottomProgress != null) {
            if (duration > 0 && position <= duration) {
                long pos = 1000 * position / duration;
                if (pos != bottomProgress.getProgress()) {
                    bottomProgress.setProgress((int) pos);
                }
            }
            if (bottomProgress.getSecondaryProgress() != secondaryProgress) {
                bottomProgress.setSecondaryProgress(secondaryProgress);
            }
        }

        this.duration = duration;
    }

    /**
     * Also resets status and lastStatus to idle, so the next icon update draws a static icon.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        ViewHelper.text(videoCurrentTime, NumberFormatUtils.formatDuration(0));
        status = STATUS_IDLE;
        lastStatus = STATUS_IDLE;
    }

    /**
     * Skipped in error or while the tip prompt is up. The icon animates only on a move between
     * pause and playing, e.g. playing to pause animates while loading to pause shows a static
     * icon; previous and next follow enablePre and enableNext for batch and PGC detail.
     */
    private void updateCenterIcon() {
        if (status == STATUS_ERROR || view_jky_player_tip_control.getVisibility() == VISIBLE) {
            return;
        }
        ViewHelper.visible(playerCenterControl);

        if (status == STATUS_LOADING) {
            ViewHelper.invisible(playerCenterPlay);
            ViewHelper.visible(videoLoading);
            ViewHelper.gone(videoShare);
            ViewHelper.gone(videoShareVideo);
        } else {
            ViewHelper.visible(playerCenterPlay);
            ViewHelper.invisible(videoLoading);

            Logger2.log(TAG, "lastStatus = " + lastStatus + " status = " + status);

            if (lastStatus == status || (lastStatus != STATUS_PAUSE && lastStatus != STATUS_PLAYING)) {
                lastStatus = status;
                restoreStaticIcon();
            } else {
                lastStatus = status;
                startIconAnimation();
            }

            if(uiStyle == UI_STYLE_BATCH || uiStyle == UI_STYLE_PGC_DETAIL){
                if(enablePre){
                    ViewHelper.visible(playerBtnPre);
                }else{
                    ViewHelper.invisible(playerBtnPre);
                }

                if(enableNext){
                    ViewHelper.visible(playerBtnNext);
                }else{
                    ViewHelper.invisible(playerBtnNext);
                }
            }

            if (portrait) {
                ViewHelper.gone(videoShare);
                ViewHelper.gone(videoShareVideo);
            } else {
                int visibility = VideoHelper.get().getSetting().UseShareLayout ? View.VISIBLE : View.GONE;
                videoShare.setVisibility(visibility);
            }
        }
    }

    /**
     * A running animation that already targets this status is left to finish; otherwise the static
     * play or pause frame replaces it.
     */
    private void restoreStaticIcon() {
        Drawable drawable = ((ImageView) playerCenterPlay).getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = ((AnimationDrawable) drawable);
            if (anim.isRunning()) {
                Object tag = playerCenterPlay.getTag();
                if (!(tag instanceof Integer)) {
                    return;
                }
                if (((Integer) tag) == status) {
                    return;
                }
                anim.stop();
            }
        }
        ViewHelper.image(playerCenterPlay, status == STATUS_PAUSE ? R.drawable.bofang_zanting_010 : R.drawable.bofang_zanting_01);
        playerCenterPlay.setTag(status);
    }

    /**
     * The tag records which status the animation shows, for restoreStaticIcon to compare later.
     */
    private void startIconAnimation() {
        Drawable drawable = ((ImageView) playerCenterPlay).getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = ((AnimationDrawable) drawable);
            if (anim.isRunning()) {
                anim.stop();
            }
        }

        if (status == STATUS_PAUSE) {
            ((ImageView) playerCenterPlay).setImageResource(R.drawable.pause_to_play_animator);
            ((AnimationDrawable) ((ImageView) playerCenterPlay).getDrawable()).start();
        } else {
            ((ImageView) playerCenterPlay).setImageResource(R.drawable.play_to_pause_animator);
            ((AnimationDrawable) ((ImageView) playerCenterPlay).getDrawable()).start();
        }

        playerCenterPlay.setTag(status);
    }

    private boolean enablePre;
    private boolean enableNext;

    /**
     * Stored so updateCenterIcon can reapply it after loading hides both buttons.
     */
    public void enablePrePlay(boolean enable) {
        this.enablePre = enable;
        if(enablePre) {
            ViewHelper.visible(playerBtnPre);
        } else {
            ViewHelper.invisible(playerBtnPre);
        }
    }

    public void enableNextPlay(boolean enable) {
        this.enableNext = enable;
        if(enableNext) {
            ViewHelper.visible(playerBtnNext);
        } else {
            ViewHelper.invisible(playerBtnNext);
        }
    }

    public void updateDanmuSwitcher() {
    }

    private String refer;
    private String refer2;

    public void setRefer(String refer, String refer2) {
        this.refer = refer;
        this.refer2 = refer2;
    }

    private long loadStartTime;

    /**
     * Sent with uiStyle, the rewritten URL, the video id and the first referrer.
     */
    private void reportAction(String action) {
        if (onPlayListener != null) {
            onPlayListener.onReport(uiStyle, action, getUrl(), videoId, refer);
        }
    }

    /**
     * Event and label depend on fullscreen and, in portrait, on whether the style is batch.
     */
    private void reportPlayingAction(String action) {
        if (onPlayListener != null) {
            String event;
            String label;
            if (portrait) {
                event = uiStyle == PlayerView.UI_STYLE_BATCH ? "scream_laterdetail" : "scream_detail";
                label = uiStyle == PlayerView.UI_STYLE_BATCH ? "laterplaying" : "playing";
            } else {
                event = "scream_fullscreen";
                label = "fullplaying";
            }
            onPlayListener.onQdasEvent(event, videoId, action, label);
        }
    }

    /**
     * Reported only when a listener exists and the network is connected, to the host and to
     * StatLogger.
     */
    private void reportError(String label, String ref) {
        if(onPlayListener != null && NetworkStatus.isConnected(true)) {
            onPlayListener.onQdasEvent("scream_error", videoId, "play_error", label, ref);
            String msg = "videoId:"+videoId+" lable:"+(label == null ? "" : label)+"  refer:"+(ref == null ? "" : ref)+"   url:"+(url == null ? "" : url);
            StatLogger.report("play_error", msg);
            Logger2.report(false, "loadvideo error " + msg);
        }
    }

    /**
     * Loads over 30 s are dropped; the value is seconds, e.g. 2350 ms gives "2.35". A stop without
     * a prior begin reports nothing because loadStartTime stays 0.
     */
    private void reportLoading(boolean begin) {
        if(begin) {
            loadStartTime = System.currentTimeMillis();
        } else {
            if(onPlayListener != null) {
                if(loadStartTime != 0) {
                    long loadEndTime = System.currentTimeMillis();
                    if(loadEndTime > 0 && (loadEndTime - loadStartTime) < 30000) {
                        onPlayListener.onQdasEvent("scream_loadtime", videoId, String.valueOf((loadEndTime  - loadStartTime == 0 ? 0.0f : (loadEndTime - loadStartTime) / 1000f)), "");
                    }
                }
            }
        }
    }

    /**
     * Undoes only the nonzero offsets, then clears the extra views and their animations.
     */
    public void restorePlayerCtrlLayout() {
        if(bottomProgress != null && lastBottomDy != 0) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) bottomProgress.getLayoutParams();
            layoutParams.bottomMargin -= lastBottomDy;
            bottomProgress.setLayoutParams(layoutParams);
        }

        if(videoBottomBox != null && lastDy != 0) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) videoBottomBox.getLayoutParams();
            layoutParams.bottomMargin -= lastDy;
            videoBottomBox.setLayoutParams(layoutParams);
        }

        lastDy = lastBottomDy = 0;
        extraViews.clear();
        cancelAnim();
    }

    public void setOnExtraCtrlListener(OnExtraCtrlListener onExtraCtrlListener) {
        this.onExtraCtrlListener = onExtraCtrlListener;
    }

    public OnExtraCtrlListener getOnExtraCtrlListener() {
        return onExtraCtrlListener;
    }

    public int getStatus() {
        return status;
    }

    public void setCoverUrl(String courl) {
        this.coverUrl = courl;
    }

    /**
     * Builds params from the current width and height only, so earlier layout rules are dropped
     * and just the bottom alignment is set; fullscreen uses a 110dp bottom margin and portrait
     * 70dp.
     */
    private void relayoutPlayRate(boolean hasSeekBar) {
        if(changePlayRateLayout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(changePlayRateLayout.getLayoutParams());
            if(hasSeekBar) {
                params.setMargins(DensityUtils.dpToPx(context, 7), 0, 0, DensityUtils.dpToPx(context, 110));
            } else {
                params.setMargins(DensityUtils.dpToPx(context, 7), 0, 0, DensityUtils.dpToPx(context, 70));
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            changePlayRateLayout.setLayoutParams(params);
        }

        showPlayRateAnim();
    }

}
