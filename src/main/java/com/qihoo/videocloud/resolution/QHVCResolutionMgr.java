/*
 * Opens a second player on a new url at a given position and tells an OnSwitchListener how it
 * ended: the player opened and is paused, opening timed out, or it failed. switchResolution
 * creates and opens the player, attaches secondPlayerCallback, calls startLive and arms a one-shot
 * Timer. The callback's video-ready path and the timer's timeout path race each other, and they
 * share a ReentrantLock with mRunFlag so only the first one reports. mStatus tracks progress
 * through SwitchStatus. resetValueWithClosePlayer closes the second player and returns everything
 * to INVALID. In force mode the player is not started and no timer is armed; the listener gets
 * openLiveTimeout straight away.
 */
package com.qihoo.videocloud.resolution;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.QHVCPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Prepares a second player for a new resolution url and reports to the listener
 * when it is ready, when opening times out, or when it fails.
 */
public class QHVCResolutionMgr {
    private static final String TAG = "QHVCResolutionMgr";

    public static final int HANCLE_SWITCH_DELAY = 5000;
    public static final int REAL_SWITCH_TIME_DIFF = 2000;

    public interface SwitchStatus {
        int INVALID = 0;
        int PREPARE = 1;
        int PLAYER_CREATED = 2;
        int PLAYER_OPENING = 3;
        int PLAYER_OPENED = 4;
        int WAITING_SWITCH = 5;
        int SWITCHING = 6;
        int SWITCH_SUCCESS = 7;
        int SWITCH_FAILED = 8;
        int RELEASE = 9;
    }

    public interface PrepareStatus {
        int NOT_OPEN = 0;
        int OPEN_LIVE_TIMEOUT = 1;
        int VIDEO_IS_READY = 2;
    }

    public interface OnSwitchListener {
        void openLiveTimeout(int playerId, PlayerControl ctrl, String url);

        void onPlayerOpened(int playerId, PlayerControl ctrl, int currentPosition, String currentNUrl);

        void onError(int error, String msg);
    }

    /**
     * Indexed by the SwitchStatus values 0 to 9 in the same order, so a new status needs a
     * matching entry here; updateStatus uses it only for log text.
     */
    private static final String STATUS_STR[] = {
            "switch-invalid",
            "switch-prepare",
            "switch-playerCreated",
            "switch-playerOpening",
            "switch-playerOpened",
            "switch-waitingSwitch",
            "switch-switching",
            "switch-switchSuccess",
            "switch-switchFailed",
            "switch-release"
    };

    /**
     * Assigned only through the synchronized updateStatus; resetValueWithClosePlayer reads it to
     * decide whether there is anything to release.
     */
    private volatile int mStatus = SwitchStatus.INVALID;  // record status
    private float mPlayBackRate = 1.0f;

    /**
     * Makes the video-ready message take effect at most once per switch; resetValue clears it for
     * the next switch.
     */
    private volatile boolean mIsReceiveVideoIsReady = false;
    /**
     * Never reset, so repeated switches from the same sid get distinct ids, for example
     * "abc__switch_1" and then "abc__switch_2".
     */
    private int mSwitchCount = 0;
    /**
     * This flag and the tick below follow buffering messages from the second player, and are used
     * only for logging.
     */
    private boolean mBufferingUpdate = false;
    private long mBufferingStartTick = 0;
    /**
     * When true, a timeout counts as an error and the second player is closed; when false, the
     * timeout is reported and the player is kept.
     */
    private volatile boolean mIsResolutionAdapt = false;

    private String mUrl; // new url
    private int mSeekTo;

    private OnSwitchListener mListener;
    private PlayerControl mSecondPlayerCtrl;
    private Context mContext;
    private QHVCSdkConfig mSdkConfig;
    private int mSecondPlayerId;
    private int mSecondPausePosition; // position where the second player was paused
    private String mNewSessionId;// session id of the second player
    /**
     * Set just before each listener callback that hands over the player, and read by
     * getSecondPlayer. resetValue does not clear it, so it keeps the last outcome.
     */
    private volatile int mPrepareStatus;
    /**
     * Read by switchResolution to skip startLive and the timer; resetValue sets it back to false
     * after each switch.
     */
    private boolean mIsForce = false;

