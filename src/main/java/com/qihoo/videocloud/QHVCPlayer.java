/*
 * Drives one native PlayerControl through a small state machine (UNINIT, IDLE, PREPARING, PLAYING,
 * PAUSED, STOP, COMPLETED, ERROR) for live and on-demand playback. The expected call order is
 * setDataSource, prepareAsync, start, then stop and release. A live source may first be resolved
 * to a play URL through Schedule, and an on-demand source can be routed through a P2P helper that
 * returns its own URL. Native callbacks arrive on arbitrary threads in onPlayerMsg and are queued
 * to EventHandler, whose looper runs onPlayerMsgHandle and every listener call through
 * ListenerInfo. mPlayerLock guards mPlayerControl and mHandlerLock guards mEventHandler, while a
 * one-second Timer polls on-demand progress and buffering and can start an adaptive resolution
 * switch that opens a second native player and swaps it in.
 */
package com.qihoo.videocloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.P2PServerHelper;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.model.MediaInformation;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("unused")
public class QHVCPlayer implements PlayerCallback, IQHVCPlayerAdvanced {

    private static final String TAG = "QHVCPlayer";

    private static final String VERSION = "2.0.3.18051401";

    /**
     * Tolerance used by isDefaultPlayBackRate: a rate strictly within 0.05 of 1.0 counts as the
     * default, so 1.04 is treated as normal speed and 1.1 is not.
     */
    public static final float FLOAT_EPSINON = 0.05f;
    public static final float PLAYBACK_RATE_DEFAULT = 1.0f;

    /**
     * Bit flags OR-ed together by setUseHw and handed to setUseHwDecoderPriority. A value of 3
     * allows hardware decoding for both codecs, 1 for H.264 only, and 0 keeps everything in
     * software.
     */
    private static final int PLAYER_HW_FLAG_H264 = 1;
    private static final int PLAYER_HW_FLAG_H265 = 2;

    /**
     * Suffixes appended to the base session id when a new statistics session is opened for the
     * same playback; resumePlay uses SESSION_ID_SUFFIX_HEVC_FAILED after an HEVC failure.
     */
    public static final String SESSION_ID_SUFFIX_SWITCH = "__switch";
    public static final String SESSION_ID_SUFFIX_HEVC_FAILED = "__hevc_failed";

    /**
     * Message codes for EventHandler. Each is sent from whichever thread produced the event and
     * handled on the handler's looper, so listeners always run there; MSG_STATS_LIVE re-arms
     * itself every STATS_LIVE_DELAY.
     */
    private static final int MSG_PLAYER_NOTIFY = 100;
    private static final int MSG_PLAYER_PREPARE = 101;
    private static final int MSG_PLAYER_PROGRESS_CHANGE = 102;
    private static final int MSG_PLAYER_COMPLETE = 103;
    private static final int MSG_PLAYER_CACHE = 104;
    private static final int MSG_PLAYER_INFO = 105;
    private static final int MSG_PLAYER_ERROR = 106;
    private static final int MSG_PLAYER_AUDIO_VOLUME_HEIGHT = 107;
    private static final int MSG_STATS_LIVE = 200;

    /**
     * Source-retention marker annotations that only document which int constants a parameter
     * expects; they have no members and no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerState {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface StatsKey {

    }

    /**
     * Result codes of switchResolutionRun. switchResolutionRunWrap treats 0, 1 and 2 as success
     * and passes the code on; switchResolutionRunSuccess fires onSuccess only for 0 and just
     * onStart for 1 and 2.
     */
    interface QHVCSwitchResolutionRunRet {
        int FAILED = -1;
        int OPEN_LIVE_TIMEOUT = 1;
        int NOT_OPEN = 2;
        int VIDEO_IS_READY = 0;
    }

    /**
     * The numeric order matters: start() treats every state at or below STATE_IDLE (ERROR, UNINIT,
     * IDLE) as not ready and returns without opening anything.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_UNINIT = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOP = 5;
    private static final int STATE_COMPLETED = 6;

    /**
     * Volatile because the caller's thread, the event looper and the timer thread all read it.
     * Changes go through setCurState except in switchResolutionRun, which writes the field
     * directly before calling start().
     */
    private volatile int mCurrentState = STATE_UNINIT;
    private static final int DATA_SOURCE_TYPE_NONE = 0;
    private static final int DATA_SOURCE_TYPE_AUDIO = 1;
    private static final int DATA_SOURCE_TYPE_VIDEO = 2;
    /**
     * True between a successful startRecorder and stopRecorder, reported by getRecordingState.
     */
    private boolean isRecording;
    private QHVCSdkConfig mConfig;

    /**
     * mPlayerLock serialises every use of mPlayerControl and must be reentrant, because methods
     * that already hold it (relayPlay, replay, rtmpLive) call setPlayerId, disableRender and
     * setPlayMode, which lock it again. mHandlerLock guards the mEventHandler reference that
     * release() and finalize() set to null.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    /**
     * Created lazily by initPlayerControl, reused across stop and start, dropped by release(), and
     * replaced by the second player's control during a resolution swap.
     */
    private PlayerControl mPlayerControl;
    private Context mContext;
    /**
     * Native handle of the open stream. 0 means nothing is open: most setters then throw or do
     * nothing, and ListenerInfo skips callbacks. stop() resets it to 0.
     */
    private int mPlayerId = 0;
    /**
     * 0 means live and 1 means on-demand, as read by isLive and isVod; no other value is
     * validated.
     */
    private int mPlayType;
    /**
     * For on-demand playback no scheduling is done, so prepareAsync opens this value directly as
     * the URL.
     */
    private String mSn;
    private String mSign;
    private String mChannelId;
    /**
     * Default scheduling endpoint; replaced by the global config's schedule URL in the constructor
     * and then by the scheduleUrl option in setDataSource, so the option wins when both are given.
     */
    private String mScheduleUrl = "http://schedule.example/";
    /**
     * URL the native player actually opens: the scheduler's main address, mSn itself, or the URL
     * returned by the P2P helper callback.
     */
    private String mPlayUrl;
    /**
     * Protocol reported by the scheduler. start() uses relayPlay when it is 2; any other value,
     * including this default of 8, opens with openHls for on-demand or openVideoUrl for live.
     */
    private int mReturnProto = 8;
    /**
     * Parsed from the cloud configuration in the constructor. While it is null, hardware decoding,
     * cloud filters, hardware recording and the Qy265dec flag all stay off.
     */
    private PlayerSettings mPlayerSettings = null;

    /**
     * Mapped by cStreamType to 0 for audio, 1 for video and 2 for anything else, including this
     * default.
     */
    private String mStreamType = "all";
    /**
     * 10 for software and 11 for hardware decoding; only setDecoderMode moves it to 11, and only
     * when cloud settings and device flags allow it.
     */
    private int mDecodeMode = 10;
    private boolean mHwDecode = false;
    /**
     * HEVC flag from the scheduler result. When it is 1, info 2007 is reported at play start and
     * on HEVC failure, and resumePlay reschedules.
     */
    private int mIsHevc = 0;
    /**
     * Set by resumePlay so the next scheduling result calls start() directly instead of posting
     * MSG_PLAYER_PREPARE again; stop() clears it.
     */
    private boolean mFailedHevcplayback = false;
    private int mDelaySecond = 0;
    private int mRenderMode = 0;
    private int mPlayMode = 0;
    /**
     * Live-only preview limit taken from the previewDuration option; when positive it is passed to
     * setPreviewDuration right after a stream opens.
     */
    private int previewDurationMillis = 0;
    /**
     * Not read by the code shown here.
     */
    private int previewLoopTimes = -1;
    /**
     * Remembers an addToGroup call made before the native player existed, so setPlayerId can apply
     * it once a handle is assigned and then clears it.
     */
    private boolean mAddToGroup = false;
    private int mGroup = 0;
    /**
     * Set by the FORMATNOTSUPPORT message so that the NO_INIT_FAIL which may follow it is
     * swallowed once instead of reporting a second error.
     */
    private boolean mFormatNotSupport = false;
    /**
     * True while a status-update buffering phase is running; replayStatusUpdate uses it to tell
     * the first user_value 1 update (buffering start) from later ones (progress).
     */
    private boolean mBufferingUpdate = false;
    private boolean mMute = false;
    /**
     * Background flag kept so that setPlayerId, the hardware decode fallback and a resolution swap
     * can reapply it to a new native player.
     */
    private boolean mInBackground = false;
    /**
     * Last rate accepted by setPlayBackRate. It is reapplied when audio becomes ready and scales
     * the windows and delays of a resolution switch.
     */
    private float mPlayBackRate = 1.0f;

    /**
     * Start position in ms for on-demand playback: taken from the position option, updated by
     * seekTo, and used by replay when the stream is reopened, for example after a hardware decoder
     * failure.
     */
    private int mSeekTo = 0;
    private boolean mInitSeekToAccurate = false;
    /**
     * 由于seek更新buffering的变化标志
     * <p>
     * 由seekTo触发，isSeek状态切换为true；在将要执行seek complete时，isSeek状态切换为false
     */
    private boolean mIsSeek = false;

    /**
     * Direct buffer the native side fills with AAC data while capture runs; onMessage hands it to
     * both the PCM listener and the hardware recorder. Allocated once and then reused.
     */
    private ByteBuffer mAACByteBuffer = null;
    private final int AAC_BUFFER_SIZE = 40960;
    /**
     * Created only when the constructing thread has no looper and no main looper exists.
     */
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;
    /**
     * Every display ever passed to setDisplay, compared by identity; mCurrentDisplay is the one
     * that renders.
     */
    private LinkedList<ILiveCloudDisplay> mDisplayList = null;
    private ILiveCloudDisplay mCurrentDisplay;

    /**
     * True when a display is waiting for a handle; setPlayerId gives it the handle once and clears
     * the flag. stop() sets it so the display gets the handle of the next stream.
     */
    private boolean firstSetDisplay = false;
    /**
     * Set when rendering started on the first video frame; a display switched in later starts
     * rendering at once only if this is already true.
     */
    private boolean mFirstFrame = false;
    private boolean mScreenOnWhilePlaying = false;
    private PowerManager.WakeLock mWakeLock = null;
    private OnRecordListener mOnRecordListener;

    private P2PServerHelper mP2PServerHelper;
    private LocalServerHelper mLocalServerHelper;
    /**
     * Set from native messages on the event looper and read on other threads. onlyAudioPlay marks
     * audio-ready with no video, so a later VIDEO_IS_READY only switches rendering on;
     * isPlayComplete keeps completion from firing twice when both the timer and CONNECT_COMPLETE
     * detect the end.
     */
    private volatile boolean onlyAudioPlay = false;
    private volatile boolean videoReadyMsgReceive = false;
    private volatile boolean audioReadyMsgReceive = false;
    private volatile boolean isPlayComplete = false;

    /**
     * Surface handed to the native renderer: in swap mode it wraps the EGL helper's texture,
     * otherwise the caller's texture. It is changed under this object's monitor in setSurface,
     * stop and startRecorder.
     */
    private Surface mSurfaceRead = null;
    /**
     * Texture the current Surface was built from, so setSurface can tell a new texture from a
     * repeated one.
     */
    private SurfaceTexture mSurfaceTextCache = null;
    /**
     * Last texture passed to setSurface, used to drop repeated null calls.
     */
    private SurfaceTexture mSurfaceTextureCheck = null;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    /**
     * Viewport stored by setSurfaceViewport and applied to every EGL helper, including one created
     * after the call.
     */
    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Once true, frames go through SurfaceTextureEGLSurface; it stays true until release(), so
     * later setSurface calls keep the swap path.
     */
    private boolean mUseSwapSurface = false;

    /**
     * Time of prepareAsync, used to log how long the first frame took to render.
     */
    private long mStatBeginTick;
    /**
     * Taken from onUpdateStatus; used as the fallback vbr (divided by 1000) and fps in statistics
     * when media information lacks those values.
     */
    private long mAverageBitrate = 0;
    private long mAverageFps = 0;

    /**
     * Session id generated in prepareAsync. mSessionId can later become a suffixed or
     * second-player id, while this keeps the base id for new sessions and resolution switches.
     */
    private String mSessionIdInitValue;
    private String mSessionId;
    /**
     * Snapshot of getMediaInformation taken at play start and read by statsUserStop when the
     * session ends.
     */
    Map<String, Object> mMediaInfoMap = null;
    /**
     * Counters keyed by the KEY_STATS constants and incremented by statsCount. It is a Hashtable
     * because the timer thread, the event looper and the caller's thread all update it.
     */
    Map<String, Object> mStatsMap = new Hashtable<>();

    /**
     * One minute between periodic live statistics reports.
     */
    private static final long STATS_LIVE_DELAY = 60 * 1000L;

    /**
     * Report keys for the mStatsMap counters, written by statsUserStop; a counter that was never
     * incremented is reported as 0.
     */
    private static final String KEY_STATS_CREATE_NATIVE_INST_COUNT_INT = "seq";
    private static final String KEY_STATS_RECORD_COUNT_INT = "rec";
    private static final String KEY_STATS_RECORD_FAILED_COUNT_INT = "rec_er";
    private static final String KEY_STATS_AUTO_SWITCH_COUNT_INT = "sra";
    private static final String KEY_STATS_AUTO_SWITCH_FAILED_COUNT_INT = "sra_er";
    private static final String KEY_STATS_HAND_SWITCH_COUNT_INT = "srm";
    private static final String KEY_STATS_HAND_SWITCH_FAILED_COUNT_INT = "srm_er";
    private static final String KEY_STATS_SEEK_COUNT_INT = "seek";

    /**
     * Resolution switching state. mSourceIndex is the rendition on screen and mSourceIndexCache
     * the target until switchResolutionRun commits it; mSwitchResolutionDoing is true from the
     * swap until the new player reports video ready, and during that time getCurrentPosition
     * returns mSwitchResolutionDoingCachePosition.
     */
    private volatile boolean isResolutionAdapt = false;
    private volatile boolean mSwitchResolutionDoing = false;
    private volatile int mSourceIndex;
    private volatile int mSourceIndexCache;
    private volatile int mSwitchResolutionDoingCachePosition = 0;
    QHVCPlayMonitor mPlayMonitor;
    QHVCResolutionMgr mResolutionMgr;
    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener;

    /**
     * Chosen per mp4 recording by isUseHdRedord. When true, recording goes through mRecorderSDK,
     * fed by the EGL helper and the AAC buffer, instead of the native recorder.
     */
    private boolean mUseHdRedord = false;
    QHVCRecorderSDK mRecorderSDK;

    /**
     * Parallel arrays of rendition URLs and rids from the multi-source setDataSource. mSource
     * stays null for single-source playback, and switchResolutionImpl then refuses every switch.
     */
    private String[] mSource;
    private String[] mSourceRids;
    /**
     * Last size from VIDEO_SIZE_CHANGE, with the width already scaled by the sample aspect ratio;
     * also the default recording size.
     */
    private int videoWidth;
    private int videoHeight;

    private SurfaceRenderListener mSurfaceRenderListener;
    /**
     * Sample aspect ratio from VIDEO_SAR. When both parts are positive, reported widths are
     * multiplied by num/den, so a width of 1440 with 4/3 becomes 1920.
     */
    private int mSarNum = 0;
    private int mSarDen = 0;
    /**
     * Rotation from the file properties message, returned unchanged by getPropertyRotate.
     */
    private int mPropertyRotate = 0;
    /**
     * Passed to every P2P createTask call, taken from the force_p2p option.
     */
    private boolean mForceP2P = false;


    AudioInfo mAudioInfo;
    private boolean mP2PEnable = false;

    /**
     * Colour filter values for SurfaceTextureEGLSurface; the defaults 0, 1 and 1 leave the picture
     * unchanged. Accepted ranges are brightness -0.2 to 0.35, contrast 0.9 to 1.6 and saturation
     * 0.15 to 2.0.
     */
    private float mBrightnessValue = 0.0f;
    private float mContrastValue = 1.0f;
    private float mSaturationValue = 1.0f;
    private boolean mUseFilter = false;

    /**
     * With FILTER_MODE_CLOUD the constructor takes filter values from cloud settings; with
     * FILTER_MODE_USER only setFilterValues may set them.
     */
    public static final int FILTER_MODE_USER = 0;
    public static final int FILTER_MODE_CLOUD = 1;

    /**
     * Static, so one hardware decoder failure makes setUseHw choose software decoding for every
     * later stream of every player in the process.
     */
    static private boolean mHwDecodeFailed = false;

    private ListenerInfo mListenerInfo;

    /**
     * Progress timer and its task, created by initTimer and both cleared by unInitTimer.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * A single Runnable instance, so a pending switch can be removed from the handler queue with
     * removeCallbacks before it is posted again or when the switch is cancelled.
     */
    private Runnable switchResolutionRunable = new Runnable() {
        @Override
        public void run() {
            switchResolutionRunWrap();
        }
    };

