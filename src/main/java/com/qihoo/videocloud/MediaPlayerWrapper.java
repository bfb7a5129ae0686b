/*
 * Adapts Android's system MediaPlayer to the IQHVCPlayerAdvanced interface for on-demand playback,
 * forwarding supported calls and logging or rejecting the rest. Each public call checks a state
 * value that mirrors the MediaPlayer life cycle before it touches the player under
 * mMediaPlayerLock, then records the new state. The expected order is setDataSource, then
 * prepareAsync (which also installs the MediaPlayer callbacks that turn system events into calls
 * on the registered IQHVCPlayer listeners), then start, and finally release. After release the
 * instance cannot be reused, because the MediaPlayer is not recreated. Starting playback launches
 * a one-second Timer whose task posts progress and, below API 17, simulated first-frame events to
 * an EventHandler on the main looper.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * mediaplayer wrapper，将系统播放器接口转为我们自己的播放器接口
 * 本类不完全支持该接口
 */

final class MediaPlayerWrapper implements IQHVCPlayerAdvanced {
    private static final String TAG = "MediaPlayerWrapper";

    @Retention(RetentionPolicy.SOURCE)
    @interface MediaPlayerState {
    }

    /**
     * state
     */
    private static final String[] PLAYER_STATES =
            {"IDLE", "INITIALIZED", "PREPARING", "PREPARED", "STARTED", "PAUSED", "STOPPED",
                    "PLAYBACK_COMPLETED", "END", "ERROR"};

    /**
     * Each state value is also the index of its name in PLAYER_STATES, so these ten constants and
     * that array must stay in the same order; for example STATE_PAUSED = 5 maps to "PAUSED".
     */
    private static final int STATE_IDLE = 0x0000;
    private static final int STATE_INITIALIZED = 0x0001;
    private static final int STATE_PREPARING = 0x0002;
    private static final int STATE_PREPARED = 0x0003;
    private static final int STATE_STARTED = 0x0004;
    private static final int STATE_PAUSED = 0x0005;
    private static final int STATE_STOPPED = 0x0006;
    private static final int STATE_PLAYBACK_COMPLETED = 0x0007;
    private static final int STATE_END = 0x0008;
    private static final int STATE_ERROR = 0x0009;

    /**
     * 系统播放器实例
     */
    private MediaPlayer mMediaPlayer;
    /**
     * 系统player的锁
     */
    private final ReentrantLock mMediaPlayerLock = new ReentrantLock();
    /**
     * 是否正在prepare
     */
    private boolean mPreparing = false;
    /**
     * 当前播放状态
     */
    private int mPlayerState = STATE_IDLE;
    /**
     * Kept in step with mPlayerState by setPlayerState and read only for log text.
     */
    private String mPlayerStateStr = PLAYER_STATES[mPlayerState];
    /**
     * 是否静音
     */
    private boolean mMute = false;
    /**
     * 音量
     */
    private float mVolume = 1f;
    /**
     * player id
     */
    private int mPlayerId = 0;
    /**
     * setDataSource 中设置的 prepare 后初始 seekTo 位置
     */
    private int mSeekToInitValue = 0;
    /**
     * 是否播放过，用于 isPaused 状态判断
     */
    private boolean mPlayedAtLeastOnce = false;
    /**
     * 帧数据渲染模式
     */
    private int mRenderMode = 0;

    /**
     * cache
     */
    private SurfaceTexture mSurfaceTextCache = null;
    /**
     * Surface built from mSurfaceTextCache. It is reused while setSurface keeps receiving the same
     * SurfaceTexture, and released when a different texture arrives or on release.
     */
    private Surface mSurface = null;

    /**
     * 消息处理
     */
    private static final int MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START = 1000;
    private static final int MSG_QUERY_PLAYING_POSITION = 1001;
    private static final int MSG_PROGRESS_CHANGE = 1002;
    /**
     * Polling interval in milliseconds for MSG_QUERY_PLAYING_POSITION, used both when
     * simulateMediaPlayerMsg starts the poll and when the handler reschedules it.
     */
    private static final int CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY = 200;
    /**
     * Created on the main looper by startTimer and cleared by release. Every send to it happens
     * under mHandlerLock after a fresh null check, so release cannot clear it between that check
     * and the send.
     */
    private EventHandler mHandler;
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    /**
     * 是否正在轮询播放当前位置
     * 用于 MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START 消息模拟
     */
    private boolean mQueryPlayingPosition = false;
    /**
     * 是否 已经/开始 触发了 MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START 消息逻辑
     * 用于 MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START 消息模拟
     */
    private boolean mNotifyVideoRenderingMsg = false;
    /**
     * Set once the first-frame info pair has been delivered, by either the real
     * MEDIA_INFO_VIDEO_RENDERING_START or the simulated message. The pair therefore reaches the
     * listener at most once until release resets the flag.
     */
    private volatile boolean mReceiveRenderMsg = false;