    // second player callback
    private PlayerCallback secondPlayerCallback = new PlayerCallback() {

        // Handles the second player's messages by code: video ready, audio ready, a set of error
        // codes, and buffering. All other codes are ignored.
        @Override
        public void onPlayerMsg(int id, int msg, long arg1, long arg2, int user) {
            PlayerLogger.v(TAG, "[handle]: " + id + " command=" + msg +
                    " para1=" + arg1 + " para2=" + arg2 + " user=" + user);
            switch (msg) {
                case -999: // video is ready
                    PlayerLogger.v(TAG, "[handle]: " + id + " JPLAYER_MSG_VIDEO_IS_READY. para1: " + arg1);

                    // The flag check runs first, outside the lock. After that, mRunFlag under the
                    // lock settles the race with openPlayerTimeout.
                    if (!mIsReceiveVideoIsReady) {
                        mIsReceiveVideoIsReady = true;

                        lock.lock();
                        try {
                            // mRunFlag is 0 only while the open timer is armed. If the timeout
                            // already reported, it is 1; after a reset or in force mode, it is not
                            // 0, so this ready message is dropped.
                            if (mRunFlag == 0) {
                                mRunFlag = 1;

                                // Cancelling here stops openPlayerTimeout from also reporting once
                                // the player is known to be ready.
                                unInitTimer();
                                PlayerLogger.v(TAG, "JPLAYER_MSG_VIDEO_IS_READY run");

                                // arg1 becomes the pause position that the listener and
                                // getSecondPlayer report.
                                mSecondPausePosition = (int) arg1;
                                if (mSecondPlayerCtrl != null) {
                                    // Muting and pausing keep the prepared player silent and
                                    // waiting until the caller switches to it.
                                    mSecondPlayerCtrl.setMute(true);
                                    mSecondPlayerCtrl.pause(-1);
                                }
                                updateStatus(SwitchStatus.PLAYER_OPENED);

                                if (mListener != null) {
                                    // mPrepareStatus is updated only when a listener is set, so
                                    // without one it keeps its earlier value.
                                    mPrepareStatus = QHVCResolutionMgr.PrepareStatus.VIDEO_IS_READY;
                                    PlayerLogger.e(TAG, "video is ready. playerId: " + mSecondPlayerId +
                                            " prepare status: " + mPrepareStatus + " url: " + mUrl);
                                    mListener.onPlayerOpened(mSecondPlayerId, mSecondPlayerCtrl, mSecondPausePosition, mUrl);
                                }
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                    break;
                case -992: // audio is ready
                    PlayerLogger.v(TAG, "[handle]: " + id + " JPLAYER_MSG_AUDIO_IS_READY.");

                    // Takes the lock so resetValueWithClosePlayer cannot close or null the control
                    // while mute and rate are being set.
                    lock.lock();
                    try {
                        if (mSecondPlayerCtrl != null) {
                            mSecondPlayerCtrl.setMute(true);

                            // The rate is applied only when it differs from the default, and only
                            // once audio is ready.
                            if (!QHVCPlayer.isDefaultPlayBackRate(mPlayBackRate)) {
                                PlayerLogger.d(TAG, "second player. receive audio is ready, set playback rate: "
                                        + mPlayBackRate);
                                mSecondPlayerCtrl.setPlayBackRate(mPlayBackRate);
                            }
                        }
                    } finally {
                        lock.unlock();
                    }

                    break;
                // error messages
                case -1001:
                case -1000:
                case -989:
                case -987:
                case -975:
                case -931:
                case -930:
                case -800:
                    PlayerLogger.d(TAG, "[handle]: " + id + " command: " + msg + " para1: "
                            + arg1 + " para2: " + arg2 + " user: " + user);

                    // The listener is called before the reset is posted, because resetValue clears
                    // mListener.
                    if (mListener != null) {
                        mListener.onError(-2, "handle: " + id + " command: " + msg
                                + " para1: " + arg1 + " para2: " + arg2 + " user: " + user);
                    }

                    if (mContext != null) {
                        // The close does not run inside this callback: it is posted to the main
                        // thread, ahead of the messages already queued there.
                        new Handler(mContext.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                PlayerLogger.d(TAG, "run. second player. reset value with close player.");
                                resetValueWithClosePlayer();
                            }
                        });
                    }

                    break;
                case -996: // buffering
                    lock.lock();
                    try {
                        // Held under the lock because the buffering fields are shared with other
                        // calls of this callback.
                        replayStatusUpdate(id, msg, arg1, arg2, user);
                    } finally {
                        lock.unlock();
                    }
                    break;
                default:
                    break;
            }
        }

        // With user 1, the first message marks buffering start and records the tick, and later
        // ones only log progress. For example, arg1 30 and arg2 120 logs 25, and the logged value
        // is capped at 100. With user 0 after a start, the flag clears and the elapsed
        // milliseconds are logged.
        private void replayStatusUpdate(int id, int msg, long arg1, long arg2, int user) {
            if (user == 1 && mBufferingUpdate) {
                int progress = 0;
                if (arg2 > 0 && arg1 > 0) {
                    progress = (int) (100 * arg1 / arg2);
                }
                PlayerLogger.v(TAG, "[handle]: " + id + " progress: " + (progress > 100 ? 100 : progress));
                return;
            } else if (user == 1) {
                mBufferingUpdate = true;
                PlayerLogger.d(TAG, "[handle]: " + id + " onBufferingUpdate Buffer.START");
                mBufferingStartTick = System.currentTimeMillis();
            }

            if (user == 0 && mBufferingUpdate) {
                mBufferingUpdate = false;
                PlayerLogger.d(TAG, "[handle]: " + id + " onBufferingUpdate Buffer.STOP use tick: "
                        + (System.currentTimeMillis() - mBufferingStartTick));
            }
        }

        // The remaining callbacks are not used while the second player is being prepared.
        @Override
        public void onUpdateStatus(int id, int a, int b, int c, int d, int e, int f, int width, int height, int k) {
        }

        @Override
        public void onMessage(int id, int what, int time, int zero, int zero2, long extra, long extra2) {
        }

        @Override
        public void onUserDefineData(int id, byte[] b, int len) {
        }

        @Override
        public void onUpdateGPPlayState(int id, long arg1, long arg2, long arg3) {
        }

    };

    /**
     * A fresh Timer and TimerTask are created per switch and dropped by unInitTimer.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Guards mRunFlag and the second control across the callback thread, the Timer thread and
     * callers. It is reentrant, so openPlayerTimeout can call resetValueWithClosePlayer while
     * holding it.
     */
    private Lock lock = new ReentrantLock();
    /**
     * 0 means waiting for ready or timeout, 1 means one outcome was already delivered, and -1
     * means reset.
     */
    private volatile int mRunFlag = 0;

    /**
     * Takes effect only if called before switchResolution, since the flag is read there and
     * cleared by resetValue.
     */
    public synchronized void setForceSwitch(boolean force) {
        mIsForce = force;
        PlayerLogger.d(TAG, "set switch force: " + mIsForce);
    }

    public synchronized boolean isForceSwitch() {
        PlayerLogger.d(TAG, "get switch force: " + mIsForce);
        return mIsForce;
    }

    /**
     * Requires context, sdkConfig, a non-empty cid and a non-empty newUrl; player and settings are
     * not checked before use. The outcome is reported only through listener.
     */
    public void switchResolution(Context context, QHVCPlayer player, QHVCSdkConfig sdkConfig,
                                 String cid, String sid, PlayerSettings settings, int networkType,
                                 String newUrl, int switchPosition, OnSwitchListener listener,
                                 boolean isResolutionAdapt,
                                 long switchTimeout, float playBackRate) {

        if (Logger.LOG_ENABLE) {
            Logger.i(TAG, "switch resolution. switch position: " + switchPosition +
                    " newUrl: " + newUrl + " " + Thread.currentThread().getName());
        }

        // PREPARE is set before validation so that resetValueWithClosePlayer, which returns early
        // on INVALID, really does its reset on invalid input.
        updateStatus(SwitchStatus.PREPARE);

        if (context == null || sdkConfig == null || TextUtils.isEmpty(cid) || TextUtils.isEmpty(newUrl)) {
            PlayerLogger.e(TAG, "switch resolution input param invalid!");
            resetValueWithClosePlayer();

            if (listener != null) {
                listener.onError(-2, "input param invalid");
            }
            return;
        }

        // init
        mContext = context;
        mUrl = newUrl;
        mSeekTo = switchPosition;
        mPlayBackRate = playBackRate;

        mListener = listener;
        mIsResolutionAdapt = isResolutionAdapt;
        mSdkConfig = sdkConfig;

        // A new control is created on every call and replaces the field.
        mSecondPlayerCtrl = new PlayerControl();
        PlayerLogger.d(TAG, "switch resolution. create player: " + mSecondPlayerCtrl);

        mSecondPlayerCtrl.setUid(sdkConfig.getUserId());
        mSecondPlayerCtrl.setCid(cid);
        mSecondPlayerCtrl.setSN(newUrl);

        // The second player gets its own session id derived from sid, which is used for both the
        // player and Stats.
        mNewSessionId = getResolutionNewSessionId(sid);
        mSecondPlayerCtrl.setSid(mNewSessionId);

        try {
            Map<String, String> other = new HashMap<String, String>();
            other.put("module", "player");
            other.put("sdk_ver", QHVCPlayer.getVersion());
            other.put("so_ver", QHVCPlayer.getNativeVersion());

            Stats.sessionStart(mNewSessionId, sdkConfig.getUserId(), cid,
                    sdkConfig.getNetworkType(), newUrl, other);

            // 打开并且设置seek
            int playerId = mSecondPlayerCtrl.openHls(newUrl, 1, mSeekTo, true, 1);

            // openHls returning 0 is treated as failure: onError is sent and state is reset.
            if (playerId != 0) {
                PlayerLogger.d(TAG, "open hls handle=" + playerId + " seekto=" + mSeekTo);

                updateStatus(SwitchStatus.PLAYER_CREATED);

                // Registers the second player's id and session with the main player before
                // callbacks and settings are attached.
                player.setPlayerControlConfig(mSecondPlayerCtrl, playerId, mNewSessionId);
                mSecondPlayerId = playerId;

                mSecondPlayerCtrl.playerSetting(settings);
                mSecondPlayerCtrl.setCallback(secondPlayerCallback);

                PlayerLogger.d(TAG, "second player startLive.");

                // In force mode mRunFlag becomes 1 at once, so a later video-ready message is
                // ignored. The listener gets openLiveTimeout with NOT_OPEN, and the caller
                // receives a player that has not been started.
                if (mIsForce) {
                    mRunFlag = 1;

                    updateStatus(SwitchStatus.PLAYER_OPENING);
                    if (mListener != null) {
                        mPrepareStatus = QHVCResolutionMgr.PrepareStatus.NOT_OPEN;
                        PlayerLogger.e(TAG, "force switch. playerId: " + playerId +
                                " prepare status: " + mPrepareStatus + " url: " + newUrl);
                        mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mUrl);
                    }
                } else {
                    // In normal mode the player is started and initTimer arms the timeout.
                    // Whichever comes first, the ready message or the timer, decides the reported
                    // outcome.
                    mSecondPlayerCtrl.startLive();
                    updateStatus(SwitchStatus.PLAYER_OPENING);

                    // init timer to monitor open player
                    initTimer(switchTimeout);
                }

            } else {
                PlayerLogger.e(TAG, "openHls failed.");
                if (listener != null) {
                    listener.onError(-2, "openHls failed.");
                }
                resetValueWithClosePlayer();
            }
        } catch (Exception e) {
            // Any exception from Stats or the player calls is reported as an error, and the partly
            // built player is closed.
            PlayerLogger.e(TAG, "exception: " + e.getMessage());
            if (listener != null) {
                listener.onError(-2, e == null ? "" : e.getMessage());
            }
            resetValueWithClosePlayer();
        }
    }