    /**
     * The SDK's global config must be set before construction, otherwise this throws. The event
     * looper is the calling thread's, else the main looper, else a new background thread; every
     * listener callback later runs on it.
     */
    public QHVCPlayer(@NonNull Context context) {
        PlayerLogger.d(TAG, "QHVCPlayer construction");
        Version.check("2.0.3.0");
        // Keeps the application context so the player does not hold on to an Activity.
        mContext = context.getApplicationContext();
        setAppContext(mContext);
        mConfig = QHVCSdk.getInstance().getConfig();
        if (null == mConfig) {
            throw new IllegalArgumentException("global config not init!");
        }
        String url = mConfig.getScheduleUrl();
        if (!TextUtils.isEmpty(url)) {
            mScheduleUrl = url;
            PlayerLogger.i(TAG, "schedule url: " + mScheduleUrl);
        }

        PlayerSettings playerSettings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
        if(null!=playerSettings){
            mPlayerSettings = playerSettings;
            PlayerLogger.i(TAG, mPlayerSettings.toString());
        }


        // Cloud filter values apply only when all three lie inside the accepted ranges; one value
        // out of range, for example contrast 1.7, leaves the filter off entirely.
        if (null != mPlayerSettings && mPlayerSettings.getFilter_enable() == 1 && mPlayerSettings.getFilter_mode() == FILTER_MODE_CLOUD) {
            float brightness = mPlayerSettings.getFilter_brightness();
            float contrast = mPlayerSettings.getFilter_contrast();
            float saturation = mPlayerSettings.getFilter_saturation();

            if (brightness < -0.2f || brightness > +0.35f || contrast < 0.9f || contrast > 1.6f || saturation < 0.15f || saturation > 2.0f) {
                mUseFilter = false;
            } else {
                mUseFilter = true;
                mBrightnessValue = mPlayerSettings.getFilter_brightness();
                mContrastValue = mPlayerSettings.getFilter_contrast();
                mSaturationValue = mPlayerSettings.getFilter_saturation();
            }
        }

        Looper looper;
        if ((looper = Looper.myLooper()) == null) {
            if ((looper = Looper.getMainLooper()) == null) {
                // The second argument is the thread priority passed to HandlerThread.
                mHandlerThread = new HandlerThread("QHVCPlayerEventThread", -2);
                mHandlerThread.start();
                looper = mHandlerThread.getLooper();
            }
        }
        mEventHandler = new EventHandler(looper);
        mListenerInfo = new ListenerInfo(this);
        mPlayMonitor = new QHVCPlayMonitor();
        mResolutionMgr = new QHVCResolutionMgr();
    }

    /**
     * 获取播放器底层的版本号
     *
     * @return 底层版本号
     */
    public static String getNativeVersion() {
        // Delegates to PlayerControl; the result does not depend on any player instance.
        return PlayerControl.getNativeVersion();
    }

    private int getHandle() {
        return mPlayerId;
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> options) throws IOException
            , IllegalArgumentException, IllegalStateException {
        // A null localServerRid leaves cache queries on the native player.
        setDataSource(playType, null, sn, channelId, sign, options);
    }

    /**
     * Shared by all setDataSource overloads: validates sn and channel id, optionally routes cache
     * queries through the local server helper, parses options and enters IDLE. Options of the
     * wrong type are ignored; position applies only to on-demand and previewDuration only to live.
     */
    private void setDataSource(int playType, @Nullable String localServerRid, @NonNull String sn, @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> options) throws IOException
            , IllegalArgumentException, IllegalStateException {

        PlayerLogger.i(TAG, "[setDataSource] sn=" + sn + " playType=" + playTypeStr(playType));

        if (TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("sn is empty!!!");
        }

        // These are assigned before the channel id check, so a missing channel id throws after
        // play type and sn have already been replaced.
        mPlayType = playType;
        mSn = sn;
        mChannelId = channelId;

        if (TextUtils.isEmpty(mChannelId)) {
            throw new IllegalArgumentException("need channel id");
        }
        mSign = sign;

        // A rid makes buffered-duration queries go through the reflective local server helper; the
        // helper is built once per player and later only receives a new rid and sn.
        if (!TextUtils.isEmpty(localServerRid)) {
            // enable local server
            if (null == mLocalServerHelper) {
                synchronized (LocalServerHelper.class) {
                    if (null == mLocalServerHelper) {
                        mLocalServerHelper = new LocalServerHelper();
                    }
                }
            }
            mLocalServerHelper.setDataSource(localServerRid, sn);
        }

        // 解析options参数
        if (null != options && !options.isEmpty()) {
            PlayerLogger.i(TAG, options.toString());

            Object value;
            if (null != (value = options.get("position")) && value instanceof Integer) {
                if (mPlayType == 1) {
                    mSeekTo = (Integer) value;
                } else {
                    PlayerLogger.e(TAG, "set data source. option position invalid!");
                }
            }

            if (null != (value = options.get("positionAccurate")) && value instanceof Boolean) {
                mInitSeekToAccurate =  (Boolean) value;
            }

            if (null != (value = options.get("scheduleUrl")) && value instanceof String) {
                mScheduleUrl = (String) value;
            }
            if (null != (value = options.get("renderMode")) && value instanceof Integer) {
                // renderMode accepts 0 to 2 and playMode 0 or 1; any other value keeps the
                // previous setting.
                int mode = (int) value;
                if (mode >= 0 && mode <= 2) {
                    mRenderMode = mode;
                }
            }
            if (null != (value = options.get("playMode")) && value instanceof Integer) {
                int mode = (int) value;
                if (mode == 0 || mode == 1) {
                    mPlayMode = mode;
                }
            }
            if (null != (value = options.get("mute")) && value instanceof Boolean) {
                mMute = (Boolean) value;
            }
            if (null != (value = options.get("streamType")) && value instanceof String) {
                mStreamType = (String) value;
            }

            if (null != (value = options.get("previewDuration")) && value instanceof Integer) {
                if (mPlayType == 0) {
                    this.previewDurationMillis = (Integer) value;
                } else {
                    PlayerLogger.e(TAG, "set data source. option preview duration invalid!");
                }
            }

            // Any decodeMode other than 10 counts as a hardware request, which setDecoderMode may
            // still downgrade to 10.
            if (null != (value = options.get("decodeMode")) && value instanceof Integer) {
                int decodeMode = (int) value;
                if (decodeMode == 10) {
                    setDecoderMode(10);
                } else {
                    setDecoderMode(11);
                }
            }

            if (null != (value = options.get("force_p2p")) && value instanceof Boolean) {
                mForceP2P = (Boolean) value;
            }
        }
        // IDLE is the state prepareAsync and start expect; start() still returns without action
        // until preparation moves the state past IDLE.
        setCurState(STATE_IDLE);
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String channelId, @Nullable Map<String, Object> options) throws IOException
            , IllegalArgumentException, IllegalStateException {
        // The sign is passed as an empty string rather than null when the caller omits it.
        setDataSource(playType, sn, channelId, "", options);
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String channelId) throws IOException
            , IllegalArgumentException, IllegalStateException {
        setDataSource(playType, sn, channelId, null);
    }

    /**
     * Multi-rendition on-demand source: rids and sources are parallel and defaultIndex picks the
     * start, so three sources with defaultIndex 1 open sources[1] with rids[1] as the local server
     * rid.
     */
    @Override
    public void setDataSource(int playType, @Nullable String[] rids, @NonNull String[] sources, int defaultIndex,
                              @NonNull String channelId, @NonNull String sign,
                              @Nullable Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException {

        //可设置场景
        if (playType != 1) {
            throw new IllegalArgumentException("playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
        }

        //入参判断
        if (null == rids || null == sources) {
            throw new IllegalArgumentException("rid or sn is null");
        }

        if (rids.length != sources.length) {
            throw new IllegalArgumentException("rid.length != sn.length");
        }

        if (defaultIndex < 0 || defaultIndex >= sources.length) {
            throw new IllegalArgumentException("defaultIndex < 0 || defaultIndex >= sources.length");
        }

        mSourceRids = rids;
        mSource = sources;
        mSourceIndex = defaultIndex;
        setDataSource(playType, rids[mSourceIndex], sources[mSourceIndex], channelId, sign, options);
        // Reports the starting index and the source list to the play monitor before anything is
        // opened.
        if (null != mPlayMonitor) {
            mPlayMonitor.stat(2, mSourceIndex, 0, mSource);
        }
    }

    /**
     * Single entry point for state changes so each one is logged; a value outside the constants is
     * still stored but logged as UNINIT.
     */
    private void setCurState(@PlayerState int state) {
        mCurrentState = state;
        String stateStr = "UNINIT";
        switch (mCurrentState) {
            case STATE_ERROR: {
                stateStr = "ERROR";
                break;
            }
            case STATE_UNINIT: {
                stateStr = "UNINIT";
                break;
            }
            case STATE_IDLE: {
                stateStr = "IDLE";
                break;
            }
            case STATE_PREPARING: {
                stateStr = "PREPARING";
                break;
            }
            case STATE_PLAYING: {
                stateStr = "PLAYING";
                break;
            }
            case STATE_PAUSED: {
                stateStr = "PAUSED";
                break;
            }
            case STATE_STOP: {
                stateStr = "STOP";
                break;
            }
            case STATE_COMPLETED: {
                stateStr = "COMPLETED";
                break;
            }
            default:
                break;
        }
        PlayerLogger.i(TAG, "CurState=" + stateStr);
    }

    /**
     * 截图
     *
     * @param path 截图保存路径
     * @return 成功截图返回true，否则返回false
     */
    @Override
    public boolean snapshot(String path) {
        // Returns false while no native player exists, otherwise whatever the native snapshot
        // returns.
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                return mPlayerControl.snapshot(path);
            }
            return false;
        } finally {
            mPlayerLock.unlock();
        }
    }

    // 10--软解码，11--硬解码
    private void setDecoderMode(int mode) {
        // Starts from software and accepts the requested mode only when cloud settings enable
        // hardware decoding and the device allows it for H.264 or H.265. So setDecoderMode(11)
        // without cloud settings still leaves 10.
        mDecodeMode = 10;
        if (mPlayerSettings != null && mPlayerSettings.getUse_hw_decode() == 1) {
            int blackListH264 = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264();
            int blackListH265 = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265();
            if (blackListH264 == 1 || blackListH265 == 1) {
                mDecodeMode = mode;
            }
        }
    }