    /**
     * Timer and task driving the one-second progress loop; startTimer treats both being non-null
     * as already running.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * 是否正在缓冲数据
     */
    private volatile boolean mVideoBuffering = true;

    /**
     * listener
     */
    private IQHVCPlayer.OnPreparedListener mOnPreparedListener;
    private IQHVCPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IQHVCPlayer.OnErrorListener mOnErrorListener;
    private IQHVCPlayer.OnCompletionListener mOnCompletionListener;
    private IQHVCPlayer.OnInfoListener mOnInfoListener;
    private IQHVCPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IQHVCPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IQHVCPlayer.OnBufferingEventListener mOnBufferingEventListener;
    private IQHVCPlayer.onProgressChangeListener mOnProgressChangeListener;
    private IQHVCPlayerAdvanced.OnPlayerNetStatsListener mOnPlayerNetStatsListener;
    private IQHVCPlayerAdvanced.OnAudioPCMListener mOnAudioPCMListener;

    /**
     * Creates the single MediaPlayer this wrapper uses. Release nulls it and nothing recreates it,
     * so one wrapper serves one playback life cycle.
     */
    protected MediaPlayerWrapper() {
        mMediaPlayerLock.lock();
        try {
            PlayerLogger.i(TAG, "MediaPlayerWrapper construction");
            mMediaPlayer = new MediaPlayer();
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Checks that the type is VOD and sn is non-empty, applies the supported options, then passes
     * sn to MediaPlayer.setDataSource as its path or URL. The rid and key arguments are ignored
     * here.
     */
    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String rid,
                              @NonNull String key, @Nullable Map<String, Object> options)
            throws IOException, IllegalArgumentException, IllegalStateException {
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playTypeStr(playType));
        // vod only
        if (playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD) {
            throw new IllegalArgumentException("playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
        }
        // sn invalid
        if (TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("sn is empty!!!");
        }
        // init 时需要 mMediaPlayer 存在
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null) {
                throw new IllegalStateException("mMediaPlayer == null");
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
        // process option
        if (options != null && !options.isEmpty()) {
            PlayerLogger.i(TAG, options.toString());
            // seekTo 初始化
            Object positionInit = options.get("position");
            // The 'position' option becomes the initial seek in milliseconds, run from onPrepared
            // once the player can accept seeks.
            if (positionInit != null && positionInit instanceof Integer) {
                // vod only
                if (playType == IQHVCPlayerAdvanced.PLAYTYPE_VOD) {
                    mSeekToInitValue = (int) positionInit;
                } else {
                    PlayerLogger.e(TAG, "set data source. option position invalid!");
                }
            }

            // seekTo 是否 accurate
            Object positionAccurate = options.get("positionAccurate");
            if (positionAccurate != null && positionAccurate instanceof Boolean) {
                PlayerLogger.w(TAG, "seekTo accurate not support!");
            }

            Object scheduleUrl = options.get("scheduleUrl");
            if (scheduleUrl != null && scheduleUrl instanceof String) {
                PlayerLogger.w(TAG, "schedule not support!");
            }

            // Only render modes 0 to 2 are kept; any other integer leaves the previous value, e.g.
            // 3 on a fresh wrapper keeps 0.
            Object renderMode = options.get("renderMode");
            if (renderMode != null && renderMode instanceof Integer) {
                int renderModeInt = ((int) renderMode);
                if (renderModeInt >= 0 && renderModeInt <= 2) {
                    mRenderMode = renderModeInt;
                }
            }

            Object playMode = options.get("playMode");
            if (playMode != null && playMode instanceof Integer) {
                PlayerLogger.w(TAG, "play mode not support!");
            }

            // The mute flag is only stored here, because setMute refuses some states; onPrepared
            // applies it to the player later.
            Object mute = options.get("mute");
            if (mute != null && mute instanceof Boolean) {
                mMute = (boolean) mute;
            }

            Object streamType = options.get("streamType");
            if (streamType != null && streamType instanceof String) {
                PlayerLogger.w(TAG, "stream type not support!");
            }

            Object previewDuration = options.get("previewDuration");
            if (previewDuration != null && previewDuration instanceof Integer) {
                PlayerLogger.w(TAG, "preview duration not support!");
            }

            Object decodeMode = options.get("decodeMode");
            if (decodeMode != null && decodeMode instanceof Integer) {
                PlayerLogger.w(TAG, "decode mode not support!");
            }
        }

        // The state is checked under the lock, and only IDLE accepts a source, so a second call
        // after success just logs and keeps the first source. A MediaPlayer IllegalStateException
        // is logged and rethrown. An IOException propagates before the state changes, so the
        // wrapper stays IDLE.
        mMediaPlayerLock.lock();
        try {
            int playerState = getPlayerState();
            // 仅 idle 状态可setDataSource
            if (mMediaPlayer != null && playerState == STATE_IDLE) {
                mMediaPlayer.setDataSource(sn);
                setPlayerState(STATE_INITIALIZED);
            } else {
                PlayerLogger.w(TAG, "do not setDataSource. state: " + mPlayerStateStr);
            }
        } catch (IllegalStateException ex) {
            PlayerLogger.w(TAG, ex != null ? ex.getMessage() : "");
            throw ex;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String rid)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // Delegates with no key and no options.
        setDataSource(playType, sn, rid, null, null);
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String rid,
                              @Nullable Map<String, Object> options) throws IOException,
            IllegalArgumentException, IllegalStateException {
        setDataSource(playType, sn, rid, null, options);
    }

    @Override
    public void setDataSource(int playType, @NonNull String[] rids, @NonNull String[] keys,
                              int defIdx, @NonNull String sn, @NonNull String qe,
                              @Nullable Map<String, Object> options) throws IOException,
            IllegalArgumentException, IllegalStateException {
        // Checks the parallel arrays and the default index; e.g. two rids, two keys and defIdx 1
        // selects keys[1], while defIdx 2 throws.
        if (rids == null || keys == null) {
            throw new IllegalArgumentException("rid or sn is null");
        }
        if (rids.length != keys.length) {
            throw new IllegalArgumentException("rid.length != sn.length");
        }
        if (defIdx < 0 || defIdx >= keys.length) {
            throw new IllegalArgumentException("defaultIndex < 0 || defaultIndex >= sources.length");
        }

        // The chosen keys entry goes in the sn position, sn in the rid position and qe in the key
        // position, so keys[defIdx] is what reaches MediaPlayer.setDataSource.
        setDataSource(playType, keys[defIdx], sn, qe, options);
    }

    @Override
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener l) {
        PlayerLogger.w(TAG, "setOnPlayerNetStatsListener not support.");
        this.mOnPlayerNetStatsListener = l;
    }