    /**
     * Sets mRunFlag to -1 first so that a pending timer or ready message does nothing. Repeated
     * calls are harmless because it returns when the status is already INVALID or RELEASE.
     */
    public void resetValueWithClosePlayer() {
        lock.lock();
        try {
            mRunFlag = -1;
            if (mStatus == SwitchStatus.INVALID || mStatus == SwitchStatus.RELEASE) {
                return;
            } else {
                PlayerLogger.d(TAG, "reset value with close player.");

                // Status passes through RELEASE, and resetValue then leaves it at INVALID.
                updateStatus(SwitchStatus.RELEASE);
                if (mSecondPlayerCtrl != null) {
                    PlayerLogger.d(TAG, "release resource. player close: " + mSecondPlayerCtrl);
                    mSecondPlayerCtrl.close(0);
                    mSecondPlayerCtrl = null;
                }

                resetValue();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike resetValueWithClosePlayer, this does not close the player and takes no lock; it only
     * drops references. mUrl, mNewSessionId and mPrepareStatus keep their values.
     */
    public void resetValue() {
        PlayerLogger.d(TAG, "reset flag.");

        unInitTimer();
        mListener = null;
        mSecondPlayerCtrl = null;
        mSecondPlayerId = 0;
        mIsReceiveVideoIsReady = false;
        mContext = null;
        mSecondPausePosition = 0;
        updateStatus(SwitchStatus.INVALID);
        mRunFlag = -1;
        mIsForce = false;
    }

    /**
     * The bounds check reads mStatus, which was just set to status, so out-of-range values are
     * logged as plain numbers.
     */
    public synchronized void updateStatus(int status) {
        mStatus = status;
        PlayerLogger.d(TAG, mStatus >= 0 && mStatus < STATUS_STR.length ?
                STATUS_STR[status] : "" + status);
    }

    public synchronized int getSwitchStatus() {
        return mStatus;
    }

    public synchronized boolean isUnStart() {
        return mStatus == SwitchStatus.INVALID;
    }

    /**
     * Plain holder returned by getSecondPlayer so the caller can take over the prepared player.
     */
    public static class SecondPlayerInfo {
        public int playerId;
        public PlayerControl control;
        public int position;
        public String url;
        public int prepareStatus;
        public String sessionId;

        public SecondPlayerInfo(int playerId, PlayerControl control,
                                int position, String url, int prepareStatus, String sessionId) {
            this.playerId = playerId;
            this.control = control;
            this.position = position;
            this.url = url;
            this.prepareStatus = prepareStatus;
            this.sessionId = sessionId;
        }
    }

    /**
     * Reads the fields without the lock, so after a reset the control may be null and the id 0,
     * while url and session id remain from the last switch.
     */
    public SecondPlayerInfo getSecondPlayer() {
        return new SecondPlayerInfo(mSecondPlayerId, mSecondPlayerCtrl,
                mSecondPausePosition, mUrl, mPrepareStatus, mNewSessionId);
    }

    /**
     * A non-empty sid gets a numbered suffix. An empty or null one falls back to an MD5 of the
     * current time plus a random int.
     */
    private String getResolutionNewSessionId(String sid) {
        String newSessionId;
        if (!TextUtils.isEmpty(sid)) {
            mSwitchCount++;
            newSessionId = sid + "__switch_" + mSwitchCount;
        } else {
            newSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) +
                    String.valueOf(new Random().nextInt()));
        }

        Logger.d(TAG, "new sid: " + newSessionId);
        return newSessionId;
    }

    /**
     * Does nothing new if a task already exists. unInitTimer must run first for a later switch to
     * get its own timeout.
     */
    private void initTimer(long timeout) {
        mRunFlag = 0;
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer. for open player.");
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    openPlayerTimeout();
                }
            };