    /**
     * 获取解码模式
     */
    @Override
    public int getDecoderMode() {
        // Prefers what the native player reports it actually uses, which can differ from the
        // request after setUseHw cleared the flags; before a native player exists the requested
        // mode is returned.
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                return (mPlayerControl.getUseHwDecoder() == 1) ? 11 : 10;
            }
        } finally {
            mPlayerLock.unlock();
        }
        return mDecodeMode;
    }

    private void setPlayMode(int mode) throws IllegalStateException {
        // Throws when no stream is open; it runs after every handle assignment and after a
        // resolution swap.
        PlayerLogger.i(TAG, "setPlayMode mode=" + mode);
        mPlayerLock.lock();
        try {
            if (mPlayerId != 0 && null != mPlayerControl) {
                mPlayerControl.setPlayMode(mPlayMode);
            } else {
                throw new IllegalStateException("player not init.");
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * 设置是否关闭视频渲染
     *
     * @param on true为关闭，false为开启
     */
    @Override
    public void disableRender(boolean on) throws IllegalStateException {
        // Also stores the flag so a new native player can get it again, and marks the statistics
        // session as background or foreground. Throws before a stream is open, which is why
        // setPlayerId calls it only after assigning mPlayerId.
        PlayerLogger.i(TAG, "disableRender=" + on);
        mPlayerLock.lock();
        try {
            if (null != mPlayerControl && mPlayerId != 0) {
                mInBackground = on;
                mPlayerControl.setInBackground(on);
                if (!TextUtils.isEmpty(mSessionId)) {
                    if (on) {
                        Stats.userBackground(mSessionId);
                    } else {
                        Stats.userForeground(mSessionId);
                    }
                }
            } else {
                throw new IllegalStateException("player not init.");
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    private void setPreviewDurationMillis(int durationMillis) {
        this.previewDurationMillis = durationMillis;
    }

    /**
     * 开始播放
     */
    @Override
    public void start() throws IllegalStateException {
        // Resumes from PAUSED or opens the stream after preparation. From PAUSED only on-demand
        // resumes, using pause(0) against the pause(-1) that pause() issues, while live returns
        // without action. States at or below IDLE return silently, so start() before onPrepared
        // does nothing.
        PlayerLogger.i(TAG, "play start");

        isPlayComplete = false;

        if (mCurrentState == STATE_PAUSED) {
            if (isVod()) {
                mPlayerLock.lock();
                try {
                    if (mPlayerControl != null) {
                        PlayerLogger.d(TAG, "play");
                        mPlayerControl.pause(0);
                        setCurState(STATE_PLAYING);
                    }
                } finally {
                    mPlayerLock.unlock();
                }
            }
            return;
        }

        if (mCurrentState <= STATE_IDLE) {
            return;
        }

        // Creates the native wrapper if needed and refreshes uid, channel id, sn and session id on
        // it before every open.
        initPlayerControl(mPlayType);

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                // STOP and COMPLETED return to PREPARING so the same source is opened again.
                if (mCurrentState == STATE_STOP || mCurrentState == STATE_COMPLETED) {
                    setCurState(STATE_PREPARING);
                }

                // Only PREPARING opens a stream, so calling start() while already PLAYING has no
                // effect.
                if (mCurrentState == STATE_PREPARING) {
                    // Protocol 2 from the scheduler takes the relay open; any other value opens by
                    // URL, on-demand through the P2P helper starting at mSeekTo.
                    if (mReturnProto == 2) {
                        relayPlay();
                    } else {
                        if (isVod()) {
                            replayProxy(mSeekTo);
                        } else if (isLive()) {
                            rtmpLive();
                        }
                    }
                }
            }
        } finally {
            mPlayerLock.unlock();
        }

    }

    /**
     * Binds a freshly opened native handle and pushes pending settings onto it: mute, hardware
     * decode flags, Qy265dec, stream type, a display attached earlier, background state, a
     * deferred group and the play mode. mPlayerId must be assigned before disableRender and
     * setPlayMode run, since both throw while it is 0.
     */
    private void setPlayerId(int handle) {
        PlayerLogger.i(TAG, "setPlayerId handle=" + handle);
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.setPlayerId(handle);
                PlayerLogger.i(TAG, "setPlayerId mMute= " + mMute);
                mPlayerControl.setMute(mMute);
            }
            // setUseHw runs before mPlayerId changes, whereas setUseQy265dec needs the new id
            // because it returns early for 0.
            setUseHw(mPlayerControl, mSessionId);
            mPlayerId = handle;
            setUseQy265dec(mPlayerControl, mPlayerId, true);
            mPlayerControl.setStreamType(cStreamType());
        } finally {
            mPlayerLock.unlock();
        }

        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(mPlayerId);
            }
            firstSetDisplay = false;
        }
        disableRender(mInBackground);

        if (mAddToGroup) {
            mAddToGroup = false;
            addToGroup(mGroup);
        }

        setPlayMode(mPlayMode);
    }

    /**
     * Builds the hardware decoder flag: 0 unless hardware mode was requested and no hardware
     * failure happened in this process, then one bit per codec the device allows, so H.264 allowed
     * and H.265 not gives 0b1. The result is reported to statistics and stored in mHwDecode.
     */
    private void setUseHw(PlayerControl playerControl, String sessionId) {
        String packageName = "";
        try {
            packageName = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves the name empty; the decoder priority is still set.
            e.printStackTrace();
        }
        PlayerLogger.d(TAG, "packageName=" + packageName);

        int hwFlag = 0;
        if (!mHwDecodeFailed && 11 == mDecodeMode) {
            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() == 1) {
                hwFlag |= PLAYER_HW_FLAG_H264;
            }
            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265() == 1) {
                hwFlag |= PLAYER_HW_FLAG_H265;
            }
        }
        PlayerLogger.i(TAG, "hw decode flag: 0b" + Integer.toBinaryString(hwFlag));

        if (null != playerControl) {
            if (!TextUtils.isEmpty(sessionId)) {
                Stats.notifyCommonStat(sessionId,
                        "decodemd", 402, 0, "b_hwdecode=" + (hwFlag != 0 ? "1" : "0"));
            }
            mHwDecode = (hwFlag != 0);
            playerControl.setUseHwDecoderPriority(hwFlag, packageName);
        }
    }

    /**
     * Relay open, chosen when the scheduler returned protocol 2. A nonzero handle is bound and
     * started; a zero handle moves to ERROR and reports error 1002/10005 through the event looper.
     */
    private void relayPlay() {
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                int handle = mPlayerControl.openLivePlayer(0, 0, mIsHevc);
                if (handle != 0) {
                    // Info 2000/20001 is queued before the handle is bound, so it reaches the
                    // listener after setPlayerId has assigned it and is not dropped by the
                    // zero-handle check.
                    sendMsg(MSG_PLAYER_INFO, 2000, 20001);
                    setPlayerId(handle);
                    mPlayerControl.setCallback(this);
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(handle, previewDurationMillis);
                    }

                    mPlayerControl.startLive();
                } else {
                    setCurState(STATE_ERROR);
                    sendMsg(MSG_PLAYER_ERROR, 1002, 10005);
                }
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * P2P代理转发
     */
    private void replayProxy(final int seekto) {
        // With a P2P helper the stream opens only when the task callback delivers a URL, which
        // replaces mPlayUrl; without one the current mPlayUrl opens at once.
        P2PServerHelper helper = getP2PServerHelper();
        if (null != helper) {
            helper.createTask(mSn, mForceP2P, new P2PServerHelper.CreateTaskCallback() {
                @Override
                public void onCallback(int code, String url) {
                    mPlayUrl = url;
                    replay(seekto);
                }
            });
        } else {
            replay(seekto);
        }
    }

    /**
     * Opens the on-demand URL at seekto ms, accurately when requested, after starting the progress
     * timer. Playback starts only for a nonzero handle, and exceptions from the native calls are
     * logged rather than passed to the caller.
     */
    private void replay(final int seekto) {
        PlayerLogger.d(TAG, "replay=" + seekto);
        initTimer();
        mPlayerLock.lock();
        try {
            if (null != mPlayerControl) {
                int handle = mPlayerControl.openHls(mPlayUrl, 1, seekto, true, mInitSeekToAccurate ? 1 : 0);
                if (handle == 0) {
                    setCurState(STATE_ERROR);
                    sendMsg(MSG_PLAYER_ERROR, 1002, 10005);
                    return;
                }
                setPlayerId(handle);

                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }
                mPlayerControl.setCallback(this);
                if (handle != 0) {
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(handle, previewDurationMillis);
                    }
                    mPlayerControl.startLive();
                }
                PlayerLogger.d(TAG, "open hls handle=" + handle + " seekto=" + seekto);
            }
        } catch (Exception e) {
            PlayerLogger.e(TAG, e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Builds the one-second progress task once; unInitTimer must clear both fields before a new
     * one can be built. The task runs on the Timer thread and only sends messages or posts
     * runnables, so listeners still run on the event looper.
     */
    private void initTimer() {
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer");
            mTimer = new Timer();
        }
        if (null == mTimerTask) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // An error state cancels the timer from inside its own task.
                    if (mCurrentState == STATE_ERROR) {
                        PlayerLogger.d(TAG, "drop run");
                        unInitTimer();
                        return;
                    }

                    // Polling covers on-demand playback while playing or paused and pauses during
                    // a resolution swap, while position readings would come from the new player.
                    if ((mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED) && isVod() && !mSwitchResolutionDoing) {
                        if (mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                            long syncPositionAndBufferLen = 0;
                            mPlayerLock.lock();
                            try {
                                if (mPlayerControl != null) {
                                    syncPositionAndBufferLen = mPlayerControl.getPosition();
                                }
                            } finally {
                                mPlayerLock.unlock();
                            }
                            // getPosition packs two ints: the high 32 bits hold the position and
                            // the low 32 bits (failted) the duration, both in ms. For example
                            // (10000 << 32) | 120000 reads as position 10000 of 120000.
                            if(0!=syncPositionAndBufferLen){
                                int playPositionValue = (int) (syncPositionAndBufferLen >> 32);
                                int failted = (int) syncPositionAndBufferLen;
                                if ( 0 != failted) {
                                    PlayerLogger.d(TAG, "[" + Thread.currentThread().getName() + "] onProgressChange duration : "
                                            + failted + " progress : " + playPositionValue);
                                    sendMsg(MSG_PLAYER_PROGRESS_CHANGE, failted, playPositionValue);

                                    // Position equal to duration marks the end; isPlayComplete
                                    // makes sure completion is sent once even if CONNECT_COMPLETE
                                    // detects it too.
                                    if (failted == playPositionValue && !isPlayComplete) {
                                        isPlayComplete = true;

                                        setCurState(STATE_COMPLETED);
                                        PlayerLogger.d(TAG, "onCompletion");

                                        sendMsg(MSG_PLAYER_COMPLETE);
                                    }

                                    //上报每秒播放状态
                                    if (mPlayMonitor != null) {
                                        mPlayMonitor.stat(1, failted, playPositionValue, null);
                                    }
                                }
                            }
                        }

                        //进度条缓冲进度
                        if (mPlayerControl != null) {
                            int duration = getDuration();
                            int position = getCurrentPosition();

                            // Cached duration ahead of playback: from the local server helper when
                            // a rid was given, which itself falls back to the native value,
                            // otherwise from the native player; the P2P cache is used when it
                            // reports more.
                            long buffLen = -1;
                            if (null != mLocalServerHelper) {
                                buffLen = mLocalServerHelper.getCacheDuration();
                            } else {
                                mPlayerLock.lock();
                                try {
                                    if (null != mPlayerControl) {
                                        buffLen = mPlayerControl.getCacheDuration();
                                    }
                                } finally {
                                    mPlayerLock.unlock();
                                }
                            }

                            long p2pBufferLen = 0;
                            if (mP2PServerHelper != null) {
                                p2pBufferLen = mP2PServerHelper.getCacheDuration(mSn, getCurrentPosition());
                            }

                            if(buffLen<p2pBufferLen){
                                buffLen = p2pBufferLen;
                            }

                            // Buffered percent is (position + cached) * 100 / duration, capped at
                            // 100, so position 30000, cached 15000 and duration 90000 give 50.
                            // Nothing is reported while position is still 0. The sum is multiplied
                            // in int arithmetic.
                            if (duration != 0 && position != 0 && buffLen > 0) {
                                PlayerLogger.d(TAG, "duration: " + duration + " current position: " + position + " cacheDuration: " + buffLen);
                                int intBufferLen = (int) buffLen;
                                int bufferedPercent = (position + intBufferLen) * 100 / duration;
                                if (bufferedPercent > 100) {
                                    bufferedPercent = 100;
                                }
                                sendMsg(MSG_PLAYER_CACHE, bufferedPercent, 0);

                                //上报每秒缓冲状态
                                if (mPlayMonitor != null) {
                                    mPlayMonitor.stat(0, intBufferLen, 0, null);
                                }
                            }
                        }
                    }

                    // Adaptive switching only steps up one index, and only while playing in the
                    // foreground, not seeking or complete, with no switch under way and the
                    // monitor asking for it. It is posted at the front of the handler queue so it
                    // runs before pending events.
                    if (isPlaying() && !mInBackground && !isPlayComplete && !mIsSeek) {
                        if (isResolutionAdapt && mSource != null && (mSourceIndex + 1 < mSource.length)
                                && mResolutionMgr != null && mResolutionMgr.getSwitchStatus() == 0
                                && mPlayMonitor != null && mPlayMonitor.needSwitchResolution(mContext, true)) {
                            PlayerLogger.d(TAG, "need switch resolution");
                            if (null != mEventHandler) {
                                postAtFrontOfQueueMsg(new Runnable() {

                                    @Override
                                    public void run() {
                                        switchResolutionImpl(mSourceIndex + 1, switchResolutionListener, true);
                                    }
                                });
                            }
                        }
                    }
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        }
    }

    /**
     * Cancels both the Timer and its task and clears them so the next replay can build new ones.
     */
    private void unInitTimer(){
        if (null != mTimer) {
            PlayerLogger.d(TAG, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Live open for every protocol except relay: opens mPlayUrl, binds the handle, applies cloud
     * settings and starts playback only for a nonzero handle. A zero handle moves to ERROR and
     * reports error 1002/10005 through the event looper.
     */
    private void rtmpLive() {
        PlayerLogger.d(TAG, "rtmpLive");
        mPlayerLock.lock();
        try {
            if (this.mPlayerControl != null) {
                int handle = mPlayerControl.openVideoUrl(mPlayUrl);
                PlayerLogger.d(TAG, "openVideoUrl handle : " + handle);
                if (handle == 0) {
                    setCurState(STATE_ERROR);
                    sendMsg(MSG_PLAYER_ERROR, 1002, 10005);
                    return;
                }
                sendMsg(MSG_PLAYER_INFO, 2000, 20001);
                setPlayerId(handle);
                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }
                mPlayerControl.setCallback(this);
                if (handle != 0) {
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(handle, previewDurationMillis);
                    }
                    mPlayerControl.startLive();
                }
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    @SuppressLint("Wakelock")
    private void initPlayerControl(int playType) {
        PlayerLogger.d(TAG, "initPlayerControl playType=" + playTypeStr(playType));
        mPlayerLock.lock();
        try {
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }
            mPlayerControl.setUid(mConfig.getUserId());
            mPlayerControl.setCid(mChannelId);
            mPlayerControl.setSN(mSn);
            mPlayerControl.setSid(mSessionId);

            if (mScreenOnWhilePlaying && (null == mWakeLock || !mWakeLock.isHeld())) {
                mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Play Lock");
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            PlayerLogger.e(TAG, e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    @Override
    protected void finalize() {
        mHandlerLock.lock();
        try {
            if (null != mEventHandler) {
                mEventHandler.removeCallbacksAndMessages(null);
                Looper handleLooper = mEventHandler.getLooper();
                if (handleLooper != Looper.getMainLooper()) {
                    handleLooper.quit();
                }
                mEventHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * 停止播放
     *
     * @param waitTime 等待时间(单位毫秒)
     */
    @Override
    public void stop(int waitTime) throws IllegalStateException {
        // Closes the native stream and resets per-playback state, but keeps the PlayerControl,
        // listeners and displays so start() can reopen the same source. waitTime goes to the
        // native close. Readiness and first-frame flags and the handle are cleared so the next
        // open behaves like the first.
        PlayerLogger.i(TAG, "QHVCPlayer stop");
        mFailedHevcplayback = false;
        unInitTimer();

        setCurState(STATE_STOP);
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.close(waitTime);
            }
        } finally {
            mPlayerLock.unlock();
        }

        if (mScreenOnWhilePlaying) {
            if (null != mWakeLock) {
                mWakeLock.release();
            }
            mScreenOnWhilePlaying = false;
        }
        onlyAudioPlay = false;
        audioReadyMsgReceive = false;
        videoReadyMsgReceive = false;
        // Makes setPlayerId hand the current display the handle of the next stream.
        firstSetDisplay = true;
        mFirstFrame = false;
        mPlayerId = 0;

        // Surfaces are released under this object's monitor, the one setSurface also holds, so a
        // surface change cannot run halfway through the release.
        synchronized (this) {
            if (null != mSurfaceRead) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            mSurfaceTextCache = null;
            mSurfaceTextureCheck = null;

            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }

        // Cancels any pending resolution switch and closes its second player.
        switchResolutionStop("stop action");

        PlayerLogger.d(TAG, "QHVCPlayer stop end");

        // Cancels the P2P task for the current sn; the helper itself stays for the next open.
        if (null != mP2PServerHelper) {
            mP2PServerHelper.cancelTask(mSn, new P2PServerHelper.CancelTaskCallback() {
                @Override
                public void onCallback(int code) {

                }
            });
        }
    }

    @Override
    public int addToGroup(int group) {
        // Always returns 0. Before a native player exists the group is remembered and applied in
        // setPlayerId.
        PlayerLogger.i(TAG, "addToGroup=" + group);
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.addToGroup(group);
            } else {
                mAddToGroup = true;
                mGroup = group;
            }
        } finally {
            mPlayerLock.unlock();
        }
        return 0;
    }

    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        // Chooses the display that renders; null is ignored. The first display gets the handle now
        // or, before a stream opens, through firstSetDisplay. Switching stops the old display and
        // starts the new one only if the first frame was already shown; a display seen before is
        // not given the handle again.
        PlayerLogger.d(TAG, "setDisplay");
        if (null == display) {
            PlayerLogger.d(TAG, "display is null");
            return;
        }

        if (null == mDisplayList) {
            mDisplayList = new LinkedList<>();
        }

        if (null == mCurrentDisplay) {
            if (!find(display)) {
                mDisplayList.add(display);
            }
            mCurrentDisplay = display;
            if (mPlayerId != 0) {
                mCurrentDisplay.setHandle(mPlayerId);
            } else {
                firstSetDisplay = true;
            }
        } else {
            if (find(display)) {
                if (mCurrentDisplay == display) {
                    return;
                }
                mCurrentDisplay.stopRender();
                mCurrentDisplay = display;
                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
                }
            } else {
                mCurrentDisplay.stopRender();
                mDisplayList.add(display);
                mCurrentDisplay = display;
                if (mPlayerId != 0) {
                    mCurrentDisplay.setHandle(mPlayerId);
                }
                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
                }
            }
        }
    }

    private boolean find(ILiveCloudDisplay display) {
        // Identity search under the list's monitor; false for a null or empty list.
        boolean found = false;
        if (null != mDisplayList && mDisplayList.size() > 0) {
            synchronized (mDisplayList) {
                for (ILiveCloudDisplay item : mDisplayList) {
                    if (item == display) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    @Override
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener) {
        mListenerInfo.onPlayerNetStatsListener = listener;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Opens a new statistics session with a fresh id (MD5 of the time and a random int) and
        // resolves the play URL. A live source that needs scheduling goes through doPrepare, which
        // reports prepared or error later; anything else opens mSn as the URL and posts
        // MSG_PLAYER_PREPARE at once. Either way onPrepared arrives on the event looper and
        // start() should follow it.
        PlayerLogger.i(TAG, "prepareAsync");
        mStatBeginTick = System.currentTimeMillis();

        mSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        mSessionIdInitValue = mSessionId;
        Map<String, String> options = new HashMap<>();
        options.put("module", "player");
        options.put("sdk_ver", getVersion());
        options.put("so_ver", getNativeVersion());
        Stats.sessionStart(mSessionId, mConfig.getUserId(), mChannelId, mConfig.getNetworkType(),
                mSn, options);

        if (isNeedSchedule()) {
            doPrepare(0);
        } else {
            PlayerLogger.d(TAG, "isNeedSchedule not mCallback");
            mPlayUrl = mSn;
            mReturnProto = 8;
            setCurState(STATE_PREPARING);
            sendMsg(MSG_PLAYER_PREPARE);
        }
    }

    private void doPrepare(int retry) {
        // Event 4 with addresses stores protocol, URL and HEVC flag and enters PREPARING; on the
        // HEVC retry path it calls start() directly instead of signalling prepared again. Event 5
        // moves to ERROR and reports 1001/10002, and other events are only logged.
        Schedule.scheduleDoscheduling(mSessionId, mScheduleUrl, mDelaySecond, "0", null, 0, 1, null, null, mSign,
                "h265", "sd", mStreamType, new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int event, int code, String sid, ServerAddrs addrs) {
                        PlayerLogger.i(TAG, "enent=" + event + " sid=" + sid
                                + " serverAddress: " + (null != addrs ? addrs.toString() : " null"));
                        if (event == 4 && null != addrs) {
                            PlayerLogger.d(TAG, addrs.toString());
                            mReturnProto = addrs.getProto();
                            mPlayUrl = addrs.getMainAddr();
                            mIsHevc = addrs.getIsH265();
                            setCurState(STATE_PREPARING);
                            if (mFailedHevcplayback) {
                                start();
                            } else {
                                sendMsg(MSG_PLAYER_PREPARE);
                            }
                        } else if (event == 5) {
                            setCurState(STATE_ERROR);
                            sendMsg(MSG_PLAYER_ERROR, 1001, 10002);
                        }
                    }
                });
    }

    private boolean isNeedSchedule() {
        // On-demand never schedules; live schedules only when Schedule says the sn requires it,
        // and an empty sn means no scheduling.
        if (isVod()) {
            return false;
        }
        boolean need = false;
        if (!TextUtils.isEmpty(mSn)) {
            need = Schedule.scheduleIsNecessary(mSn);
            PlayerLogger.d(TAG, "need schedule=" + need);
        }
        return need;
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() throws IllegalStateException {
        // Same as stop with no wait passed to the native close.
        stop(0);
    }

    @Override
    public void release() {
        // Final teardown: drops the handler so later native messages are logged and discarded,
        // forgets the PlayerControl, ends the scheduling and statistics sessions, clears displays
        // and returns to UNINIT. The native stream is closed only by stop(), so stop() comes
        // first.
        PlayerLogger.i(TAG, "release");

        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.removeCallbacksAndMessages(null);
                Looper handleLooper = mEventHandler.getLooper();
                if (handleLooper != Looper.getMainLooper()) {
                    handleLooper.quit();
                }
                mEventHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl = null;
            }
        } finally {
            mPlayerLock.unlock();
        }

        if (!TextUtils.isEmpty(mSessionId)) {
            Schedule.scheduleDestroy(mSessionId);

            statsUserStop(mSessionId, true);
        }

        setCurState(STATE_UNINIT);
        releaseDisplayList();
        mCurrentDisplay = null;
        mUseSwapSurface = false;
        mOnRecordListener = null;
        mPlayBackRate = PLAYBACK_RATE_DEFAULT;
    }

    private void releaseDisplayList() {
        // Checked again under the list's monitor, the one find() uses, so a second release sees
        // null and skips.
        if (mDisplayList != null) {
            synchronized (mDisplayList) {
                if (mDisplayList != null) {
                    mDisplayList.clear();
                    mDisplayList = null;
                }
            }
        }
    }

    /**
     * 设置播放静音
     *
     * @param mute true为设置静音，false反之
     */
    @Override
    public void setMute(boolean mute) throws IllegalStateException {
        // Returns early when the value does not change. The new value is stored before the handle
        // check, so even when this throws before a stream opens, setPlayerId applies it later.
        PlayerLogger.i(TAG, "setMute mMute=" + mMute + " mute=" + mute);
        if (mMute == mute) {
            return;
        }
        mMute = mute;
        mPlayerLock.lock();
        try {
            if (null != mPlayerControl && mPlayerId != 0) {
                PlayerLogger.d(TAG, "setMute handle=" + mPlayerId);
                mPlayerControl.setMute(mute);
            } else {
                throw new IllegalStateException("play not init.");
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * 设置音频回调
     *
     * @param onAudioPCMListener 音频回调
     */
    @Override
    public void setOnAudioPCMListener(final OnAudioPCMListener onAudioPCMListener) {
        // Setting a listener starts AAC capture into the shared buffer, which onMessage then
        // delivers; clearing stops capture only if a listener was set. Capture starts only if a
        // stream is already open.
        if (null == onAudioPCMListener) {
            if (null != mListenerInfo.onAudioPCMListener) {
                stopRecordAAC();
                mListenerInfo.onAudioPCMListener = null;
            }
        } else {
            mListenerInfo.onAudioPCMListener = onAudioPCMListener;
            startRecordAAC();
        }
    }

    private void startRecordAAC() {
        PlayerLogger.d(TAG, "startRecordAAC");
        // The buffer is allocated once at AAC_BUFFER_SIZE bytes and reused for every later
        // capture, and the current time in ms is passed along with it.
        if (null == mAACByteBuffer) {
            mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
        }

        mPlayerLock.lock();
        try {
            if (null != mPlayerControl && mPlayerId != 0) {
                mPlayerControl.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
            }
        } catch (Exception e) {
            PlayerLogger.e(TAG, e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    private void stopRecordAAC() {
        PlayerLogger.d(TAG, "stopRecordAAC");
        mPlayerLock.lock();
        try {
            if (null != mPlayerControl && mPlayerId != 0) {
                mPlayerControl.stopRecordAAC();
            }
        } catch (Exception e) {
            PlayerLogger.e(TAG, e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * 获取缓冲进度
     */
    @Override
    public void setOnBufferingUpdateListener(
            OnBufferingUpdateListener onBufferingUpdateListener) {
        mListenerInfo.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnBufferingEventListener(
            OnBufferingEventListener onBufferingEventListener) {
        mListenerInfo.onBufferingEventListener = onBufferingEventListener;
    }

    /**
     * 获取是否为静音播放
     *
     * @return true为静音播放，false反之
     */
    @Override
    public boolean isMute() {
        return mMute;
    }

    /**
     * 设置播放期间屏幕常亮
     *
     * @param screenOn true为播放期间屏幕一直亮着，false反之
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "ScreenOnWhilePlaying=" + screenOn);
        mScreenOnWhilePlaying = screenOn;
    }

    @Override
    public int getPlayerId() {
        return mPlayerId;
    }

    /**
     * 注册准备完成接口
     *
     * @param listener 监听接口
     * @see OnPreparedListener
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mListenerInfo.onPreparedListener = listener;
    }

    /**
     * 注册seek完成的接口
     *
     * @param listener 监听接口
     * @see OnSeekCompleteListener
     */
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mListenerInfo.onSeekCompleteListener = listener;
    }

    /**
     * 注册出错的接口
     *
     * @param listener 监听接口
     * @see OnErrorListener
     */
    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mListenerInfo.onErrorListener = listener;
    }

    /**
     * 注册播放完成事件的接口
     *
     * @param listener 监听接口
     * @see OnCompletionListener
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mListenerInfo.onCompletionListener = listener;
    }

    /**
     * 注册事件提示的接口
     *
     * @param listener 监听接口
     * @see OnInfoListener
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mListenerInfo.onInfoListener = listener;
    }

    /**
     * 注册视频画面更改的接口
     *
     * @param listener 监听接口
     * @see OnVideoSizeChangedListener
     */
    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mListenerInfo.onVideoSizeChangedListener = listener;
    }

    /**
     * 播放器事件回调，转发到事件线程处理
     *
     * @param handle     播放数据源句柄
     * @param command    事件类型
     * @param msg_info   参数1
     * @param msg_para   参数2
     * @param user_value 其它参数
     */
    @Override
    public void onPlayerMsg(int handle, int command, long msg_info, long msg_para, int user_value) {
        // -999: JPLAYER_MSG_VIDEO_IS_READY
        if ((command == -999) && mSwitchResolutionDoing) {
            // VIDEO_IS_READY during a resolution swap means the new player is showing video, so
            // the swap ends here on the native thread and the listener gets onSuccess for the
            // rendition now playing.
            mSwitchResolutionDoing = false;
            if (null != switchResolutionListener) {
                switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
            }
            if (null != mPlayMonitor) {
                mPlayMonitor.resetStat();
            }
        }

        // Runs on the native callback thread. VIDEO_IS_READY outside PREPARING and STATUS_UPDATE
        // after completion are dropped; everything else is wrapped in PlayerMsg and queued for
        // onPlayerMsgHandle on the event looper, or logged and dropped once release() cleared the
        // handler.
        boolean keyEvent = true;
        if (command == -999
                && mCurrentState != STATE_PREPARING) {
            keyEvent = false;
        }
        // -996: JPLAYER_MSG_STATUS_UPDATE
        keyEvent = command == -996
                && mCurrentState == STATE_COMPLETED ? false : keyEvent;

        if (keyEvent) {
            mHandlerLock.lock();
            try {
                if (null != mEventHandler) {
                    mEventHandler.obtainMessage(MSG_PLAYER_NOTIFY, new PlayerMsg(handle, command, msg_info, msg_para, user_value)).sendToTarget();
                } else {
                    PlayerLogger.d(TAG, "event handler is null. filter msg. " +
                            "handle=" + handle + " command=" + command + " para1=" + msg_info + " para2=" + msg_para + " user=" + user_value);
                }
            } finally {
                mHandlerLock.unlock();
            }
        }
    }

    /**
     * Turns native message codes into state changes and listener calls; the log strings name each
     * code. It normally runs on the event looper, but it is public and test_hard_decoder_error
     * calls it on the caller's thread.
     */
    public void onPlayerMsgHandle(int handle, int command, long msg_info, long msg_para, int user_value) {

        switch (command) {
            case 10: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_START_SUCCESS");
                break;
            }
            case -992: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_READY para1: " + msg_info);

                // A non-default playback rate stored earlier is applied once audio is ready.
                if (!isDefaultPlayBackRate(mPlayBackRate)) {
                    PlayerLogger.d(TAG, "receive audio is ready, set playback rate: " + mPlayBackRate);
                    mPlayerLock.lock();
                    try {
                        if (null != mPlayerControl) {
                            mPlayerControl.setPlayBackRate(mPlayBackRate);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }

                audioReadyMsgReceive = true;
                // A para1 of 0 means audio arrives without video: playback starts from PREPARING
                // as audio only, sound is enabled and play start is reported, then the method
                // returns. Any other value waits for VIDEO_IS_READY to start playback.
                if (0L == msg_info) {
                    onlyAudioPlay = true;
                    if (mCurrentState == STATE_PREPARING) {
                        setCurState(STATE_PLAYING);

                        mPlayerLock.lock();
                        try {
                            if (null != mPlayerControl) {
                                mPlayerControl.playSound();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        reportPlayStart();
                        PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                    return;
                }

                onlyAudioPlay = false;
                break;
            }
            case -999: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_IS_READY. para1: " + msg_info);
                // From PREPARING this starts playback: rendering begins once (mFirstFrame), sound
                // is enabled and play start is reported. If audio-only playback already started,
                // the late video only switches rendering on.
                if (!onlyAudioPlay) {
                    if (mCurrentState == STATE_PREPARING) {
                        setCurState(STATE_PLAYING);

                        if (null != mCurrentDisplay) {
                            PlayerLogger.i(TAG, "startRender handle : " + mPlayerId);
                            if (!mFirstFrame) {
                                mCurrentDisplay.startRender();
                                mFirstFrame = true;
                            }
                        }

                        mPlayerLock.lock();
                        try {
                            if (null != mPlayerControl) {
                                mPlayerControl.playSound();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        reportPlayStart();
                        PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                } else {
                    onlyAudioPlay = false;
                    if (isPlaying() && null != mCurrentDisplay) {
                        PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);
                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }
                }
                break;
            }
            case -950: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_STARTBUFFERING");
                // Buffering start and stop messages are passed on only while PLAYING; in other
                // states they are dropped.
                if (mCurrentState != STATE_PLAYING) {
                    return;
                }
                mListenerInfo.onBufferingEventStartSafeCall();
                break;
            }
            case -949: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_STOPBUFFERING");
                if (mCurrentState != STATE_PLAYING) {
                    return;
                }
                mListenerInfo.onBufferingEventStopSafeCall();
                break;
            }
            case -929: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEOCACHE handle=" + handle + " para1=" + msg_info);
                // Video cache result: para1 1 reports info 2006/20002 and any other value
                // 2006/20003.
                if (msg_info == 1) {
                    mListenerInfo.onInfoSafeCall(2006, 20002);
                } else {
                    PlayerLogger.e(TAG, "JPLAYER_MSG_VIDEOCACHE FAILED");
                    mListenerInfo.onInfoSafeCall(2006, 20003);
                }
                break;
            }
            case -972: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_STATUS_SEEK. " + msg_info);
                // Only a para1 of -1 is reported, as info 2009/20001; other seek statuses are
                // logged.
                if (msg_info == -1) {
                    mListenerInfo.onInfoSafeCall(2009, 20001);
                }
            }
            break;
            case -994: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER handle=" + handle + " para1=" + msg_info + " para2=" + msg_para);
                // Render milestones map para1 1 to 4 onto info 2010 to 2013; value 3 also logs the
                // time since prepareAsync.
                if (msg_info == 1) {
                    mListenerInfo.onInfoSafeCall(2010, 20001);
                } else if (msg_info == 2) {
                    mListenerInfo.onInfoSafeCall(2011, 20001);
                } else if (msg_info == 3) {
                    PlayerLogger.i(TAG, "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                    mListenerInfo.onInfoSafeCall(2012, 20001);
                } else if (msg_info == 4) {
                    mListenerInfo.onInfoSafeCall(2013, 20001);
                }
                break;
            }
            case -973: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                mListenerInfo.onInfoSafeCall(2005, 20001);
                break;
            }
            case -997: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_SILENT");
                break;
            }
            case -974: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_COMPLETE");
                // For on-demand playback a final progress of duration out of duration is sent so a
                // progress bar reaches the end; then the state becomes COMPLETED and completion
                // fires unless the timer already fired it.
                if (mCurrentState == STATE_PLAYING) {
                    if (isVod()) {
                        long syncPositionAndBufferLen = 0;
                        mPlayerLock.lock();
                        try {
                            if (mPlayerControl != null) {
                                syncPositionAndBufferLen = mPlayerControl.getPosition();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        if(0!=syncPositionAndBufferLen){
                            int playPositionValue = (int) (syncPositionAndBufferLen >> 32);
                            int failted = (int) syncPositionAndBufferLen;
                            PlayerLogger.d(TAG, "msg complete. onProgressChange total : "
                                    + failted + " pro : " + playPositionValue);
                        }
                        PlayerLogger.d(TAG, "msg complete. vod. handle progress 100%");
                        int duration = getDuration();
                        mListenerInfo.setOnProgressChangeSafeCall(duration, duration);
                    }
                }

                setCurState(STATE_COMPLETED);
                if (!isPlayComplete) {
                    isPlayComplete = true;
                    mListenerInfo.onCompletionSafeCall();
                }
                break;
            }
            case -975: {
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_CONNECT_FAILED. para1: " + msg_info);
                // Connect failure moves to ERROR and maps para1 0 and 1 to extras 10006 and 10009,
                // anything else to 10000.
                if (msg_info == 0) {
                    mListenerInfo.onErrorSafeCall(1002, 10006);
                } else if (msg_info == 1) {
                    mListenerInfo.onErrorSafeCall(1002, 10009);
                } else {
                    mListenerInfo.onErrorSafeCall(1002, 10000);
                }
                break;
            }
            case -995: {
                videoWidth = (int) msg_info;
                videoHeight = (int) msg_para;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + videoWidth + " videoHeight=" + videoHeight);

                // Applies the last SAR, so 720x576 with SAR 16/15 is reported as 768x576. A SAR
                // that arrives after the size change takes effect only at the next one.
                if (mSarNum > 0 && mSarDen > 0) {
                    videoWidth = videoWidth * mSarNum / mSarDen;
                }

                mListenerInfo.onVideoSizeChangedSafeCall(videoWidth, videoHeight);
                break;
            }
            case -601: {
                mPropertyRotate = (int) msg_info;
                PlayerLogger.i(TAG, "JPLAYER_MSG_FILE_PROPERTY_ROTATE mPropertyRotate=" + mPropertyRotate);
                break;
            }
            case -998: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            }
            case -700: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER_RESETSURFACE handle=" + handle + " para1=" + msg_info + " para2=" + msg_para);
                mListenerInfo.onInfoSafeCall(2014, 20001);
                break;
            }
            case -991: {
                mSarNum = (int) msg_info;
                mSarDen = (int) msg_para;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SAR mSarNum=" + mSarNum + " mSarDen=" + mSarDen);
                break;
            }
            case -1001: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_NO_INIT_FAIL");
                // The flag is consumed so only the NO_INIT_FAIL directly after a format error is
                // swallowed; any later one reports 1002/10004.
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                } else {
                    setCurState(STATE_ERROR);
                    mListenerInfo.onErrorSafeCall(1002, 10004);
                }
                break;
            }
            case -996: {
                PlayerLogger.v(TAG, "JPLAYER_MSG_STATUS_UPDATE=" + handle + " command=" + command + " para1=" + msg_info + " para2=" + msg_para + " user=" + user_value);
                replayStatusUpdate(msg_info, msg_para, user_value);
                break;
            }
            case -1000: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_SUBSCRIBE_FAILED");
                setCurState(STATE_ERROR);
                mListenerInfo.onErrorSafeCall(1002, 10007);
                break;
            }
            case -978: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_SESSION_CONNECTED");
                break;
            }
            case -979: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_SESSION_CLOSED");
                mListenerInfo.onInfoSafeCall(2004, 20001);
                break;
            }
            case -931: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FILENOTOPEN handle=" + handle + " command=" + command + " para1=" + msg_info + " para2=" + msg_para + " user=" + user_value);
                // para1 is passed through unchanged as the error extra.
                mListenerInfo.onErrorSafeCall(1004, (int) msg_info);
                break;
            }
            case -930: {
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                // Marks the format error so the NO_INIT_FAIL that may follow does not raise a
                // second error.
                mFormatNotSupport = true;
                mListenerInfo.onErrorSafeCall(1003, (int) msg_info);
                break;
            }
            case -920: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_FAILED_HEVCPLAYBACK");
                // HEVC failure: HEVC streams report info 2007/20005, then the event looper ends
                // the statistics session, stops rendering and stops, and 2.5 s later resumePlay
                // reschedules. Both runnables share the looper, so the stop always runs before the
                // delayed resume.
                if (mIsHevc == 1) {
                    mListenerInfo.onInfoSafeCall(2007, 20005);
                }
                if (null != mEventHandler) {
                    postMsg(new Runnable() {

                        @Override
                        public void run() {
                            PlayerLogger.d(TAG, "stop play h265");
                            statsUserStop(mSessionId, false);
                            if (null != mCurrentDisplay) {
                                mCurrentDisplay.stopRender();
                            }
                            stop(0);
                        }
                    });

                    postDelayedMsg(new Runnable() {

                        @Override
                        public void run() {
                            resumePlay();
                        }
                    }, 2500);
                }
                break;
            }
            case -899: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_BUSY");
                break;
            }
            case -800: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT");
                // Hardware decoder unsupported: the failure is reported with the encoded URL, HEVC
                // flag and codec, and the process-wide mHwDecodeFailed is set, both only when the
                // URL and channel id are non-empty.
                String encodedUrl = "";
                try {
                    encodedUrl = URLEncoder.encode(mPlayUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    PlayerLogger.e(TAG, e.getMessage());
                }
                if (!TextUtils.isEmpty(encodedUrl) && !TextUtils.isEmpty(mChannelId)) {
                    Object codecObj = getMediaInformation().get("video_format");
                    String codec = "";
                    if (null != codecObj && codecObj instanceof String) {
                        codec = (String) codecObj;
                    }
                    String params = "b_url=" + encodedUrl + "&b_ishevc=" + mIsHevc + "&codec=" + codec;
                    Stats.notifyCommonStat(mSessionId,
                            "hwdecodefail", 403, (int)msg_para, params);

                    mHwDecodeFailed = true;
                }
                // On the event looper: remember the position, stop, force software mode, restore
                // background state and reopen at that position, so playback continues where it
                // was.
                postMsg(new Runnable() {

                    @Override
                    public void run() {
                        PlayerLogger.d(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT stop");
                        int seekValue = getCurrentPosition();
                        statsUserStop(mSessionId, false);
                        stop(0);
                        setDecoderMode(10);
                        PlayerLogger.d(TAG, "QHVCPlayer setDecoderMode(LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + seekValue);
                        if (mInBackground) {
                            disableRender(true);
                            PlayerLogger.d(TAG, "QHVCPlayer setInBackground(true)");
                        }
                        mSeekTo = seekValue;
                        start();
                    }
                });
                break;
            }
            case -500: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_SUCCUSS handle=" + handle);
                if (null != mOnRecordListener) {
                    mOnRecordListener.onRecordSuccess();
                }
                break;
            }
            default: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_OTHER handle=" + handle + " command=" + command + " para1=" + msg_info + " para2=" + msg_para + " user=" + user_value);
                break;
            }
        }
    }

    /**
     * Second half of the HEVC fallback: opens a statistics session with the HEVC-failed suffix,
     * resets first-frame state and sets mFailedHevcplayback so the next scheduling result calls
     * start() directly. Only HEVC streams are rescheduled; otherwise the player stays stopped.
     */
    private void resumePlay() {
        PlayerLogger.i(TAG, "resume play h264 mIsHevc=" + mIsHevc);

        mSessionId = mSessionIdInitValue + SESSION_ID_SUFFIX_HEVC_FAILED;
        Map<String, String> options = new HashMap<>();
        options.put("module", "player");
        options.put("sdk_ver", getVersion());
        options.put("so_ver", getNativeVersion());
        Stats.sessionStart(mSessionId, mConfig.getUserId(), mChannelId, mConfig.getNetworkType(),
                mSn, options);

        firstSetDisplay = true;
        mFirstFrame = false;
        mFailedHevcplayback = true;
        if (mIsHevc == 1) {
            doPrepare(1);
        }
    }

    private void replayStatusUpdate(long msg_info, long msg_para, int user_value) {
        // user_value 1 during a buffering phase reports progress as msg_info * 100 / msg_para
        // capped at 100, so 300 of 1200 gives 25; a non-positive value on either side gives 0.
        if (user_value == 1 && mBufferingUpdate) {
            int progress = 0;
            if (msg_para > 0 && msg_info > 0) {
                progress = (int) (msg_info * 100 / msg_para);
            }
            if (progress > 100) {
                progress = 100;
            }
            PlayerLogger.v(TAG, "buffering event. progress: " + progress);
            mListenerInfo.onBufferingEventProgressSafeCall(progress);
            return;
        }

        // The first user_value 1 starts the phase; user_value 0 ends it and, when a seek caused
        // it, reports seek completion. A 0 with no phase running is ignored.
        if (user_value == 1) {
            mBufferingUpdate = true;
            PlayerLogger.d(TAG, "buffering event. START");

            if (null != mPlayMonitor) {
                mPlayMonitor.stat(4, 0, 0, null);
            }
            mListenerInfo.onBufferingEventStartSafeCall();
        }
        if (user_value == 0 && mBufferingUpdate) {
            mBufferingUpdate = false;
            PlayerLogger.d(TAG, "buffering event. STOP");

            if (null != mPlayMonitor) {
                mPlayMonitor.stat(4, 1, 0, null);
            }
            mListenerInfo.onBufferingEventStopSafeCall();

            if (mIsSeek) {
                mIsSeek = false;
                mListenerInfo.onSeekCompleteSafeCall();
            }
        }
    }

    /**
     * 直播网络状态回调
     */
    @Override
    public void onUpdateStatus(int handle, int objBw, int objFps, int objDown, int objDelay, int objLost, int proc, int objLna, int playSpeed, int nResolution) {
        // Forwarded only while PLAYING. The objLost and proc values are also kept as average fps
        // and bitrate, the statistics fallbacks.
        if (mCurrentState == STATE_PLAYING) {
            PlayerLogger.d(TAG, "onLiveUpdateStatus");

            mAverageFps = objLost;
            mAverageBitrate  = proc;

            mListenerInfo.onPlayerNetStatsSafeCall(objBw, objFps, objDown, objDelay, mAverageFps, mAverageBitrate, objLna, playSpeed, nResolution);
        }
    }

    @Override
    public void onUpdateGPPlayState(int nCachedVideoDuration, long nt, long bvt, long bat) {
        // Only logs, and only for live playback with the cloud upload flag on.
        if (!isLive() || mPlayerSettings == null || mPlayerSettings.getGp_play_state_upload() == 0) return;

        PlayerLogger.d(TAG, "onUpdateGPPlayerState nt = " + nt + ", bvt = " + bvt + ", bat = " + bat);
    }

    @Override
    public void onMessage(int playerId, int flag, int msgType,
                          int dataType, int dataLen, long data, long timestamp) {
        // msgType 1: 音频数据
        if (1 == msgType && null != mAACByteBuffer) {
            // Nothing happens until AAC capture allocated the buffer. The same bytes go to the PCM
            // listener and, during hardware recording, to the recorder with the current audio
            // format.
            mListenerInfo.onAudioFrameDataSafeCall(flag, dataType, dataLen, mAACByteBuffer, timestamp);

            if (null != mRecorderSDK) {
                if (null == mAudioInfo) {
                    mAudioInfo = new AudioInfo();
                }
                mPlayerLock.lock();
                try {
                    if (null != mPlayerControl) {
                        mPlayerControl.getAudioInfo(playerId, mAudioInfo);
                    }
                } finally {
                    mPlayerLock.unlock();
                }

                mRecorderSDK.writeAudioData(mAACByteBuffer, dataLen, timestamp, mAudioInfo.getSampleRate(), mAudioInfo.getChannel(), mAudioInfo.getSampleRate() * mAudioInfo.getChannel() * mAudioInfo.getBitsPerSample() / 8);
            }
        }
    }

    @Override
    public void onUserDefineData(int playerid, byte[] data, int length) {
        // Data is handed to the listener as received; length is only logged.
        PlayerLogger.d(TAG, "onUserDefineData handle=" + playerid + " length=" + length);
        mListenerInfo.onUserDefinedDataSafeCall(data);
    }

    @Override
    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        mListenerInfo.onProgressChangeListener = listener;
    }

    /**
     * 微调播放速率
     *
     * @param rate 播放速率
     */
    @Override
    public void setPlayBackRate(float rate) throws IllegalStateException {
        // Applied and stored only while a stream is open; otherwise the call does nothing and the
        // rate is not remembered. A change cancels any resolution switch, whose windows and delays
        // are scaled by the rate.
        PlayerLogger.i(TAG, "setPlayBackRate rate=" + rate);
        boolean changed = false;
        mPlayerLock.lock();
        try {
            if (null != mPlayerControl && mPlayerId != 0) {
                mPlayBackRate = rate;
                mPlayerControl.setPlayBackRate(rate);
                changed = true;
            }
        } finally {
            mPlayerLock.unlock();
        }

        if(changed){
            switchResolutionStop("setPlayBackRate action");

            if (null != mPlayMonitor) {
                mPlayMonitor.stat(7, 0, 0, rate);
            }
        }
    }

    private int getAudioInfo(AudioInfo info) {
        // Returns the native result, or -1 without an open stream; ListenerInfo treats any nonzero
        // value as failure.
        int ret = -1;
        mPlayerLock.lock();
        try {
            if (null != mPlayerControl && mPlayerId != 0) {
                ret = mPlayerControl.getAudioInfo(mPlayerId, info);
            }
        } finally {
            mPlayerLock.unlock();
        }
        return ret;
    }

    /**
     * 调整音量
     */
    @Override
    public void setVolume(float v) throws IllegalStateException {
        // Throws with an empty message while no stream is open.
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0 || null == mPlayerControl) {
                throw new IllegalStateException("");
            }
            this.mPlayerControl.setVolume(v);
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * 获取音量
     */
    @Override
    public float getVolume() throws IllegalStateException {
        // Throws with an empty message while no stream is open.
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0 || null == mPlayerControl) {
                throw new IllegalStateException("");
            }
            return this.mPlayerControl.getVolume();
        } finally {
            mPlayerLock.unlock();
        }
    }

    private int cStreamType() {
        if (mStreamType.equals("audio")) {
            return 0;
        } else if (mStreamType.equals("video")) {
            return 1;
        }
        return 2;
    }

    private void setAppContext(Context context) {
        PlayerControl.setAppContext(context);
    }

    /**
     * The flag is 1 only when cloud settings ask for Qy265dec and the device supports it; if asked
     * for but unsupported, a download and install starts and this stream gets 0. Does nothing for
     * handle 0 or a null control.
     */
    private void setUseQy265dec(PlayerControl playerControl, int playerId, boolean isLiveUrl) {
        if (playerId == 0 || playerControl == null) return;
        int flag = 0;
        if (isLiveUrl) {
            if (mPlayerSettings != null) {
                flag = mPlayerSettings.getUse_qy265dec();
            }
            if (flag != 0) {
                flag = QHVCQyCodec.supportQy265dec(mContext) ? 1 : 0;
                if (0 == flag) {
                    QHVCQyCodec.downloadAndInstall(mContext);
                }
            }
        }
        PlayerLogger.i(TAG, "setUseQy265dec playerId: " + playerId + " flags: " + flag);
        mPlayerLock.lock();
        try {
            if (playerId != 0 && playerControl != null) {
                playerControl.setUseQy265dec(playerId, flag);
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    private int getUseQy265dec() {
        // Returns -1 while no stream is open.
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0 || null == mPlayerControl) {
                return -1;
            }
            return this.mPlayerControl.getUseQy265dec(mPlayerId);
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * 获取播放文件信息
     *
     * @return 返回文件信息
     */
    @Override
    public Map<String, Object> getMediaInformation() {
        // Always returns a new map with real_play_url. Duration and decoder details appear only
        // while a stream is open, and P2P download speeds only for on-demand with a helper whose
        // task query succeeds, so callers must check keys before unboxing.
        Map<String, Object> mediaInfo = new HashMap<>();
        MediaInformation playerInfo = new MediaInformation();
        boolean getSuc = false;

        mPlayerLock.lock();
        try {
            if (null != mPlayerControl && mPlayerId != 0) {
                mPlayerControl.getMediaInformation(mPlayerId, playerInfo);
                getSuc = true;
            }
        } finally {
            mPlayerLock.unlock();
        }
        if (getSuc) {
            //add duration info
            mediaInfo.put("video_duration", getDuration());

            mediaInfo.put("video_width", playerInfo.getVideoWidth());
            mediaInfo.put("video_height", playerInfo.getVideoHeight());
            mediaInfo.put("video_fps", playerInfo.getVideoFps());
            mediaInfo.put("video_format", playerInfo.getVideoDecodeName());

            mediaInfo.put("audio_format", playerInfo.getAudioDecodeName());
            mediaInfo.put("audio_channel", playerInfo.getAudioChannel());
            mediaInfo.put("audio_sample_rate", playerInfo.getAudioSampleRate());

            mediaInfo.put("bitrate", playerInfo.getBitrate());
        }

        mediaInfo.put("real_play_url", mPlayUrl);
        if (mP2PServerHelper != null && mPlayType == 1) {
            P2PServerHelper.TaskInfo taskInfo = new P2PServerHelper.TaskInfo();
            if (P2PServerHelper.ERROR_OK == mP2PServerHelper.getTaskInfo(mSn, taskInfo)) {
                mediaInfo.put("p2p_download_speed", taskInfo.p2pDownSpeed);
                mediaInfo.put("cdn_download_speed", taskInfo.cdnDownSpeed);
            }
        }

        return mediaInfo;
    }

    /**
     * 获取渲染模式
     *
     * @return 渲染模式，取值0~2
     */
    @Override
    public int getRenderMode() {
        return mRenderMode;
    }


    @Override
    public void setSurfaceRenderListener(SurfaceRenderListener listener) {
        mSurfaceRenderListener = listener;
    }

    @Override
    public synchronized void setSurface(final String from, SurfaceTexture texture) {
        PlayerLogger.d(TAG, "QHVCPlayer synchronized void setSurface from = " + from + " texture = " + texture);

        if (mCurrentState == STATE_STOP) {
            PlayerLogger.i(TAG, "QHVCPlayer setSurface return mCurrentState == STATE_STOP");
            return;
        }

        if (mSurfaceTextureCheck == texture && texture == null) {
            PlayerLogger.i(TAG, "mSurfaceTextureCheck == texture && texture == null. return???");
            return;
        }

        mSurfaceTextureCheck = texture;

        if (getDecoderMode() == 11 || mUseSwapSurface || isUseFilter() || null != mSurfaceRenderListener) {
            mUseSwapSurface = true;
            if (null != texture) {
                mSurfaceTextCache = texture;
                // An existing helper Surface is handed to the new handle; otherwise the helper is
                // created once, and its listener builds the Surface when the helper's texture
                // exists.
                if (null != mSurfaceRead) {
                    JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                } else if(null==mSurfaceTextureEGLSurface){
                    mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                    mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {

                        @Override
                        public void onSurfaceTextureCreated(SurfaceTexture surface) {
                            mSurfaceRead = new Surface(surface);
                            JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                            PlayerLogger.d(TAG, "QHVCPlayer onSurfaceTextureCreated" + surface);
                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            // With software decoding the native renderer is detached; with
                            // hardware decoding it stays attached.
                            if (null != mSurfaceRead) {
                                mSurfaceRead.release();
                                mSurfaceRead = null;

                                boolean hardDecode = false;
                                mPlayerLock.lock();
                                try {
                                    if (mPlayerControl != null) {
                                        hardDecode = mPlayerControl.getUseHwDecoder() == 1;
                                    }
                                } finally {
                                    mPlayerLock.unlock();
                                }
                                if (!hardDecode) {
                                    JPlayer.setSurface(from, mPlayerId, null);
                                    PlayerLogger.d(TAG, "QHVCPlayer onSurfaceTextureDestroyed" + surface);
                                }
                            }
                        }

                        @Override
                        public void onFirstFrameAvailable() {
                            // Retries reportPlayStart on the event looper, since an earlier call
                            // waited for this first frame.
                            PlayerLogger.d(TAG, "QHVCPlayer onFirstFrameAvailable");
                            postMsg(new Runnable() {
                                @Override
                                public void run() {
                                    reportPlayStart();
                                }
                            });
                        }
                    }, mSurfaceRenderListener);
                }

                if(null!=mSurfaceTextureEGLSurface) {
                    mSurfaceTextureEGLSurface.setSurface(texture);
                    mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                    mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
                }
            } else {
                // A null texture in swap mode detaches the renderer only for software decoding and
                // keeps the EGL helper, so a later texture attaches without rebuilding it.
                boolean hardDecode = false;
                mPlayerLock.lock();
                try {
                    if (mPlayerControl != null) {
                        hardDecode = mPlayerControl.getUseHwDecoder() == 1;
                    }
                } finally {
                    mPlayerLock.unlock();
                }
                if (!hardDecode) {
                    JPlayer.setSurface(from, mPlayerId, null);
                    PlayerLogger.d(TAG, "QHVCPlayer setSurface null");
                }
                if(null != mSurfaceTextureEGLSurface) {
                    //texture销毁,并未销毁egl环境
                    mSurfaceTextureEGLSurface.setSurface(null);
                }
            }
        } else {
            PlayerLogger.i(TAG, "QHVCPlayer not use swap surface");
            if (null != texture) {
                // A different texture replaces the cached Surface; the same texture reuses it.
                if (texture != mSurfaceTextCache) {
                    mSurfaceTextCache = texture;
                    if (null != mSurfaceRead) {
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }
                if (null == mSurfaceRead) {
                    mSurfaceRead = new Surface(texture);
                }
                JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
            } else {
                JPlayer.setSurface(from, mPlayerId, null);
            }
        }
    }

    @Override
    public int setSurfaceViewport(int x, int y, int width, int height) {
        // Stored for any helper created later and applied now if one exists; always returns 0.
        mSurfaceX = x;
        mSurfaceY = y;
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if (null != mSurfaceTextureEGLSurface) {
            mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
        }
        return 0;
    }

    private void reportPlayStart() {

        // Info 2001/20001 is sent only once video is visible: with an EGL helper it waits for the
        // helper's first frame, and onFirstFrameAvailable calls again. It also gives the P2P
        // helper the duration, snapshots media information for statistics and, for live, restarts
        // the one-minute report cycle.
        if (null != mSurfaceTextureEGLSurface && !mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
            PlayerLogger.d(TAG, "QHVCPlayer reportPlayStart wait");
        } else {
            mListenerInfo.onInfoSafeCall(2001, 20001);
            PlayerLogger.d(TAG, "QHVCPlayer reportPlayStart mCallback.onInfo");
            if ( null != mP2PServerHelper ) {
                mP2PServerHelper.setVideoDuration(mSn, getDuration());
            }

            mMediaInfoMap = getMediaInformation();
            if(isLive()){
                removeHandlerMsg(MSG_STATS_LIVE);
                sendMsgDelayed(MSG_STATS_LIVE, STATS_LIVE_DELAY);
            }
        }
    }

    public boolean isUseHdRedord(int videoRealWith, int videoRealHeigth) {
        // Needs cloud use_hw_record, device H.264 hardware encoding and API 19 or later. With
        // software decoding the video must also be at least 360 by 640 in either orientation, so
        // 480x360 fails and 1280x720 passes.
        if (mPlayerSettings == null) return false;
        int blackListSupport = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        int ishwdec = mPlayerSettings.getUse_hw_record();

        boolean isSizeFit = false;

        if ((videoRealWith >= 360 && videoRealHeigth >= 640) || (videoRealHeigth >= 360 && videoRealWith >= 640)) {
            isSizeFit = true;
        }

        PlayerLogger.i(TAG, "use_hw_record=" + ishwdec + " --blackListSupport: " + blackListSupport + "-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "--sizeFit:" + isSizeFit + "--width:" + videoRealWith + "--heigth:" + videoRealHeigth);

        if (getDecoderMode() == 11) {
            return ishwdec != 0 && blackListSupport == 1 && Build.VERSION.SDK_INT >= 19;
        } else {
            return ishwdec != 0 && blackListSupport == 1 && Build.VERSION.SDK_INT >= 19 && isSizeFit;
        }
    }

    /**
     * 开始录制
     *
     * @param filePath       文件路径
     * @param fmt            格式
     * @param recordConfig   配置
     * @param onRecordListener 录制监听
     * @return 0--成功
     */
    @Override
    public int startRecorder(String filePath, String fmt, RecordConfig recordConfig, OnRecordListener onRecordListener) {
        // Counts the attempt, then records mov, gif or mp4 through the native recorder or, for mp4
        // when isUseHdRedord allows, through mRecorderSDK. Needs an open stream and a non-empty
        // path; returns 0 on success and a negative value, also counted, on failure.
        statsCount(KEY_STATS_RECORD_COUNT_INT);

        PlayerLogger.i(TAG, "startRecorder filePath=" + filePath
                + " fmt: " + fmt
                + " config: " + (null != recordConfig ? recordConfig.toString() : ""));

        mOnRecordListener = null;

        if ("mp4".equals(fmt)) {
            mUseHdRedord = isUseHdRedord(videoWidth, videoHeight);
            PlayerLogger.i(TAG, "startRecorder（）---isUseHdRedord ：" + mUseHdRedord + "--getVideoWidth():" + videoWidth + "--getVideoHeight:" + videoHeight);
            PlayerLogger.i(TAG, "ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRedord" + mUseHdRedord);
        } else {
            mUseHdRedord = false;
        }

        // Hardware recording forces swap mode: the direct surface is detached and cleared so the
        // next setSurface builds the EGL helper the recorder draws from.
        if (!mUseSwapSurface && mUseHdRedord) {
            setSurface("recored", null);

            synchronized (this) {
                mUseSwapSurface = true;
                mSurfaceTextureCheck = null;
                mSurfaceTextCache = null;

                if (null != mSurfaceRead) {
                    mSurfaceRead.release();
                    mSurfaceRead = null;
                }
            }
        }

        int result = -1;
        if (mPlayerControl != null && mPlayerId != 0 && !TextUtils.isEmpty(filePath)
                && ("mov".equals(fmt) || "gif".equals(fmt) || "mp4".equals(fmt))) {
            // The listener is stored before the attempt so a success message can reach it.
            mOnRecordListener = onRecordListener;
            if (!mUseHdRedord) {
                mPlayerLock.lock();
                try {
                    if (null != mPlayerControl) {
                        result = mPlayerControl.initRecorder(filePath, fmt, recordConfig);
                        if (result == 0) {
                            result = mPlayerControl.startRecorder();
                        }
                    }
                } finally {
                    mPlayerLock.unlock();
                }
            } else {
                mRecorderSDK = QHVCRecorderSDK.getInstance();
                mRecorderSDK.setSurfaceTextureListener(new QHVCRecorderSDK.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureCreated(SurfaceTexture surface) {

                        PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureCreated");
                        // Waits in 50 ms steps until setSurface has created the EGL helper, then
                        // hands it the recorder's texture.
                        while (null == mSurfaceTextureEGLSurface) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mSurfaceTextureEGLSurface.setRecordSurface(surface);
                    }

                    @Override
                    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureDestroyed ");
                    }

                    @Override
                    public void onFrameAvailable() {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onFrameAvailable ");
                    }
                });

                //设置底层返回录制成功与否的回调
                mRecorderSDK.setRecordResultCallback(new QHVCRecorderSDK.RecordResultCallBack() {
                    @Override
                    public void onRecordSuccess() {
                        if (null != mOnRecordListener) {
                            mOnRecordListener.onRecordSuccess();
                        }
                    }

                    @Override
                    public void onRecordFailed(int erroCode) {

                    }
                });

                // The recorder takes directory and file name separately; the directory keeps a
                // trailing slash.
                File fileTem = new File(filePath);
                String path = fileTem.getParent() + "/";
                String filename = fileTem.getName();

                Map<String, Object> mediaInfo = getMediaInformation();

                VideoRecordConfig tempConfig = null;
                if (null != recordConfig && recordConfig instanceof VideoRecordConfig) {
                    tempConfig = (VideoRecordConfig) recordConfig;
                }
                if (null == tempConfig) {
                    tempConfig = new VideoRecordConfig();
                    if (recordConfig != null) {
                        tempConfig.setWidth(recordConfig.getWidth());
                        tempConfig.setHeight(recordConfig.getHeight());
                    }
                }
                // Unset values are filled from the stream: bitrate is the media bitrate times
                // 1024*8, so 200 becomes 1638400, defaulting to 800*1024 and doubled for HEVC; fps
                // defaults to 15, key frame interval to 2, and size to the last reported video
                // size.
                if (tempConfig.getVideoBitrate() == 0) {
                    int videoBitrate = 800 * 1024;
                    if (mediaInfo.containsKey("bitrate")) {
                        videoBitrate = ((Integer) getMediaInformation().get("bitrate")).intValue() * 1024 * 8;
                    }
                    if (mediaInfo.containsKey("video_format") && 0 == "hevc".compareToIgnoreCase((String) getMediaInformation().get("video_format"))) {
                        videoBitrate *= 2;
                    }
                    tempConfig.setVideoBitrate(videoBitrate);
                }
                if (tempConfig.getVideoFps() == 0) {
                    int videoFps = 15;
                    if (mediaInfo.containsKey("video_fps")) {
                        videoFps = (int) getMediaInformation().get("video_fps");
                    }
                    tempConfig.setVideoFps(videoFps);
                }
                if (tempConfig.getiFrameInterval() == 0) {
                    tempConfig.setiFrameInterval(2);
                }
                if (tempConfig.getWidth() == 0) tempConfig.setWidth(videoWidth);
                if (tempConfig.getHeight() == 0) tempConfig.setHeight(videoHeight);

                mRecorderSDK.startRecord(mContext, path, filename, tempConfig);

                // AAC capture feeds the recorder's audio through onMessage.
                startRecordAAC();
                result = 0;
            }

            if (0 == result) {
                isRecording = true;
            }
        }

        if (result < 0) {
            statsCount(KEY_STATS_RECORD_FAILED_COUNT_INT);
        }

        return result;
    }

    /**
     * 停止录制
     *
     * @return result 0 -- 成功
     */
    @Override
    public int stopRecorder() {
        // Stops whichever recorder startRecorder chose. The native path returns its result and
        // counts failures; the hardware path stops the recorder, AAC capture and the EGL recording
        // output and returns 0.
        PlayerLogger.i(TAG, "stopRecorder");
        if (!mUseHdRedord) {
            int result = -1;
            mPlayerLock.lock();
            try {
                if (null != mPlayerControl && mPlayerId != 0) {
                    isRecording = false;
                    result = mPlayerControl.stopRecorder();
                }
                if (result < 0) {
                    statsCount(KEY_STATS_RECORD_FAILED_COUNT_INT);
                }
            } finally {
                mPlayerLock.unlock();
            }
            return result;
        } else {
            if (null != mRecorderSDK) {
                //录制状态转变
                mRecorderSDK.stopRecording();
                mRecorderSDK = null;

                stopRecordAAC();
            }

            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.setRecordSurface(null);
            }

            isRecording = false;
        }

        return 0;
    }

    /**
     * 设置直播或时移播放器音频能量监听
     *
     * @param listener 为null表示不需要
     * @param period   扫描能量的周期,非0，单位毫秒
     * @throws IllegalArgumentException 非直播时抛出
     */
    @Override
    public void setOnAudioVolumeListener(OnAudioVolumeListener listener, long period) throws IllegalArgumentException {
        // Live only. A positive period starts a poll that re-arms itself on the event looper; a
        // null listener or a period of 0 or less cancels it. Pending polls are removed first so
        // the queue never holds more than one.
        PlayerLogger.d(TAG, "setOnAudioVolumeListener listener=" + listener + " period=" + period);

        if (!isLive()) {
            throw new IllegalArgumentException("only support live!");
        }

        if (null == listener || period <= 0) {
            mListenerInfo.onAudioVolumeListener = null;
            mListenerInfo.onAudioVolumePeriod = 0;
            removeHandlerMsg(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
        } else {
            mListenerInfo.onAudioVolumeListener = listener;
            mListenerInfo.onAudioVolumePeriod = period;
            removeHandlerMsg(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
            sendMsg(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
        }
    }

    private void sendMsg(int what) {
        sendMsg(what, 0, 0, null);
    }

    private void sendMsg(int what, Object object) {
        sendMsg(what, 0, 0, object);
    }

    private void sendMsg(int what, int arg1, int arg2) {
        sendMsg(what, arg1, arg2, null);
    }

    /**
     * All posting helpers take mHandlerLock and silently drop the message once release() has
     * cleared the handler.
     */
    private void sendMsg(int what, int arg1, int arg2, Object object) {
        mHandlerLock.lock();
        try {
            if (null != mEventHandler) {
                mEventHandler.obtainMessage(what, arg1, arg2, object).sendToTarget();
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void sendMsgDelayed(int what, long delay) {
        mHandlerLock.lock();
        try {
            if (null != mEventHandler) {
                mEventHandler.sendEmptyMessageDelayed(what, delay);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void postMsg(Runnable runnable) {
        postDelayedMsg(runnable, 0);
    }

    private void postDelayedMsg(Runnable runnable, long delay) {
        mHandlerLock.lock();
        try {
            if (null != mEventHandler) {
                mEventHandler.postDelayed(runnable, delay);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void postAtFrontOfQueueMsg(Runnable runnable) {
        mHandlerLock.lock();
        try {
            if (null != mEventHandler) {
                mEventHandler.postAtFrontOfQueue(runnable);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private boolean isEventHandlerThread() {
        // True when the caller runs on the handler's looper; switchResolutionStop then cleans up
        // directly instead of posting.
        mHandlerLock.lock();
        try {
            if ((null != mEventHandler) && (mEventHandler.getLooper() == Looper.myLooper())) {
                return true;
            }
            return false;
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void removeHandlerCallback(Runnable runnable) {
        mHandlerLock.lock();
        try {
            if (null != mEventHandler)
                mEventHandler.removeCallbacks(runnable);
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void removeHandlerMsg(int what) {
        mHandlerLock.lock();
        try {
            if (null != mEventHandler) {
                mEventHandler.removeMessages(what);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Applies this player's hardware decode flags, Qy265dec flag, stream type and play mode to
     * another native player and handle without touching this player's own; does nothing for a null
     * control or handle 0.
     */
    public void setPlayerControlConfig(PlayerControl playerControl, int playerId, String sessionId) {
        PlayerLogger.d(TAG, "set player control config.");
        if (null != playerControl && playerId != 0) {
            setUseHw(playerControl, sessionId);
            setUseQy265dec(playerControl, playerId, true);
            playerControl.setStreamType(cStreamType());
            playerControl.setPlayMode(mPlayMode);
        }
    }

    /**
     * Runs on the looper picked in the constructor; every listener callback goes through here,
     * including those from onPlayerMsgHandle.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAYER_AUDIO_VOLUME_HEIGHT: {
                    // Reads the level only while playing, reports non-negative levels and re-arms
                    // after the configured period for as long as a listener is set.
                    int height = -1;
                    mPlayerLock.lock();
                    try {
                        if (null != mPlayerControl && mCurrentState == STATE_PLAYING) {
                            height = mPlayerControl.getAudioVolumeHeight();
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }

                    PlayerLogger.d(TAG, "onAudioVolume v = " + height);

                    if (height >= 0) {
                        mListenerInfo.onAudioVolumeSafeCall(height);
                    }

                    if (null != mListenerInfo.onAudioVolumeListener
                            && mListenerInfo.onAudioVolumePeriod > 0) {
                        removeHandlerMsg(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                        sendMsgDelayed(MSG_PLAYER_AUDIO_VOLUME_HEIGHT, mListenerInfo.onAudioVolumePeriod);
                    }
                    break;
                }
                case MSG_PLAYER_NOTIFY: {
                    if (null != msg.obj && msg.obj instanceof PlayerMsg) {
                        PlayerMsg playerMsg = (PlayerMsg) msg.obj;
                        onPlayerMsgHandle(playerMsg.handle, playerMsg.command, playerMsg.para1, playerMsg.para2, playerMsg.user);
                    }
                    break;
                }
                case MSG_PLAYER_PREPARE: {
                    mListenerInfo.onPreparedSafeCall();
                    break;
                }
                case MSG_PLAYER_ERROR:
                    mListenerInfo.onErrorSafeCall(msg.arg1, msg.arg2);
                    break;
                case MSG_PLAYER_PROGRESS_CHANGE:
                    mListenerInfo.setOnProgressChangeSafeCall(msg.arg1, msg.arg2);
                    break;
                case MSG_PLAYER_COMPLETE:
                    mListenerInfo.onCompletionSafeCall();
                    break;
                case MSG_PLAYER_INFO:
                    mListenerInfo.onInfoSafeCall(msg.arg1, msg.arg2);
                    break;
                case MSG_PLAYER_CACHE:
                    mListenerInfo.onBufferingUpdateSafeCall(msg.arg1);
                    break;
                case MSG_STATS_LIVE: {
                    // Sends the live statistics and re-arms itself every minute; reportPlayStart
                    // removes and restarts the cycle.
                    statsLiveFixedTime();
                    sendMsgDelayed(MSG_STATS_LIVE, STATS_LIVE_DELAY);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Holds every listener and wraps each call with its null and handle checks. Most callbacks are
     * skipped while the handle is 0, that is before a stream opens or after stop(); errors pass
     * through even with handle 0.
     */
    static class ListenerInfo {
        private OnPreparedListener onPreparedListener;
        private IQHVCPlayer.OnSeekCompleteListener onSeekCompleteListener;
        private OnCompletionListener onCompletionListener;
        private OnInfoListener onInfoListener;
        private OnErrorListener onErrorListener;
        private OnBufferingUpdateListener onBufferingUpdateListener;
        private IQHVCPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
        private IQHVCPlayer.onProgressChangeListener onProgressChangeListener;
        private OnBufferingEventListener onBufferingEventListener;
        private OnAudioPCMListener onAudioPCMListener;
        private AudioInfo audioInfo;
        private OnAudioVolumeListener onAudioVolumeListener;
        private long onAudioVolumePeriod = 0;
        private OnUserDefinedDataListener onUserDefinedDataListener;
        private OnPlayerNetStatsListener onPlayerNetStatsListener;

        QHVCPlayer qhvcPlayer;

        public ListenerInfo(QHVCPlayer qhvcPlayer) {
            this.qhvcPlayer = qhvcPlayer;
        }

        private int getHandle() {
            int handle = 0;
            if (null != qhvcPlayer) {
                handle = qhvcPlayer.getHandle();
            } else {
                handle = 0;
            }
            return handle;
        }

        /**
         * preparedListener的统一入口，防止程序崩溃
         */
        private void onPreparedSafeCall() {
            if (null != onPreparedListener) {
                onPreparedListener.onPrepared();
            }
        }

        private void onSeekCompleteSafeCall() {
            // Every completed seek is counted for statistics, even without a listener.
            qhvcPlayer.statsCount(KEY_STATS_SEEK_COUNT_INT);

            if (null != onSeekCompleteListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onSeekCompleteListener.onSeekComplete(handle);
                }
            }
        }

        /**
         * errorListener的统一入口，防止程序崩溃
         */
        private boolean onErrorSafeCall(final int code, final int extra) {
            // Returns the listener's result, or false when no listener is set.
            if (null != onErrorListener) {
                return onErrorListener.onError(getHandle(), code, extra);
            }
            return false;
        }

        private void onCompletionSafeCall() {
            if (null != onCompletionListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onCompletionListener.onCompletion(handle);
                }
            }
        }

        private void onInfoSafeCall(final int what, final int extra) {
            if (null != onInfoListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onInfoListener.onInfo(handle, what, extra);
                }
            }
        }

        private void onVideoSizeChangedSafeCall(final int width, final int height) {
            if (null != onVideoSizeChangedListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onVideoSizeChangedListener.onVideoSizeChanged(handle, width, height);
                }
            }
        }

        private void onBufferingUpdateSafeCall(final int percent) {
            if (null != onBufferingUpdateListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onBufferingUpdateListener.onBufferingUpdate(handle, percent);
                }
            }
        }

        private void onBufferingEventProgressSafeCall(final int process) {
            if (null != onBufferingEventListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onBufferingEventListener.onBufferingProgress(handle, process);
                }
            }
        }

        private void onBufferingEventStartSafeCall() {
            if (null != onBufferingEventListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onBufferingEventListener.onBufferingStart(handle);
                }
            }
        }

        private void onBufferingEventStopSafeCall() {
            if (null != onBufferingEventListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onBufferingEventListener.onBufferingStop(handle);
                }
            }
        }

        private void setOnProgressChangeSafeCall(final int total, final int pro) {
            if (null != onProgressChangeListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onProgressChangeListener.onProgressChange(handle, total, pro);
                }
            }
        }

        private void onAudioFrameDataSafeCall(final int flag, final int type, final int size, final ByteBuffer buffer, final long stamp) {
            if (null != onAudioPCMListener) {
                int handle = getHandle();
                if (0 != handle) {
                    // The audio format is fetched once and cached; a failed fetch leaves it null
                    // so the next frame tries again.
                    if (null == audioInfo) {
                        audioInfo = new AudioInfo();
                        if (0 != qhvcPlayer.getAudioInfo(audioInfo)) {
                            audioInfo = null;
                            PlayerLogger.d(TAG, "get audio info failed.");
                        }
                    }

                    // The buffer is rewound and limited to size so the listener reads exactly this
                    // frame's bytes.
                    if (null != audioInfo) {
                        ((Buffer) buffer).position(0);
                        ((Buffer) buffer).limit(size);
                        onAudioPCMListener.onAudioPCM(handle, flag, buffer, stamp, audioInfo.getChannel(), audioInfo.getSampleRate(), audioInfo.getBitsPerSample());
                    }
                }
            }
        }

        /**
         * @param height 音频能量高度
         */
        private void onAudioVolumeSafeCall(int height) {
            if (null != onAudioVolumeListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onAudioVolumeListener.onAudioVolume(handle, height);
                }
            }
        }

        private void onUserDefinedDataSafeCall(byte[] data) {
            if (null != onUserDefinedDataListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onUserDefinedDataListener.onUserDefinedData(handle, data);
                }
            }
        }

        private void onPlayerNetStatsSafeCall(long objBw,
                                              long objFps,
                                              long objDown,
                                              long objDelay,
                                              long objLost,
                                              long proc,
                                              long objLna,
                                              long playSpeed,
                                              long nResolution
        ) {
            if (null != onPlayerNetStatsListener) {
                int handle = getHandle();
                if (0 != handle) {
                    onPlayerNetStatsListener.onPlayerNetStats(handle, objBw, objFps, objDown, objDelay,
                            objLost, proc, objLna, playSpeed, nResolution);
                }
            }
        }


    }

    private boolean isLive() {
        // Only 0 counts as live and only 1 as on-demand; any other play type is neither.
        return mPlayType == 0;
    }

    private boolean isVod() {
        return mPlayType == 1;
    }

    /**
     * 获取实时的播放状态
     *
     * @return 正在播放返回true，否则返回false
     */
    @Override
    public boolean isPlaying() {
        PlayerLogger.d(TAG, "isPlaying");
        return mCurrentState == STATE_PLAYING;
    }

    /**
     * 暂停视频播放，直播不支持
     */
    @Override
    public void pause() throws IllegalStateException {
        // On-demand only, and not from ERROR, PREPARING, UNINIT, IDLE or STOP; pausing from
        // COMPLETED is allowed. A pause cancels any resolution switch.
        PlayerLogger.i(TAG, "pause");
        if (isLive()) {
            throw new IllegalStateException("live not support 'pause()'");
        }
        if (mCurrentState == STATE_ERROR || mCurrentState == STATE_PREPARING || mCurrentState == STATE_UNINIT || mCurrentState == STATE_IDLE || mCurrentState == STATE_STOP) {
            throw new IllegalStateException();
        }

        boolean changed = false;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.pause(-1);
                setCurState(STATE_PAUSED);
                changed = true;
            }
        } finally {
            mPlayerLock.unlock();
        }

        if(changed){
            switchResolutionStop("pause action");
        }
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused");
        return mCurrentState == STATE_PAUSED;
    }

    /**
     * 拖动视频到某时刻
     *
     * @param msec 指定时刻(单位毫秒)
     */
    @Override
    public void seekTo(int msec) throws IllegalStateException {
        seekTo(msec, false);
    }

    /**
     * On-demand only, from PREPARING, PLAYING, PAUSED or COMPLETED. mIsSeek stays true until
     * replayStatusUpdate sees buffering stop and reports seek completion; meanwhile the timer
     * starts no adaptive switch. From COMPLETED the state returns to PLAYING and isPlayComplete is
     * cleared so completion can fire again.
     */
    @Override
    public void seekTo(int msec, boolean initSeekToAccurate) throws IllegalStateException {
        PlayerLogger.i(TAG, "seekTo=" + msec + " accurate: " + initSeekToAccurate);
        if (isLive()) {
            throw new IllegalStateException("live not support 'seekTo(int millis)'");
        }

        if (mCurrentState == STATE_ERROR || mCurrentState == STATE_UNINIT || mCurrentState == STATE_IDLE || mCurrentState == STATE_STOP) {
            throw new IllegalStateException();
        }

        boolean changed = false;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mSeekTo = msec;
                mIsSeek = true;
                changed = true;

                if (mCurrentState == STATE_COMPLETED) {
                    setCurState(STATE_PLAYING);
                }

                isPlayComplete = false;

                int ret = mPlayerControl.seekTo(msec, initSeekToAccurate);
                PlayerLogger.i(TAG, "seekReturn=" + ret);
            }
        } finally {
            mPlayerLock.unlock();
        }

        if(changed){
            if (null != mPlayMonitor) {
                mPlayMonitor.stat(6, 0, 0, null);
            }

            switchResolutionStop("seek action");
        }
    }

    @Override
    public int getCurrentPosition() {
        PlayerLogger.d(TAG, "getCurrentPosition");
        if (isVod()) {
            long syncPositionAndBufferLen = 0;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    syncPositionAndBufferLen = mPlayerControl.getPosition();
                }
            } finally {
                mPlayerLock.unlock();
            }
            if(0!=syncPositionAndBufferLen){
                int playPositionValue = (int) (syncPositionAndBufferLen >> 32);

                if(!mSwitchResolutionDoing) {
                    return playPositionValue;
                }

                PlayerLogger.d(TAG, "get current position. switch resolution doing cache position: " + mSwitchResolutionDoingCachePosition);
                return mSwitchResolutionDoingCachePosition;
            }
        }
        return 0;
    }

    @Override
    public int getDuration() {
        PlayerLogger.d(TAG, "getDuration");
        if (isVod()) {
            long syncPositionAndBufferLen = 0;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    syncPositionAndBufferLen = mPlayerControl.getPosition();
                }
            } finally {
                mPlayerLock.unlock();
            }
            if(0!=syncPositionAndBufferLen){
                int total = (int) syncPositionAndBufferLen;
                if (0 != total) {
                    return total;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return false;
    }

    /**
     * Carries one native callback's arguments from onPlayerMsg to the event looper.
     */
    static class PlayerMsg {
        int handle;
        int command;
        long para1;
        long para2;
        int user;

        public PlayerMsg(int handle, int command, long para1, long para2, int user) {
            this.handle = handle;
            this.command = command;
            this.para1 = para1;
            this.para2 = para2;
            this.user = user;
        }
    }

    /**
     * Looks up a static getFileAvailedSize method by reflection; if the class is absent the method
     * stays null and every query falls back to the native cache duration.
     */
    private class LocalServerHelper {
        private String mRid;
        private String mUrl;
        private Method mGetFileAvailedSizeMethod;

        public LocalServerHelper() {
            try {
                Class<?> clazz = Class.forName("net.renrira.videocloud.LocalServer");
                mGetFileAvailedSizeMethod = clazz.getMethod("getFileAvailedSize", String.class, String.class, int.class, int.class);
            } catch (Throwable th) {
            }
        }

        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }

        public long getCacheDuration() {
            // Tries the local server with the current position and duration; an exception or a
            // result of 0 or less falls back to the native value, and -1 remains when neither
            // answers.
            long ret = -1;
            if (null != mGetFileAvailedSizeMethod
                    && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mUrl)) {
                try {
                    ret = (int) mGetFileAvailedSizeMethod.invoke(null, mRid, mUrl, getCurrentPosition(), getDuration());
                    PlayerLogger.v(TAG, "cache duration localserver: " + ret);
                } catch (Exception th) {
                }
            }

            mPlayerLock.lock();
            try {
                if (ret <= 0 && mPlayerControl != null) {
                    ret = mPlayerControl.getCacheDuration();
                    PlayerLogger.v(TAG, "cache duration: " + ret);
                }
            } finally {
                mPlayerLock.unlock();
            }

            return ret;
        }
    }

    /**
     * 多分辨率自适应
     */
    @Override
    public int setResolutionAdapt(boolean isAdapt, IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener) {
        // Cancels a switch in progress, stores mode and listener, and makes the resolution manager
        // force switches while adapting. Always returns 0.
        PlayerLogger.i(TAG, "resolution adapt. isAdapt: " + isAdapt);

        if (null != mResolutionMgr && !mResolutionMgr.isUnStart()) {
            switchResolutionStop("resolution adapt. stop last switch!");
        }

        this.isResolutionAdapt = isAdapt;
        this.switchResolutionListener = switchResolutionListener;

        if (isAdapt && null != mResolutionMgr) {
            mResolutionMgr.setForceSwitch(true);
        } else {
            mResolutionMgr.setForceSwitch(false);
        }

        if (null != mPlayMonitor) {
            mPlayMonitor.stat(5, 0, 0, null);
        }

        return 0;
    }

    /**
     * 手动切换分辨率
     */
    @Override
    public void switchResolution(int index, IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener) {
        // A manual switch turns adaptation off. Switching to the index already playing reports
        // success at once, with an empty URL when the index is outside the sources.
        PlayerLogger.i(TAG, "switch resolution.");

        isResolutionAdapt = false;

        if (null != mResolutionMgr && !mResolutionMgr.isUnStart()) {
            switchResolutionStop("handle switch. stop last switch!");
        }

        if (mSourceIndex == index) {//已在该分辨率下播放，直接回调成功
            if (null != switchResolutionListener) {
                if (null != mSource && index < mSource.length) {
                    switchResolutionListener.onSuccess(index, mSource[index]);
                } else {
                    switchResolutionListener.onSuccess(index, "");
                }
            }
        } else {
            switchResolutionImpl(index, switchResolutionListener, false);
        }
    }

    /**
     * Validates the request (index in range, playing, monitor agrees, no switch running), each
     * failure calling onError(-1) and returning, then stops native caching and decides where and
     * when the second player starts.
     */
    private void switchResolutionImpl(int index, IQHVCPlayerAdvanced.QHVCSwitchResolutionListener l, boolean isAdapt) {
        PlayerLogger.d(TAG, "switch resolution impl. index: " + index + " isAdapt: " + isAdapt);

        if (null == mSource || index < 0 || index > mSource.length - 1) {
            PlayerLogger.d(TAG, "failed. mSource == null");
            if (null != l) {
                l.onError(-1, "mSource == null");
            }
            return;
        }

        if (!isPlaying()) {
            PlayerLogger.d(TAG, "failed. player not in playing...");
            if (null != l) {
                l.onError(-1, "player not in playing...");
            }
            return;
        }

        if (null != mPlayMonitor && !mPlayMonitor.needSwitchResolution(mContext, isAdapt)) {
            if (null != l) {
                l.onError(-1, "");
            }
            return;
        }

        if (null != mResolutionMgr
                && !mResolutionMgr.isUnStart()) {
            PlayerLogger.d(TAG, "failed. switch resolution doing...");
            if (null != l) {
                l.onError(-1, "switch resolution doing...");
            }
            return;
        }

        if (null != l) {
            l.onPrepare();
        }

        long buffLen = 0;
        int position = getCurrentPosition();
        int ret = -1;
        long pos[] = new long[1];
        mPlayerLock.lock();
        try {
            if (null != mPlayerControl) {
                buffLen = mPlayerControl.getCacheDuration();
            }
            ret = mPlayerControl.stopCache(pos, 1);
        } finally {
            mPlayerLock.unlock();
        }

        PlayerLogger.d(TAG, "stop cache. ret: " + ret + " timestamp: " + pos[0]);

        // Manual switch: with more than 5000 * rate ms cached (10000 at 2.0x) the new rendition
        // opens that far ahead with a 5000 ms delay; with less, the switch is forced at the
        // current position with no delay.
        if (!isAdapt) {
            int seekWindow = (int) (5 * 1000 * mPlayBackRate);
            if (buffLen > seekWindow) {
                switchResolutionBeginProxy(index, l, position + seekWindow, 5 * 1000);
            } else {
                if (mResolutionMgr != null) {
                    mResolutionMgr.setForceSwitch(true);
                }

                switchResolutionBeginProxy(index, l, position, 0);
            }
        } else {
            // Adaptive switch: pos[0] is where caching stopped, and the swap waits for playback to
            // reach it, so cached to 42000 at position 30000 gives 12000 ms. A negative pos forces
            // an immediate switch at the current position, and a failed stopCache aborts with -2.
            if (ret == 0) {
                if (pos[0] >= 0) {
                    long switchDelay = 0;
                    long delay = pos[0] - position;
                    if (delay >= 0) {
                        switchDelay = delay;
                    }
                    switchResolutionBeginProxy(index, l, (int) pos[0], switchDelay);
                } else {
                    if (mResolutionMgr != null) {
                        mResolutionMgr.setForceSwitch(true);
                    }

                    switchResolutionBeginProxy(index, l, getCurrentPosition(), 0);
                }
            } else {
                if (null != l) {
                    l.onError(-2, "stop cache failed! " + ret);
                }
                if (null != mPlayMonitor) {
                    mPlayMonitor.resetStat();
                }
            }
        }
    }

    private void switchResolutionBeginProxy(final int index, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener l,
                                            final int position, final long swithDelay) {
        // As in replayProxy, the target rendition gets a P2P URL when a helper is available,
        // otherwise its source URL is used directly.
        if (index > mSource.length - 1) {
            PlayerLogger.d(TAG, "switchResolutionBeginProxy index error!!!");
            return;
        }

        P2PServerHelper helper = getP2PServerHelper();
        if (null != helper) {
            helper.createTask(mSource[index], mForceP2P, new P2PServerHelper.CreateTaskCallback() {
                @Override
                public void onCallback(int code, String url) {
                    switchResolutionBegin(index, l, position, swithDelay, url);
                }
            });
        } else {
            switchResolutionBegin(index, l, position, swithDelay, mSource[index]);
        }
    }

    private void switchResolutionBegin(final int index, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener l,
                                       final int position, final long swithDelay, String url) {
        // Counts the attempt and has the resolution manager open a second native player. Both open
        // callbacks mark status 5 and queue switchResolutionRunable unless the player paused
        // (cancel) or stopped (error).
        statsCount(isResolutionAdapt ? KEY_STATS_AUTO_SWITCH_COUNT_INT : KEY_STATS_HAND_SWITCH_COUNT_INT);

        PlayerLogger.d(TAG, "switch begin. index: " + index
                + " curPos: " + getCurrentPosition()
                + " switchPos: " + position
                + " switchDelay: " + swithDelay);

        // The target index is committed only in switchResolutionRun; until then mSourceIndex names
        // the rendition on screen.
        mSourceIndexCache = index;
        switchResolutionListener = l;
        mResolutionMgr.switchResolution(mContext, this, mConfig, mChannelId, mSessionIdInitValue, mPlayerSettings, index, url, position, new QHVCResolutionMgr.OnSwitchListener() {
            @Override
            public void openLiveTimeout(int playerId, PlayerControl playerControl, String sessionId) {
                statsCount(KEY_STATS_CREATE_NATIVE_INST_COUNT_INT);

                if (null != mResolutionMgr) {
                    mResolutionMgr.updateStatus(5);
                }

                if (null != mEventHandler && null != mPlayerControl) {
                    if (isPaused()) {
                        switchResolutionStop("is paused");
                    } else if (isPlaying()) {
                        postDelayedMsg(switchResolutionRunable, 0);
                    } else {
                        switchResolutionRunError(-1, "");
                    }
                } else {
                    switchResolutionRunError(-1, "");
                }
            }

            @Override
            public void onPlayerOpened(int playerId, PlayerControl playerControl, int position, String sessionId) {
                statsCount(KEY_STATS_CREATE_NATIVE_INST_COUNT_INT);

                if (null != mResolutionMgr) {
                    mResolutionMgr.updateStatus(5);
                }

                if (null != mEventHandler && null != mPlayerControl) {
                    if (isPaused()) {
                        switchResolutionStop("is paused");
                    } else if (isPlaying()) {
                        // The wait until playback reaches the second player's start is converted
                        // to real time by dividing by the rate, so 6000 ms ahead at 2.0x waits
                        // 3000 ms; a past position switches at once.
                        long nowPosition = getCurrentPosition();
                        long switchDelay = position - nowPosition;
                        if (!isDefaultPlayBackRate(mPlayBackRate)) {
                            PlayerLogger.d(TAG, "playback rate: " + mPlayBackRate + " old delay: " + switchDelay);
                            switchDelay = (int) (switchDelay / mPlayBackRate);
                        }

                        PlayerLogger.d(TAG, "second player pos: " + position
                                + " current pos: " + nowPosition
                                + "real switch delay: " + switchDelay);

                        if (switchDelay > 0) {
                            postDelayedMsg(switchResolutionRunable, switchDelay);
                        } else {
                            postDelayedMsg(switchResolutionRunable, 0);
                        }
                    } else {
                        switchResolutionRunError(-1, "");
                    }
                } else {
                    switchResolutionRunError(-1, "");
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                switchResolutionRunError(errorCode, errorMsg);
            }
        }, isResolutionAdapt, swithDelay, mPlayBackRate);
    }

    /**
     * Finishes the manager status and clears its values. Code 0 completes the switch with onStart
     * and onSuccess; codes 1 and 2 send only onStart, and onSuccess follows from onPlayerMsg once
     * the new player's video is ready.
     */
    private void switchResolutionRunSuccess(int switchCode, String url) {
        PlayerLogger.d(TAG, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);

        if (null == url || !url.equals(mSource[mSourceIndex])) {
            PlayerLogger.d(TAG, "switch resolution success. url not match!!!");
        }
        if (null != mResolutionMgr) {
            mResolutionMgr.updateStatus(7);
        }
        if (null != mResolutionMgr) {
            mResolutionMgr.resetValue();
        }

        //code: 0--VIDEO_IS_READY, 1--OPEN_LIVE_TIMEOUT 2--NOT_OPEN
        if (0 == switchCode) {
            mSwitchResolutionDoing = false;
            if (!isDefaultPlayBackRate(mPlayBackRate)) {
                mPlayerLock.lock();
                try {
                    if (null != mPlayerControl) {
                        mPlayerControl.setPlayBackRate(mPlayBackRate);
                    }
                } finally {
                    mPlayerLock.unlock();
                }
            }

            if (null != switchResolutionListener) {
                switchResolutionListener.onStart();
                switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
            }
        } else if (2 == switchCode || 1 == switchCode) {
            if (null != switchResolutionListener) {
                switchResolutionListener.onStart();
            }
        }

        if (null != mPlayMonitor) {
            mPlayMonitor.stat(3, 0, 0, null);
        }
    }

    private void switchResolutionRunError(int errorCode, String errorMsg) {
        PlayerLogger.d(TAG, "switch resolution failed. " + errorCode + " " + errorMsg);

        // Acts only while a switch is under way, so a second error for the same switch is not
        // reported again.
        if (null != mResolutionMgr && !mResolutionMgr.isUnStart()) {
            if (null != mPlayMonitor) {
                mPlayMonitor.stat(3, -1, 0, null);
            }

            switchResolutionStop("errorCode: " + errorCode + " " + errorMsg);
        }
    }

    /**
     * Performs the swap under mPlayerLock. Returns -1 without changes when something is missing,
     * playback stopped, or a non-forced adaptive switch finds the two players more than 2000 *
     * rate ms apart.
     */
    private int switchResolutionRun(int playerId, final PlayerControl playerControl, int position, String url, int re, String sessionId) {
        Logger.i(TAG, "switch resolution run");

        int ret = -1;
        mPlayerLock.lock();
        try {
            if (null == mPlayerControl || 0 == playerId || null == playerControl || null == url) {
                return ret;
            }

            if (!isPlaying()) {
                return ret;
            }

            int pos = getCurrentPosition();
            int diff = position - pos;

            Logger.e(TAG, "real switch. position: " + pos + " second player position: " + position
                    + " diff: " + diff);

            if (null != mResolutionMgr
                    && !mResolutionMgr.isForceSwitch()
                    && isResolutionAdapt
                    && Math.abs(diff) > 2000 * mPlayBackRate) {
                return ret;
            }

            Logger.i(TAG, "switch resolution run. begin");

            boolean isMute = mMute;

            // The old player is muted and paused before the swap; the user's mute setting is then
            // restored on the new one.
            mPlayerControl.setMute(true);
            mPlayerControl.pause(-1);

            //暂停显示层
            if (mCurrentDisplay instanceof QHVCTextureView) {
                PlayerLogger.d(TAG, "QHVCTextureView pause surface");
                ((QHVCTextureView) mCurrentDisplay).pauseSurface();
            }

            if (!TextUtils.isEmpty(mSessionId)) {
                Stats.userStop(mSessionId);
            }

            // Keeps the old control for the closing thread, and caches the position so
            // getCurrentPosition stays steady until the new video is ready.
            final PlayerControl first = mPlayerControl;
            mSwitchResolutionDoingCachePosition = pos;
            mSwitchResolutionDoing = true;

            //切换
            mPlayerControl = playerControl;
            mPlayerControl.setCallback(null);
            mPlayerId = playerId;
            mPlayerControl.setCallback(this);
            mSessionId = sessionId;

            //设置新的播放帧
            mCurrentDisplay.setHandle(playerId);

            setPlayMode(mPlayMode);

            mPlayUrl = url;
            mPlayerControl.setMute(isMute);
            mMute = isMute;


            PlayerLogger.e(TAG, "switch resolution. prepare status: " + re);

            // re is the second player's prepare status: 0 starts it with startLive and returns 2;
            // 1 and 2 go through start() from a forced PAUSED state, which resumes on-demand
            // playback, and return 1 and 0.
            if (re == 0) {
                mPlayerControl.startLive();
                ret = 2;
            } else if (re == 1) {
                mCurrentState = STATE_PAUSED;
                start();
                ret = 1;
            } else if (re == 2) {
                mCurrentState = STATE_PAUSED;
                start();
                ret = 0;
            } else {
                PlayerLogger.e(TAG, "switch resolution. not support prepare status!");
            }

            if (mCurrentDisplay instanceof QHVCTextureView) {
                PlayerLogger.d(TAG, "QHVCTextureView resume surface");
                ((QHVCTextureView) mCurrentDisplay).resumeSurface();
            }

            //切后台状态
            if (mInBackground) {
                mPlayerControl.setInBackground(mInBackground);
            }

            //取消之前使用的p2p资源URL
            if (mSourceIndex >= 0 && mSourceIndex < mSourceRids.length) {
                P2PServerHelper helper = getP2PServerHelper();
                if (null != helper) {
                    helper.cancelTask(mSource[mSourceIndex], new P2PServerHelper.CancelTaskCallback() {
                        @Override
                        public void onCallback(int code) {

                        }
                    });
                }
            }

            // Commits the target index and points sn and the local server helper at the new
            // rendition.
            mSourceIndex = mSourceIndexCache;
            if (mSourceIndex >= 0 && mSourceIndex < mSourceRids.length) {
                mSn = mSource[mSourceIndex];
            }
            if (null != mLocalServerHelper
                    && null != mSourceRids
                    && mSourceIndex >= 0
                    && mSourceIndex < mSourceRids.length) {
                mLocalServerHelper.setDataSource(mSourceRids[mSourceIndex], mSource[mSourceIndex]);
            }

            //开子线程去close
            PlayerLogger.d(TAG, "second player playing...");

            // The old player is closed on a new thread, which takes mPlayerLock and so waits until
            // this method has released it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mPlayerLock.lock();
                    try {
                        if (null != first) {
                            PlayerLogger.d(TAG, "release switch. first player close: " + String.valueOf(first));
                            first.close(0);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
            }).start();

            Logger.i(TAG, "switch resolution run. end");
        } finally {
            mPlayerLock.unlock();
        }
        return ret;
    }

    private void switchResolutionRunWrap() {
        // Runs on the event looper when the delay expires. Proceeds only in manager status 5,
        // moves to 6, and aborts with an error when the second player is incomplete or a seek
        // started meanwhile.
        PlayerLogger.d(TAG, "multi resolution adapt check.");
        if (null == mPlayerControl || null == mResolutionMgr
                || mResolutionMgr.getSwitchStatus() != 5) {
            Logger.e(TAG, "switch resolution run wrap. do nothing. not waiting switch status.");
            return;
        }

        PlayerLogger.d(TAG, "remove switch runable. ");
        removeHandlerCallback(switchResolutionRunable);

        mResolutionMgr.updateStatus(6);

        QHVCResolutionMgr.SecondPlayerInfo secondPlayer = mResolutionMgr.getSecondPlayer();
        if (0 == secondPlayer.playerId || null == secondPlayer.control || null == secondPlayer.url
                || mIsSeek) {
            Logger.e(TAG, "is seeking: " + mIsSeek
                    + " is play complete: " + isPlayComplete);
            switchResolutionRunError(-1, "switch error. second info invalid.");
        } else {
            long ot = System.currentTimeMillis();
            int ret = switchResolutionRun(secondPlayer.playerId,
                    secondPlayer.control,
                    secondPlayer.position,
                    secondPlayer.url,
                    secondPlayer.prepareStatus,
                    secondPlayer.sessionId);

            //code: 0--VIDEO_IS_READY, 1--OPEN_LIVE_TIMEOUT 2--NOT_OPEN
            if (0 == ret || 2 == ret || 1 == ret) {
                switchResolutionRunSuccess(ret, secondPlayer.url);
            } else {
                switchResolutionRunError(-1, "real switch error");
            }

            Logger.w(TAG, "switch resolution use: " + (System.currentTimeMillis() - ot));
        }
    }

    @Override
    public int switchResolutionStop(String reason) {
        // Cancels a switch in progress: counts a failure, removes the pending runnable, sets
        // status 8 and closes the second player, directly on the event looper or posted to the
        // front of its queue. It then resets the monitor, reports onError(-2) and resumes the
        // caching switchResolutionImpl stopped. Always returns 0.
        PlayerLogger.d(TAG, "stop switch rsolution. reson: " + reason);
        if (null != mResolutionMgr && !mResolutionMgr.isUnStart()) {
            statsCount(isResolutionAdapt ? KEY_STATS_AUTO_SWITCH_FAILED_COUNT_INT : KEY_STATS_HAND_SWITCH_FAILED_COUNT_INT);

            if (null != mEventHandler) {
                PlayerLogger.d(TAG, "remove switch runable. ");
                removeHandlerCallback(switchResolutionRunable);

                if (null != mResolutionMgr && !mResolutionMgr.isUnStart()) {
                    mResolutionMgr.updateStatus(8);

                    if (isEventHandlerThread()) {
                        mResolutionMgr.resetValueWithClosePlayer();
                    } else {
                        postAtFrontOfQueueMsg(new Runnable() {
                            @Override
                            public void run() {
                                mResolutionMgr.resetValueWithClosePlayer();
                            }
                        });
                    }
                }
            }

            if (null != mPlayMonitor) {
                mPlayMonitor.resetStat();
            }

            if (null != switchResolutionListener) {
                switchResolutionListener.onError(-2, "stop reason: " + reason);
            }
            mPlayerLock.lock();
            try {
                if (null != mPlayerControl) {
                    int ret = mPlayerControl.resumeCache();
                    PlayerLogger.d(TAG, "id: " + mPlayerId + " resumme cache ret: " + ret);
                }
            } finally {
                mPlayerLock.unlock();
            }
        }else{
            PlayerLogger.d(TAG, "stop switch rsolution. not run");
        }
        return 0;
    }

    @Override
    public int getPropertyRotate() {
        return mPropertyRotate;
    }

    @Override
    public void setFilterValues(float brightness, float contrast, float saturation) {
        // Accepted only when cloud settings enable filtering in user mode and all three values are
        // in range; otherwise ignored silently. Setting mUseFilter puts later setSurface calls
        // into swap mode, and the values are kept for a helper created later.
        if (null == mPlayerSettings) return;

        if (mPlayerSettings.getFilter_enable() == 0) {
            return;
        }

        if (mPlayerSettings.getFilter_mode() != FILTER_MODE_USER) return;

        if (brightness < -0.2f || brightness > +0.35f || contrast < 0.9f || contrast > 1.6f || saturation < 0.15f || saturation > 2.0f) {
            return;
        }

        mUseFilter = true;
        mBrightnessValue = brightness;
        mContrastValue = contrast;
        mSaturationValue = saturation;

        if (null != mSurfaceTextureEGLSurface) {
            mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
        }
    }

    private boolean isUseFilter() {
        return mUseFilter;
    }


    @Override
    public void enableP2P(boolean enable){
        // Takes effect at the next open, when getP2PServerHelper runs.
        mP2PEnable = enable;
    }

    public static void clearP2PCache(){
        // Process-wide P2P settings forwarded to P2PServerHelper; they do not depend on any player
        // instance.
        P2PServerHelper.clearCache();
    }

    public static void setP2PCacheSize(int MBytes){
        P2PServerHelper.setCacheSize(MBytes);
    }

    public static void enableP2PUpload(boolean enable){
        P2PServerHelper.enableUpload(enable);
    }

    public static void setP2PCacheDir(String cacheDir){
        P2PServerHelper.setP2PCacheDir(cacheDir);
    }

    private P2PServerHelper getP2PServerHelper() {
        // Creates the helper on first use when P2P is enabled and the helper is valid, then
        // initialises it on every call with the cache dir and channel id. A failed initialise
        // drops it, so this returns null and the caller plays the original URL.
        if (null == mP2PServerHelper && mP2PEnable) {
            P2PServerHelper helper = new P2PServerHelper();
            if (null != helper) {
                if (helper.isValid()) {
                    mP2PServerHelper = helper;
                }
            }
        }

        if (null != mP2PServerHelper) {
            mP2PServerHelper.setLogLevel(getP2PLogLevel());
            int code = mP2PServerHelper.initialize(mContext, P2PServerHelper.getP2PCacheDir(), mChannelId, "", null);
            if(code != P2PServerHelper.ERROR_OK) mP2PServerHelper = null;
        }

        return mP2PServerHelper;
    }

    private int getP2PLogLevel() {
        if (Logger.LOG_ENABLE) {
            return P2PServerHelper.LOG_LEVEL_TRACE;
        } else {
            return P2PServerHelper.LOG_LEVEL_NONE;
        }
    }

    public void test_hard_decoder_error() {
        // Feeds the hardware decoder failure message directly, on the calling thread rather than
        // the event looper.
        PlayerLogger.d(TAG, "QHVCPlayer test_hard_decoder_error");
        // -800: JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT
        onPlayerMsgHandle(getHandle(), -800, 0L, 0L, 0);
    }

    public boolean getRecordingState() {
        return isRecording;
    }


    private void statsUserStop(@NonNull String sessionId, boolean all) {
        // Builds the end-of-session report: media fields from the mMediaInfoMap snapshot (only
        // when it is non-empty, with the averages as fallbacks), counters from mStatsMap with 0
        // for missing ones, and hw 1 only when hardware decoding was used without a failure.
        long ot = System.currentTimeMillis();
        Map<String, String> options = new HashMap<>();

        if (null != mMediaInfoMap && !mMediaInfoMap.isEmpty()) {
            Object value;
            if (null != (value = mMediaInfoMap.get("video_duration")) &&  value instanceof Integer) {
                options.put("du", ((Integer) value).toString());
            } else {
                options.put("du", "0");
            }

            if (null != (value = mMediaInfoMap.get("bitrate")) &&  value instanceof Integer && (Integer) value > 0) {
                options.put("vbr", ((Integer) value).toString());
            } else {
                options.put("vbr", Long.toString(mAverageBitrate / 1000l));
            }
            options.put("abr", "0");


            if (null != (value = mMediaInfoMap.get("video_fps")) &&  value instanceof Integer && (Integer) value > 0) {
                options.put("fps", ((Integer) value).toString());
            } else {
                options.put("fps", Long.toString(mAverageFps));
            }

            Object valueW = mMediaInfoMap.get("video_width");
            Object valueH = mMediaInfoMap.get("video_height");
            if (null != valueW && null != valueH && valueW instanceof Integer && valueH instanceof Integer) {
                options.put("wh", ((Integer) valueW).toString() + "x" + ((Integer) valueH).toString());
            } else {
                options.put("wh", "0x0");
            }

            if (null != (value = mMediaInfoMap.get("video_format")) &&  value instanceof String) {
                options.put("codec", (String) value);
            } else {
                options.put("codec", "");
            }
        }

        if (null != mStatsMap) {
            Object value;
            if (null != (value = mStatsMap.get(KEY_STATS_SEEK_COUNT_INT)) &&  value instanceof Integer) {
                options.put(KEY_STATS_SEEK_COUNT_INT, ((Integer) value).toString());
            } else {
                options.put(KEY_STATS_SEEK_COUNT_INT, "0");
            }

            if (null != (value = mStatsMap.get(KEY_STATS_RECORD_COUNT_INT)) &&  value instanceof Integer) {
                options.put(KEY_STATS_RECORD_COUNT_INT, ((Integer) value).toString());
            } else {
                options.put(KEY_STATS_RECORD_COUNT_INT, "0");
            }

            if (null != (value = mStatsMap.get(KEY_STATS_RECORD_FAILED_COUNT_INT)) &&  value instanceof Integer) {
                options.put(KEY_STATS_RECORD_FAILED_COUNT_INT, ((Integer) value).toString());
            } else {
                options.put(KEY_STATS_RECORD_FAILED_COUNT_INT, "0");
            }

            if(!all) {
                if (null != (value = mStatsMap.get(KEY_STATS_CREATE_NATIVE_INST_COUNT_INT)) &&  value instanceof Integer) {
                    options.put(KEY_STATS_CREATE_NATIVE_INST_COUNT_INT, ((Integer) value).toString());
                } else {
                    options.put(KEY_STATS_CREATE_NATIVE_INST_COUNT_INT, "0");
                }
            }else{
                // A full release reports the instance counter as last instead of a number.
                options.put(KEY_STATS_CREATE_NATIVE_INST_COUNT_INT, "last");
            }

            if (null != (value = mStatsMap.get(KEY_STATS_AUTO_SWITCH_COUNT_INT)) &&  value instanceof Integer) {
                options.put(KEY_STATS_AUTO_SWITCH_COUNT_INT, ((Integer) value).toString());
            } else {
                options.put(KEY_STATS_AUTO_SWITCH_COUNT_INT, "0");
            }

            if (null != (value = mStatsMap.get(KEY_STATS_AUTO_SWITCH_FAILED_COUNT_INT)) &&  value instanceof Integer) {
                options.put(KEY_STATS_AUTO_SWITCH_FAILED_COUNT_INT, ((Integer) value).toString());
            } else {
                options.put(KEY_STATS_AUTO_SWITCH_FAILED_COUNT_INT, "0");
            }

            if (null != (value = mStatsMap.get(KEY_STATS_HAND_SWITCH_COUNT_INT)) &&  value instanceof Integer) {
                options.put(KEY_STATS_HAND_SWITCH_COUNT_INT, ((Integer) value).toString());
            } else {
                options.put(KEY_STATS_HAND_SWITCH_COUNT_INT, "0");
            }

            if (null != (value = mStatsMap.get(KEY_STATS_HAND_SWITCH_FAILED_COUNT_INT)) &&  value instanceof Integer) {
                options.put(KEY_STATS_HAND_SWITCH_FAILED_COUNT_INT, ((Integer) value).toString());
            } else {
                options.put(KEY_STATS_HAND_SWITCH_FAILED_COUNT_INT, "0");
            }
        }

        if (mHwDecode && !mHwDecodeFailed) {
            options.put("hw", "1");
        } else {
            options.put("hw", "0");
        }

        PlayerLogger.d(TAG, "stats session stop. use=" + (System.currentTimeMillis() - ot)
                + " params= " + options.toString());

        Stats.sessionStop(sessionId, options);
    }

    private void statsCount(String key) {
        // A missing or non-Integer value restarts the counter at 1.
        if (null != mStatsMap) {
            Object value;
            if (null != (value = mStatsMap.get(key)) && value instanceof Integer) {
                int count = (int) value;
                count++;
                mStatsMap.put(key, count);
            } else {
                mStatsMap.put(key, 1);
            }
        }
    }

    /**
     * Periodic live report with the same media fields as statsUserStop, read fresh from
     * getMediaInformation instead of the snapshot.
     */
    private void statsLiveFixedTime() {
        Map<String, String> options = new HashMap<>();

        Map<String, Object> mediaInfo = getMediaInformation();

        if (null != mediaInfo && !mediaInfo.isEmpty()) {

            Object value;
            if (null != (value = mediaInfo.get("bitrate")) &&  value instanceof Integer && (Integer)value>0) {
                options.put("vbr", ((Integer) value).toString());
            } else {
                options.put("vbr", Long.toString(mAverageBitrate/1000l));
            }

            options.put("abr", "0");

            if (null != (value = mediaInfo.get("video_fps")) &&  value instanceof Integer  && (Integer)value>0) {
                options.put("fps", ((Integer) value).toString());
            } else {
                options.put("fps", Long.toString(mAverageFps));
            }

            Object valueW = mediaInfo.get("video_width");
            Object valueH = mediaInfo.get("video_height");
            if (null != valueW && null != valueH && valueW instanceof Integer && valueH instanceof Integer) {
                options.put("wh", ((Integer) valueW).toString() + "x" + ((Integer) valueH).toString());
            } else {
                options.put("wh", "0x0");
            }

            if (null != (value = mediaInfo.get("video_format")) &&  value instanceof String) {
                options.put("codec", (String) value);
            } else {
                options.put("codec", "");
            }
        }
        Stats.notifyCommonStat(mSessionId,
                "", 0, 0, options);
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Bounds are exclusive on both sides: 1.04 counts as default, 1.1 does not.
     */
    public static boolean isDefaultPlayBackRate(float playBackRate) {
        return playBackRate > PLAYBACK_RATE_DEFAULT - FLOAT_EPSINON && playBackRate < PLAYBACK_RATE_DEFAULT + FLOAT_EPSINON;
    }

    private String playTypeStr(int playType) {
        // Any value other than 1 is logged as LIVE.
        return playType == 1 ? "VOD" : "LIVE";
    }
}