    @Override
    public void setOnAudioPCMListener(OnAudioPCMListener l) {
        PlayerLogger.w(TAG, "setOnAudioPCMListener not support.");
        this.mOnAudioPCMListener = l;
    }

    @Override
    public void setOnAudioVolumeListener(OnAudioVolumeListener l, long value)
            throws IllegalArgumentException {
        PlayerLogger.w(TAG, "setOnAudioVolumeListener not support.");
    }

    /**
     * Only INITIALIZED and STOPPED get past this check (END also passes it, but then mMediaPlayer
     * is null), matching the states in which the system player accepts prepareAsync.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        PlayerLogger.d(TAG, "prepareAsync.");
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_PREPARING
                || playerState == STATE_PREPARED
                || playerState == STATE_STARTED
                || playerState == STATE_PAUSED
                || playerState == STATE_PLAYBACK_COMPLETED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not prepareAsync. state: " + mPlayerStateStr);
            return;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.prepareAsync();
                setPlayerState(STATE_PREPARING);
                // mPreparing makes onBufferingUpdate drop 100% reports until onPrepared clears it.
                mPreparing = true;
            }
        } catch (IllegalStateException ex) {
            PlayerLogger.w(TAG, ex != null ? ex.getMessage() : "");
            throw ex;
        } finally {
            mMediaPlayerLock.unlock();
        }

        // Callbacks are registered after each successful prepare request, replacing any earlier
        // ones; if the player is gone, initListener returns at once.
        initListener();
    }

    /**
     * Allowed from PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED. It marks the session as
     * played for isPaused and starts the progress timer, which startTimer skips when the timer is
     * already running.
     */
    @Override
    public void start() throws IllegalStateException {
        PlayerLogger.d(TAG, "start.");
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_STOPPED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not start. state: " + mPlayerStateStr);
            return;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                setPlayerState(STATE_STARTED);
                mPlayedAtLeastOnce = true;
                startTimer();
            }
        } catch (IllegalStateException ex) {
            PlayerLogger.w(TAG, ex != null ? ex.getMessage() : "");
            throw ex;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Returns false in PREPARING and ERROR without asking MediaPlayer, and turns an
     * IllegalStateException from it into false, so pollers such as the timer task never throw
     * here.
     */
    @Override
    public boolean isPlaying() {
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not isPlaying. state: " + mPlayerStateStr);
            return false;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.isPlaying();
            }
        } catch (IllegalStateException ex) {
            PlayerLogger.w(TAG, ex.getMessage());
        } finally {
            mMediaPlayerLock.unlock();
        }
        return false;
    }

    @Override
    public void pause() throws IllegalStateException {
        PlayerLogger.d(TAG, "pause.");
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_PREPARED
                || playerState == STATE_STOPPED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not pause. state: " + mPlayerStateStr);
            return;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                setPlayerState(STATE_PAUSED);
            }
        } catch (IllegalStateException ex) {
            PlayerLogger.w(TAG, ex != null ? ex.getMessage() : "");
            throw ex;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Works out the pause from three facts rather than the state field: the player is not playing,
     * the position is past 1 ms, and start has run at least once. A prepared player at position 0
     * reports false; a -1 position from a failed query also gives false.
     */
    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused.");
        return !isPlaying() && getCurrentPosition() > 1 && mPlayedAtLeastOnce;
    }

    /**
     * The position argument is only logged. Allowed from PREPARED, STARTED, PAUSED, STOPPED and
     * PLAYBACK_COMPLETED. Afterwards prepareAsync is needed before playback can resume, because
     * start refuses STOPPED.
     */
    @Override
    public void stop(int position) throws IllegalStateException {
        PlayerLogger.d(TAG, "stop. " + position);
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not stop. state: " + mPlayerStateStr);
            return;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                setPlayerState(STATE_STOPPED);
            }
        } catch (IllegalStateException ex) {
            PlayerLogger.w(TAG, ex != null ? ex.getMessage() : "");
            throw ex;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public void seekTo(int position, boolean accurate) throws IllegalStateException {
        // 不支持 accurate
        PlayerLogger.w(TAG, "seekTo(not support accurate). " + position + " " + accurate);
        seekTo(position);
    }

    /**
     * Allowed from PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED. The seek does not change the
     * state; its end is reported later through onSeekComplete.
     */
    @Override
    public void seekTo(int position) throws IllegalStateException {
        PlayerLogger.d(TAG, "seekTo. " + position);
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_STOPPED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not seekTo. state: " + mPlayerStateStr);
            return;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                PlayerLogger.d(TAG, "do seekTo.");
                mMediaPlayer.seekTo(position);

                // start() takes mMediaPlayerLock again while this method holds it, which works
                // because ReentrantLock allows the same thread to lock twice.
                if (getPlayerState() == STATE_PLAYBACK_COMPLETED) {
                    // 播放完成后 seekTo 时重新开始播放
                    start();
                }
            }
        } catch (IllegalStateException ex) {
            PlayerLogger.w(TAG, ex != null ? ex.getMessage() : "");
            throw ex;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public void setPlayBackRate(float rate) throws IllegalStateException {
        PlayerLogger.w(TAG, "setPlayBackRate not support.");
        throw new IllegalStateException("setPlayBackRate not support. " + rate);
    }

    @Override
    public void stop() throws IllegalStateException {
        stop(0);
    }

    @Override
    public void disableRender(boolean disable) throws IllegalStateException {
        PlayerLogger.w(TAG, "disableRender not support. " + disable);
        throw new IllegalStateException("disableRender not support. " + disable);
    }

    /**
     * The level is remembered even while muted and only pushed to MediaPlayer when unmuted, so a
     * later setMute(false) restores it. Both channels get the same value.
     */
    @Override
    public void setVolume(@FloatRange(from = 0, to = 1) float volume) throws IllegalStateException {
        PlayerLogger.d(TAG, "setVolume. " + volume);

        mMediaPlayerLock.lock();
        try {
            int playerState = getPlayerState();
            if (mMediaPlayer == null || playerState == STATE_ERROR) {
                PlayerLogger.w(TAG, "do not setVolume. state: " + mPlayerStateStr);
                return;
            }

            mVolume = volume;
            if (!mMute) {
                mMediaPlayer.setVolume(volume, volume);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Reports the remembered level, not the muted one, and 0 after release.
     */
    @Override
    public float getVolume() throws IllegalStateException {
        PlayerLogger.d(TAG, "getVolume. ");
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null) {
                return 0f;
            }
            return mVolume;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Muting sets the player volume to 0 without touching mVolume, and unmuting writes mVolume
     * back; e.g. setVolume(0.4), setMute(true), setMute(false) ends at 0.4. PREPARING is refused,
     * which is why the mute option is applied from onPrepared.
     */
    @Override
    public void setMute(boolean mute) throws IllegalStateException {
        PlayerLogger.d(TAG, "setMute. " + mute);
        int playerState = getPlayerState();

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null || playerState == STATE_PREPARING
                    || playerState == STATE_ERROR) {
                PlayerLogger.w(TAG, "do not setMute. state: " + mPlayerStateStr);
                return;
            }

            mMute = mute;

            if (mute) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(mVolume, mVolume);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public boolean isMute() {
        PlayerLogger.d(TAG, "isMute.");
        return mMute;
    }

    /**
     * Forwarded in any state as long as the player has not been released.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "setScreenOnWhilePlaying. " + screenOn);
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setScreenOnWhilePlaying(screenOn);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Only QHVCTextureView displays are used, and only once their SurfaceTexture is available. Any
     * other display, or an unavailable view, leaves the current surface unchanged.
     */
    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.d(TAG, "setDisplay.");
        if (display != null && display instanceof QHVCTextureView) {
            QHVCTextureView textureView = (QHVCTextureView) display;
            if (textureView.isAvailable()) {
                setSurface("setDisplay", textureView.getSurfaceTexture());
            } else {
                PlayerLogger.w(TAG, "textureView not isAvailable.");
            }
        } else {
            PlayerLogger.w(TAG, "display: " + (display == null ? "" : display.toString()));
        }
    }

    @Override
    public boolean snapshot(String filepath) {
        PlayerLogger.w(TAG, "snapshot not support.");
        return false;
    }

    @Override
    public void enableP2P(boolean enable) {
        PlayerLogger.w(TAG, "enableP2P not support.");
    }

    @Override
    public void setSurfaceRenderListener(SurfaceRenderListener listener) {
        PlayerLogger.w(TAG, "setSurfaceRenderListener not support.");
    }

    /**
     * Wraps the SurfaceTexture in a Surface and hands it to MediaPlayer, caching both so repeated
     * calls with the same texture reuse one Surface. A different texture first releases the old
     * Surface. A null texture detaches the player but keeps the cached Surface for a later call.
     */
    @Override
    public void setSurface(String info, SurfaceTexture surface) {
        PlayerLogger.d(TAG, "setSurface. " + info + " " + surface);
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                if (surface != null) {
                    if (surface != mSurfaceTextCache) {
                        mSurfaceTextCache = surface;
                        if (mSurface != null) {
                            mSurface.release();
                            mSurface = null;
                        }
                    }
                    if (mSurface == null) {
                        mSurface = new Surface(surface);
                    }
                    mMediaPlayer.setSurface(mSurface);
                } else {
                    mMediaPlayer.setSurface(null);
                }
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public int setSurfaceViewport(int top, int left, int right, int bottom) {
        PlayerLogger.w(TAG, "setSurfaceViewport not support. "
                + top + " " + left + " " + right + " " + bottom);
        return -1;
    }

    @Override
    public void setFilterValues(float f1, float f2, float f3) {
        PlayerLogger.w(TAG, "setFilterValues not support. " + f1 + " " + f2 + " " + f3);
    }

    @Override
    public int addToGroup(int id) {
        PlayerLogger.w(TAG, "addToGroup not support.");
        return -1;
    }

    /**
     * Tears down in this order: releases the MediaPlayer and marks END, cancels the progress
     * timer, drops pending handler messages and the handler, resets the session flags, then
     * releases the Surface. Every public method afterwards sees a null player and returns or
     * throws early.
     */
    @Override
    public void release() {
        PlayerLogger.d(TAG, "release.");

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            setPlayerState(STATE_END);
        } finally {
            mMediaPlayerLock.unlock();
        }

        stopTimer();

        mHandlerLock.lock();
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }

        // recovery
        mMute = false;
        mVolume = 1.0f;
        mPlayerId = 0;
        mSeekToInitValue = 0;
        mPlayedAtLeastOnce = false;
        mNotifyVideoRenderingMsg = false;
        mQueryPlayingPosition = false;
        mReceiveRenderMsg = false;
        mVideoBuffering = true;
        mRenderMode = 0;

        // release surface
        synchronized (this) {
            // The Surface is released under the object monitor, the same one that guards
            // getPlayerState and setPlayerState, not under mMediaPlayerLock.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mSurfaceTextCache = null;
        }
    }

    @Override
    public void switchResolution(int res, QHVCSwitchResolutionListener listener) {
        PlayerLogger.w(TAG, "switchResolution not support.");
    }

    @Override
    public int switchResolutionStop(String info) {
        PlayerLogger.w(TAG, "switchResolutionStop not support.");
        return -1;
    }

    @Override
    public int setResolutionAdapt(boolean adapt, QHVCSwitchResolutionListener listener) {
        PlayerLogger.w(TAG, "setResolutionAdapt not support.");
        return -1;
    }

    /**
     * The id is the MediaPlayer's hashCode, computed on first request and cached; 0 means not yet
     * computed, so after release it stays 0. Every listener callback passes this id first.
     */
    @Override
    public int getPlayerId() {
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null && mPlayerId == 0) {
                mPlayerId = mMediaPlayer.hashCode();
                PlayerLogger.d(TAG, "getPlayerId. " + mPlayerId);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
        return mPlayerId;
    }

    /**
     * Returns 0 in IDLE, INITIALIZED, PREPARING and ERROR, where no duration is asked for, and
     * after release.
     */
    @Override
    public int getDuration() {
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not getDuration. state: " + mPlayerStateStr);
            return 0;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getDuration();
            }
            return 0;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Returns 0 for refused states and a released player, and -1 if MediaPlayer throws; the timer
     * task skips a tick on a negative value.
     */
    @Override
    public int getCurrentPosition() {
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not getCurrentPosition. state: " + mPlayerStateStr);
            return 0;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.getCurrentPosition();
            }
            return 0;
        } catch (Exception ex) {
            PlayerLogger.e(TAG, ex.getMessage());
            return -1;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public int getDecoderMode() {
        PlayerLogger.w(TAG, "getDecoderMode");
        return 11;
    }

    @Override
    public int getPropertyRotate() {
        return 0;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    @Override
    public int startRecorder(String filePath, String fileName, RecordConfig recordConfig, final OnRecordListener listener) {
        PlayerLogger.w(TAG, "startRecorder not support.");
        return -1;
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.w(TAG, "stopRecorder not support.");
        return -1;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        PlayerLogger.w(TAG, "getMediaInformation not support.");
        return null;
    }

    /**
     * Listener setters only store references. The MediaPlayer callbacks installed by initListener
     * read these fields when each event fires, so a listener set after prepareAsync still receives
     * events.
     */
    @Override
    public void setOnPreparedListener(IQHVCPlayer.OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IQHVCPlayer.OnSeekCompleteListener listener) {
        this.mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(IQHVCPlayer.OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(IQHVCPlayer.OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(IQHVCPlayer.OnInfoListener listener) {
        this.mOnInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IQHVCPlayer.OnVideoSizeChangedListener listener) {
        this.mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IQHVCPlayer.OnBufferingUpdateListener listener) {
        this.mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnBufferingEventListener(IQHVCPlayer.OnBufferingEventListener listener) {
        this.mOnBufferingEventListener = listener;
    }

    @Override
    public void setOnProgressChangeListener(IQHVCPlayer.onProgressChangeListener listener) {
        this.mOnProgressChangeListener = listener;
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return true;
    }

    /**
     * Installs one MediaPlayer callback per event type. Each one turns the system event into the
     * matching IQHVCPlayer listener call, with getPlayerId() as the first argument, and updates
     * the state or buffering flags on the way.
     */
    private void initListener() {
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null) {
                return;
            }

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    PlayerLogger.d(TAG, "onPrepared");
                    // PREPARED is set before the initial seek and mute are applied, because seekTo
                    // and setMute both refuse PREPARING.
                    setPlayerState(STATE_PREPARED);
                    mPreparing = false;

                    // seekTo
                    if (mSeekToInitValue > 0) {
                        // Runs only for a positive 'position' option; e.g. 30000 seeks to 30 s
                        // before the listener hears onPrepared.
                        seekTo(mSeekToInitValue);
                    }

                    // Only a true flag needs applying; an unmuted player keeps its current volume.
                    if (mMute) {
                        setMute(mMute);
                    }

                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared();
                    }
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    PlayerLogger.d(TAG, "onSeekComplete");
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(getPlayerId());
                    }
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    PlayerLogger.d(TAG, "onCompletion");
                    // Ignored in ERROR, because MediaPlayer reports completion after an error
                    // whose handler returned false.
                    if (getPlayerState() != STATE_ERROR) {
                        setPlayerState(STATE_PLAYBACK_COMPLETED);
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(getPlayerId());
                        }
                    } else {
                        PlayerLogger.w(TAG, "in error state receive complete msg, do nothing.");
                    }
                }
            });

            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    PlayerLogger.d(TAG, "onInfo. what: " + what + " extra: " + extra);
                    switch (what) {
                        // Buffering start always sets the flag and notifies, even if buffering was
                        // already flagged.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            mVideoBuffering = true;
                            if (mOnBufferingEventListener != null) {
                                mOnBufferingEventListener.onBufferingStart(getPlayerId());
                            }
                            break;
                        }

                        case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                            // Stop is reported only while mVideoBuffering is set. Because the flag
                            // starts true, the first buffering end after construction or release
                            // is reported once.
                            if (mVideoBuffering) {
                                mVideoBuffering = false;
                                if (mOnBufferingEventListener != null) {
                                    mOnBufferingEventListener.onBufferingStop(getPlayerId());
                                }
                            }
                            break;
                        }

                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                            // The first rendered frame also ends any flagged buffering, so
                            // listeners get onBufferingStop without a preceding BUFFERING_END.
                            if (mVideoBuffering) {
                                PlayerLogger.i(TAG,
                                        "receive" + " " + "MEDIA_INFO_VIDEO_RENDERING_START" +
                                                " " + "onBufferingStop");
                                mVideoBuffering = false;
                                if (mOnBufferingEventListener != null) {
                                    mOnBufferingEventListener.onBufferingStop(getPlayerId());
                                }
                            }

                            // 该onInfo只被触发一次
                            if (!mReceiveRenderMsg) {
                                mReceiveRenderMsg = true;

                                // The real event is replaced by the fixed codes 2001 and then
                                // 2012, both with extra 20001; the original what and extra are not
                                // forwarded.
                                if (mOnInfoListener != null) {
                                    PlayerLogger.i(TAG, "live first start.");
                                    mOnInfoListener.onInfo(getPlayerId(), 2001, 20001);

                                    PlayerLogger.i(TAG, "device render first frame.");
                                    mOnInfoListener.onInfo(getPlayerId(), 2012, 20001);
                                }
                            }
                            break;
                        }

                        default: {
                            // Every other info code is passed through unchanged.
                            if (mOnInfoListener != null) {
                                mOnInfoListener.onInfo(getPlayerId(), what, extra);
                            }
                            break;
                        }
                    }
                    // Returning true tells MediaPlayer that every info event was handled.
                    return true;
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    PlayerLogger.w(TAG, "onError. what: " + what + " extra: " + extra);
                    // From ERROR the state checks refuse prepareAsync, start, pause, stop and
                    // seekTo, and setDataSource needs IDLE, so only release moves on.
                    setPlayerState(STATE_ERROR);
                    if (mOnErrorListener != null) {
                        // The listener's answer goes back to MediaPlayer. false, which is also
                        // returned when no listener is set, makes MediaPlayer call onCompletion,
                        // which then does nothing in ERROR.
                        return mOnErrorListener.onError(getPlayerId(), what, extra);
                    }
                    return false;
                }
            });

            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    PlayerLogger.d(TAG, "onVideoSizeChanged. width: " + width + " height: " + height);
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(getPlayerId(), width, height);
                    }
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    PlayerLogger.d(TAG, "onBufferingUpdate. percent: " + percent);
                    if (mOnBufferingUpdateListener == null) {
                        return;
                    }
                    // Clamps the value to 0..100; e.g. 120 becomes 100 and -5 becomes 0.
                    if (percent < 0) {
                        percent = 0;
                    } else if (percent > 100) {
                        percent = 100;
                    }
                    // A 100% report during preparation is dropped rather than forwarded.
                    if (mPreparing && percent == 100) {
                        PlayerLogger.w(TAG,
                                "onBufferingUpdate(100) invoked while in preparing state - ignoring");
                    } else {
                        mOnBufferingUpdateListener.onBufferingUpdate(getPlayerId(), percent);
                    }
                }
            });
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Runs on the main looper, so progress, simulated first-frame and position-polling work reach
     * listeners on the main thread, even though the timer task runs on the Timer's own thread.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START: {
                    PlayerLogger.i(TAG, "receive MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START.");

                    // Same as the real MEDIA_INFO_VIDEO_RENDERING_START branch: it ends buffering
                    // and sends the first-frame pair. Sharing mReceiveRenderMsg means a real and a
                    // simulated event together still deliver the pair once.
                    if (mVideoBuffering) {
                        PlayerLogger.i(TAG,
                                "receive" + " " + "MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START" + " " + "onBufferingStop");
                        mVideoBuffering = false;
                        if (mOnBufferingEventListener != null) {
                            mOnBufferingEventListener.onBufferingStop(getPlayerId());
                        }
                    }

                    // 该onInfo只被触发一次
                    if (!mReceiveRenderMsg) {
                        mReceiveRenderMsg = true;

                        if (mOnInfoListener != null) {
                            PlayerLogger.i(TAG, "[simulate] live first start.");
                            mOnInfoListener.onInfo(getPlayerId(), 2001, 20001);

                            PlayerLogger.i(TAG, "[simulate] device render first frame.");
                            mOnInfoListener.onInfo(getPlayerId(), 2012, 20001);
                        }
                    }
                    break;
                }
                // Polls every 200 ms until playback has a positive duration and position, then
                // sends the simulate message once; e.g. at position 0 it reschedules, and at
                // position 180 it sends. If playback is not running, pending polls are removed and
                // the loop ends. mQueryPlayingPosition stays true, so simulateMediaPlayerMsg does
                // not start another poll before release.
                case MSG_QUERY_PLAYING_POSITION: {
                    PlayerLogger.i(TAG, "query playing position.(for notify MEDIA_INFO_VIDEO_RENDERING_START)");
                    // Another path has already sent the simulate message, so this poll ends
                    // without rescheduling.
                    if (mNotifyVideoRenderingMsg) {
                        return;
                    }
                    if (isPlaying()) {
                        int duration = getDuration();
                        int position = getCurrentPosition();

                        if (duration > 0 && position > 0) {
                            mNotifyVideoRenderingMsg = true;
                            mHandlerLock.lock();
                            try {
                                if (mHandler != null) {
                                    PlayerLogger.i(TAG, "duration: " + duration + " position: " + position);
                                    mHandler.sendEmptyMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START);
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }
                        } else {
                            mHandlerLock.lock();
                            try {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(MSG_QUERY_PLAYING_POSITION, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }
                        }
                    } else {
                        mHandlerLock.lock();
                        try {
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_QUERY_PLAYING_POSITION);
                            }
                        } finally {
                            mHandlerLock.unlock();
                        }
                    }
                    break;
                }
                // arg1 carries the duration and arg2 the position, both in milliseconds, as packed
                // by the timer task.
                case MSG_PROGRESS_CHANGE: {
                    PlayerLogger.d(TAG, "onProgressChange. " + "state: " + mPlayerStateStr + " " + "duration : " + msg.arg1 + " " + "position : " + msg.arg2);
                    if (mOnProgressChangeListener != null) {
                        mOnProgressChangeListener.onProgressChange(getPlayerId(), msg.arg1, msg.arg2);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns early when a timer is already scheduled, so resuming after pause or restarting after
     * completion keeps a single loop. Otherwise it creates the handler and a task that fires at
     * once and then every 1000 ms at a fixed rate.
     */
    private void startTimer() {
        if (mTimer != null && mTimerTask != null) {
            return;
        }

        mHandlerLock.lock();
        try {
            mHandler = new EventHandler(Looper.getMainLooper());
        } finally {
            mHandlerLock.unlock();
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // When the player is paused, stopped or not yet playing, the tick does nothing, so
                // the loop idles until release cancels it.
                if (mHandler != null && isPlaying()) {
                    int duration = getDuration();
                    int position = getCurrentPosition();

                    // A zero duration or the -1 error position skips this tick.
                    if (duration <= 0 || position < 0) {
                        return;
                    }

                    simulateMediaPlayerMsg(duration, position);

                    // Progress is sent through the handler so the listener runs on the main
                    // thread.
                    if (mOnProgressChangeListener != null) {
                        mHandlerLock.lock();
                        try {
                            if (mHandler != null) {
                                Message message = mHandler.obtainMessage(MSG_PROGRESS_CHANGE, duration, position);
                                message.sendToTarget();
                            }
                        } finally {
                            mHandlerLock.unlock();
                        }
                    }
                }
            }
        };

        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    /**
     * Cancels the timer and its task and clears both fields, so a later startTimer would build
     * fresh ones; only release calls it.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Below API 17, where MediaPlayer has no MEDIA_INFO_VIDEO_RENDERING_START, this fakes the
     * first-frame event from the playback position. A positive position sends the simulate message
     * at once; position 0 starts the 200 ms polling loop instead. mNotifyVideoRenderingMsg and
     * mQueryPlayingPosition limit each path to one trigger until release.
     */
    private void simulateMediaPlayerMsg(int duration, int position) {
        if (Build.VERSION.SDK_INT < 17) {
            if (position > 0) {
                if (!mNotifyVideoRenderingMsg) {
                    mNotifyVideoRenderingMsg = true;
                    if (mOnInfoListener != null) {
                        mHandlerLock.lock();
                        try {
                            if (mHandler != null) {
                                PlayerLogger.i(TAG, "query video rending status start. position: " + position);
                                Message message = mHandler.obtainMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START);
                                message.sendToTarget();
                            }
                        } finally {
                            mHandlerLock.unlock();
                        }
                    }
                }
            } else {
                // position == 0, start query playing position.
                if (!mNotifyVideoRenderingMsg && !mQueryPlayingPosition) {
                    mQueryPlayingPosition = true;
                    mHandlerLock.lock();
                    try {
                        if (mHandler != null) {
                            PlayerLogger.i(TAG, "query playing position start.");

                            Message message = mHandler.obtainMessage(MSG_QUERY_PLAYING_POSITION);
                            mHandler.sendMessageDelayed(message, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
                        }
                    } finally {
                        mHandlerLock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this, so callers, the timer thread and MediaPlayer callbacks read the latest
     * value written by setPlayerState.
     */
    private synchronized int getPlayerState() {
        return mPlayerState;
    }

    /**
     * Updates the numeric state and its log name together under the same monitor.
     */
    private synchronized void setPlayerState(int state) {
        mPlayerState = state;
        mPlayerStateStr = getPlayerStateStr(state);
        PlayerLogger.i(TAG, "setPlayerState: " + mPlayerStateStr);
    }

    /**
     * An out-of-range state maps to an empty name instead of throwing; e.g. 10 is past the ten
     * names and gives "".
     */
    private String getPlayerStateStr(int state) {
        if (state >= STATE_IDLE && state < PLAYER_STATES.length) {
            return PLAYER_STATES[state];
        }
        return "";
    }

    /**
     * Anything other than PLAYTYPE_VOD is labeled LIVE; the result is used only in log text.
     */
    private String playTypeStr(int playType) {
        return playType == IQHVCPlayerAdvanced.PLAYTYPE_VOD ? "VOD" : "LIVE";
    }
}