            // 超过6秒则提前1秒, 否则为4秒
            long delay = 4000L;
            // For example, a timeout of 10000 gives a delay of 9000. Timeouts of 6000 and 3000
            // both give 4000, because only values above 6000 switch to the shorter rule.
            if (timeout > 6000L) {
                delay = timeout - 1000L;
            }

            Logger.i(TAG, "switch param delay: " + timeout + " real delay: " + delay);
            mTimer.schedule(mTimerTask, delay);
        }
    }

    /**
     * Both are nulled after cancelling. A cancelled java.util.Timer cannot schedule again, so
     * initTimer must create a new one.
     */
    private void unInitTimer() {
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }

            if (mTimer != null) {
                PlayerLogger.d(TAG, "unInitTimer. for open player");
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            PlayerLogger.d(TAG, "unInitTimer." + e.getMessage());
        }
    }

    /**
     * Runs on the Timer thread, and only reports if mRunFlag is still 0. In non-adaptive mode the
     * second player stays open and mRunFlag becomes 1, so a later ready message is ignored.
     */
    private void openPlayerTimeout() {
        PlayerLogger.d(TAG, "timer run. open player timeout! ");

        lock.lock();
        try {
            if (mRunFlag == 0) {
                mRunFlag = 1;
                PlayerLogger.d(TAG, "run");

                if (mIsResolutionAdapt) {
                    if (mListener != null) {
                        mListener.onError(-2,
                                "playerId: " + mSecondPlayerId + " open timeout!");
                    }

                    resetValueWithClosePlayer();
                } else {
                    if (mListener != null) {
                        mPrepareStatus = QHVCResolutionMgr.PrepareStatus.OPEN_LIVE_TIMEOUT;
                        PlayerLogger.e(TAG, "open live timeout. playerId: " + mSecondPlayerId +
                                " prepare status: " + mPrepareStatus + " url: " + mUrl);
                        mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mUrl);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
