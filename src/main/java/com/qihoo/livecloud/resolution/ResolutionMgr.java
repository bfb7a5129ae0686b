/*
 * Opens a second, muted player on a new stream url so that playback can move to another
 * resolution, then reports to an OnSwitchListener either that the player is ready or that opening
 * took too long. switchResolution builds a derived config, opens the stream, starts it and arms a
 * one-shot timer. The native callback's ready message and the timer race through mRunFlag, and
 * only the first to claim it calls the listener. Error messages, bad input and adaptive-mode
 * timeouts all end in resetValueWithClosePlayer, which closes the player and clears the shared
 * fields. mStatus follows the SwitchStatus steps from PREPARE to RELEASE and back to INVALID.
 */
package com.qihoo.livecloud.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.LiveCloudPlayer;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 切换分辨率时，先用新的 url 打开第二路播放器，打开成功或超时后回调上层。
 */
public class ResolutionMgr {

    private static final String TAG = "LiveCloudPlayer-ResolutionMgr";

    public static final int HANCLE_SWITCH_DELAY       = 1000 * 5;


    public static final int REAL_SWITCH_TIME_DIFF       = 1000 * 2;

    /**
     * Values of mRunFlag: INVALID means nobody has claimed the outcome yet, TIMER_RUN means the
     * timeout path (or a forced switch) owns it, OTHER means the ready message owns it.
     */
    private final static int RUN_FLAG_INVALID   = 0;
    private final static int RUN_FLAG_TIMER_RUN = 1;
    private final static int RUN_FLAG_OTHER = 2;

    private Context           mContext;

    private PlayerControl     mSecondPlayerCtrl;
    private LiveCloudConfig   mSecondPlayerConfig;

    private OnSwitchListener  mListener;
    private int               mSecondPlayerId;
    private String            mUrl;
    private int               mSeekTo;

    private int               mSecondPausePosition;
    /**
     * Set to NOT_OPEN, OPEN_LIVE_TIMEOUT or VIDEO_IS_READY just before the matching listener call,
     * and read back through getSecondPlayer.
     */
    private volatile int      mPrepareStatus;

    /**
     * Holds one of the SwitchStatus values and is written only through updateStatus.
     */
    private volatile int      mStatus           = 0;
    /**
     * Makes the ready message count once per switch; resetValue clears it for the next switch.
     */
    private volatile boolean  mIsReceiveVideoIsReady = false;
    /**
     * Not cleared by resetValue, so the sid suffix keeps counting across every switch made by this
     * instance.
     */
    private int               mSwitchCount      = 0;

    /**
     * True between a buffering-start report and the next stop report; mBufferingStartTick times
     * that span.
     */
    private boolean           mBufferingUpdate = false;
    private long              mBufferingStartTick = 0L;

    /**
     * Chooses what a timeout does: adaptive switches report an error and release, other switches
     * hand the half-open player to openLiveTimeout.
     */
    private volatile boolean mIsResolutionAdapt = false;

    /**
     * When set, switchResolution skips startLive and the timer and calls openLiveTimeout at once;
     * resetValue clears it after each switch.
     */
    private boolean mIsForce = false;

    public static interface PrepareStatus{
        public static final int NOT_OPEN                     = 0;
        public static final int OPEN_LIVE_TIMEOUT            = 1;
        public static final int VIDEO_IS_READY               = 2;
    }


    /**
     * Snapshot of the second player's fields, built fresh by getSecondPlayer.
     */
    public static class SecondPlayerInfo {
        public int              playerId;
        public PlayerControl    control;
        public LiveCloudConfig  config;
        public int              position;
        public String           url;
        public int              prepareStatus;

        public SecondPlayerInfo(int playerId, PlayerControl control, LiveCloudConfig config, int position, String url, int prepareStatus) {
            this.playerId = playerId;
            this.control = control;
            this.config = config;
            this.position = position;
            this.url = url;
            this.prepareStatus = prepareStatus;
        }
    }

    public static interface OnSwitchListener {

        public void openLiveTimeout(int playerId, PlayerControl control, LiveCloudConfig config, String url);

        public void onPlayerOpened(int playerId, PlayerControl control, LiveCloudConfig config, int seekTo, String url);

        public void onError(final int what, final String extra);

    }

    /**
     * Steps of one switch, in the order they are reached; each value is also an index into
     * STATUS_STR.
     */
    public static interface SwitchStatus {
        public static final int INVALID                       = 0;
        public static final int PREPARE                       = 1;
        public static final int PLAYER_CREATED                = 2;
        public static final int PLAYER_OPENING                = 3;
        public static final int PLAYER_OPENED                 = 4;
        public static final int WAITING_SWITCH                = 5;
        public static final int SWITCHING                     = 6;
        public static final int SWITCH_SUCCESS                = 7;
        public static final int SWITCH_FAILED                 = 8;
        public static final int RELEASE                       = 9;
    }

    /**
     * Indexed by status value for logging, so its order must match SwitchStatus.
     */
    private static final String[] STATUS_STR = {"switch-invalid", "switch-prepare", "switch-playerCreated", "switch-playerOpening", "switch-playerOpened", "switch-waitingSwitch", "switch-switching", "switch-switchSuccess", "switch-switchFailed", "switch-release",};


    public synchronized void setForceSwitch(boolean isForce) {
        mIsForce = isForce;
        PlayerLogger.d(TAG, "set switch force: " + isForce);
    }

    public synchronized boolean isForceSwitch() {
        PlayerLogger.d(TAG, "get switch force: " + mIsForce);
        return mIsForce;
    }

    /**
     * Receives native messages for the second player only; it is attached in switchResolution once
     * openHls returns a non-zero handle.
     */
    private PlayerCallback secondPlayerCallback = new PlayerCallback() {

        @Override
        public void onPlayerMsg(int handle, int what, long msg1, long msg2, int sid) {
            PlayerLogger.v(TAG, "[handle]: " + handle + " command="+ what + " para1=" + msg1 + " para2=" + msg2 + " user=" + sid);

            switch (what) {
                // JPLAYER_MSG_VIDEO_IS_READY
                case -999:
                    PlayerLogger.v(TAG, "[handle]: " + handle + " JPLAYER_MSG_VIDEO_IS_READY. para1: " + msg1);
                    // A repeated ready message is ignored once the first has been seen.
                    if(!mIsReceiveVideoIsReady){
                        mIsReceiveVideoIsReady = true;

                        // Checked again under the lock so that only one of this path and
                        // openPlayerTimeout can move mRunFlag out of INVALID; whichever sees
                        // INVALID first wins.
                        if(mRunFlag == RUN_FLAG_INVALID) {

                            lock.lock();
                            try{
                                if(mRunFlag == RUN_FLAG_INVALID) {
                                    mRunFlag = RUN_FLAG_OTHER;
                                }
                            } finally{
                                lock.unlock();
                            }

                        }

                        //run
                        if(RUN_FLAG_OTHER == mRunFlag){
                            // The ready path owns the outcome, so the pending timeout task is
                            // cancelled.
                            unInitTimer();
                            PlayerLogger.v(TAG, "JPLAYER_MSG_VIDEO_IS_READY run");
                            // msg1 of the ready message is kept as the position handed to
                            // onPlayerOpened and returned by getSecondPlayer.
                            mSecondPausePosition = (int)msg1;
                            // Read into a local because resetValueWithClosePlayer can set the
                            // field to null from another thread.
                            PlayerControl ctrl = mSecondPlayerCtrl;
                            if (ctrl == null) {
                                break;
                            }
                            // Keeps the second player silent and paused until the listener decides
                            // to switch to it.
                            ctrl.setMute(true);
                            ctrl.pause(-1);
                            updateStatus(SwitchStatus.PLAYER_OPENED);
                            if (mListener != null) {
                                mPrepareStatus = PrepareStatus.VIDEO_IS_READY;
                                PlayerLogger.e(TAG, "second player opened. playerId: " + mSecondPlayerId + " prepare status: " + mPrepareStatus + " url: " + mUrl);
                                mListener.onPlayerOpened(mSecondPlayerId, ctrl, mSecondPlayerConfig, mSecondPausePosition, mUrl);
                            }
                        } else {
                            //not run.

                            PlayerLogger.v(TAG, "JPLAYER_MSG_VIDEO_IS_READY not run");
                        }
                    }
                    break;

                // error and stop messages
                case -1001:
                // Any of these messages reports error -2 with the raw values and then releases the
                // second player.
                case -1000:
                case -989:
                case -987:
                case -975:
                case -931:
                case -930:
                case -800:
                    PlayerLogger.d(TAG, "[handle]: " + handle + " command: " + what + " para1: " + msg1 + " para2: " + msg2 + " user: " + sid);
                    if (null != mListener) {
                        mListener.onError(-2,"handle: " + handle + " command: " + what + " para1: " + msg1 + " para2: " + msg2 + " user: " + sid);
                    }
                    resetValueWithClosePlayer();

                    break;
                // JPLAYER_MSG_AUDIO_IS_READY
                case -992:
                    PlayerLogger.v(TAG, "[handle]: " + handle + " " + "JPLAYER_MSG_AUDIO_IS_READY.");

                    // Repeats the mute on audio readiness so the second player cannot be heard
                    // before the switch.
                    if(null != mSecondPlayerCtrl){
                        mSecondPlayerCtrl.setMute(true);
                    }
                    break;
                // buffering update
                case -996:
                    replayStatusUpdate(handle, what, msg1, msg2, sid);
                    break;

                default:
                    break;
            }

        }

        // sid is the buffering flag here: 1 means buffering and 0 means stopped. A 1 while already
        // buffering logs progress; a 0 while buffering logs how long it took; a 1 otherwise starts
        // timing.
        private void replayStatusUpdate(int playerId, int what, long msg1, long msg2, int sid){
            if (sid == 1 && mBufferingUpdate) {
                long total = msg2;// 总容量
                long current = msg1;// 当前数量
                int percent = 0;
                // A zero or negative total or current gives 0 percent; for example current 512 of
                // total 2048 gives 512*100/2048 = 25. Values above 100 are logged as 100.
                if (total > 0 && current > 0) {
                    percent = (int) (current * 100 / total);// 预缓冲进度百分比
                }
                // 正在缓冲中
                PlayerLogger.d(TAG, "[second player] buffering progress: " + (percent <= 100 ? percent : 100));
            } else if (sid == 0 && mBufferingUpdate) {
                // Ends the span; useTick is wall-clock milliseconds since the start report.
                mBufferingUpdate = false;
                long useTick = System.currentTimeMillis() - mBufferingStartTick;
                PlayerLogger.d(TAG, "[handle]: " + playerId + " onBufferingUpdate Buffer.STOP use tick: " + useTick);
                //停止缓冲
            } else if (sid == 1) {
                //开始缓冲
                mBufferingUpdate = true;
                PlayerLogger.d(TAG, "[handle]: " + playerId + " onBufferingUpdate Buffer.START");
                // A 0 while not buffering changes nothing.
                mBufferingStartTick = System.currentTimeMillis();
            }
        }


        @Override
        public void onMessage(int handle, int what, int type, int type2, int channel,long nPerPoch, long nParam) {

        }

        @Override
        public void onUserDefineData(int handle, byte[] p0, int p1) {

        }

        @Override
        public void onUpdateStatus(int handle, int p0, int p1, int p2, int p3, int w, int h, int p6, int p7, int p8) {

        }

        @Override
        public void onUpdateGPPlayState(int handle, long nStreamHand, long nStatus, long lParam) {

        }
    };
    /**
     * Created by initTimer and cancelled and cleared by unInitTimer, so each switch arms its own
     * timer.
     */
    private Timer     mTimer     = null;
    private TimerTask mTimerTask = null;

    /**
     * Guards only the INVALID-to-claimed change of mRunFlag.
     */
    private Lock lock = new ReentrantLock();
    private volatile int mRunFlag = RUN_FLAG_INVALID;

    /**
     * Runs one switch: records its inputs, builds a config for the second player, opens url at
     * seekTo and then either reports at once (forced) or starts playback and waits for the ready
     * message or the timer. Each failure reports -2 to the listener and releases the second
     * player.
     */
    public void switchResolution(Context ctx, LiveCloudPlayer player, LiveCloudConfig config, String idStr, PlayerSettings settings, int secondPlayerId, String url, int seekTo, OnSwitchListener listener, boolean isResolutionAdapt, long totalTime) {
        if (Logger.LOG_ENABLE) {
            Logger.i(TAG, "switch resolution. switch position: " + seekTo + " newUrl: " + url + " " + Thread.currentThread().getName());
        }


        // Set before validation so resetValueWithClosePlayer, which returns early on INVALID,
        // still runs on the bad-input path.
        updateStatus(SwitchStatus.PREPARE);

        if ((null == ctx) || (null == config) || TextUtils.isEmpty(url)) {
            PlayerLogger.e(TAG, "switch resolution input param invalid!");
            resetValueWithClosePlayer();

            if (listener != null) {
                listener.onError(-2, "input param invalid");
            }
            return;
        }

        mContext = ctx;
        mUrl = url;
        mSeekTo = seekTo;
        mListener = listener;
        mIsResolutionAdapt = isResolutionAdapt;


        //创建 播放资源
        mSecondPlayerCtrl = new PlayerControl();

        PlayerLogger.d(TAG, "switch resolution. create player: " + mSecondPlayerCtrl);

        // The second player gets its own sid, sn and signature built from the current config.
        mSecondPlayerConfig = getConfig(config, idStr, secondPlayerId, url);

        mSecondPlayerCtrl.setUid(mSecondPlayerConfig.getUid());
        mSecondPlayerCtrl.setCid(mSecondPlayerConfig.getCid());
        mSecondPlayerCtrl.setSN(mSecondPlayerConfig.getSn());
        mSecondPlayerCtrl.setSid(mSecondPlayerConfig.getSid());
        // Any exception from the stats call, openHls or later setup reports -2 and releases the
        // player.
        try {
            // Session start.
            Map<String, String> map = new HashMap<String, String>();
            map.put("module", "player");
            map.put("sdk_ver", LiveCloudPlayer.getVersion());
            map.put("so_ver", LiveCloudPlayer.getNativeVersion());
            Stats.sessionStart(mSecondPlayerConfig.getSid(), mSecondPlayerConfig.getUid(), mSecondPlayerConfig.getCid(),
                    mSecondPlayerConfig.getNet(), mSecondPlayerConfig.getSn(), map);

            // open hls url
            int ret = mSecondPlayerCtrl.openHls(url, 1, mSeekTo, true, 0);
            // A zero return means the stream did not open; any other value is used as the second
            // player's id.
            if (ret != 0) {
                PlayerLogger.d(TAG, "open hls handle=" + ret + " seekto=" + mSeekTo);

                updateStatus(SwitchStatus.PLAYER_CREATED);

                //bind player
                player.setPlayerControlConfig(mSecondPlayerCtrl, mSecondPlayerConfig, ret);
                // The id must be stored before the callback is attached because the ready and
                // error paths report it.
                mSecondPlayerId = ret;
                mSecondPlayerCtrl.playerSetting(settings);
                mSecondPlayerCtrl.setCallback(secondPlayerCallback);

                PlayerLogger.d(TAG, "second player startLive.");

                // A forced switch claims mRunFlag as TIMER_RUN, so a later ready message finds the
                // flag taken and does not call onPlayerOpened.
                if(mIsForce){
                    mRunFlag = RUN_FLAG_TIMER_RUN;
                    updateStatus(SwitchStatus.PLAYER_OPENING);
                    if (mListener != null) {
                        mPrepareStatus = PrepareStatus.NOT_OPEN;
                        PlayerLogger.e(TAG, "force switch. playerId: " + ret + " prepare status: " + mPrepareStatus + " url: " + mUrl);
                        mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mSecondPlayerConfig, mUrl);
                    }

                } else {
                    mSecondPlayerCtrl.startLive();
                    updateStatus(SwitchStatus.PLAYER_OPENING);
                    // totalTime sets the timeout delay; see initTimer.
                    initTimer(totalTime);
                }

            } else {
                PlayerLogger.e(TAG, "openHls failed.");

                if (listener != null) {
                    listener.onError(-2, "openHls failed.");
                }

                resetValueWithClosePlayer();
            }

        } catch (Exception e) {
            PlayerLogger.e(TAG, "exception: " + e.getMessage());
            if (listener != null) {
                // e is never null inside this catch, so the message is passed as is.
                listener.onError(-2, e == null ? "" : e.getMessage());
            }
            resetValueWithClosePlayer();
        }

    }


    /**
     * Closes the second player and clears the shared state. It returns early while INVALID or
     * RELEASE, so repeat and concurrent calls after the first do nothing.
     */
    public void resetValueWithClosePlayer() {
        if (mStatus == SwitchStatus.INVALID || mStatus == SwitchStatus.RELEASE) {
            return ;
        }
        PlayerLogger.d(TAG, "reset value with close player.");

        // RELEASE is set first so a call coming in while the close is running takes the early
        // return.
        updateStatus(SwitchStatus.RELEASE);

        PlayerControl ctrl;
        // Takes the control and nulls the field under the monitor so close is called on it once.
        synchronized (this) {
            ctrl = mSecondPlayerCtrl;
            mSecondPlayerCtrl = null;
        }
        if (ctrl != null) {
            PlayerLogger.d(TAG, "release resource. player close: " + ctrl);
            ctrl.close(0);
        }

        // Ends with status INVALID, so isUnStart is true and a new switch can begin.
        resetValue();
    }

    /**
     * Cancels the timer and clears the per-switch fields. mUrl, mSeekTo and mPrepareStatus are
     * left as they were, so getSecondPlayer still reports the last url and prepare status.
     */
    public void resetValue(){
        PlayerLogger.d(TAG, "reset flag.");

        unInitTimer();

        mListener = null;
        mSecondPlayerCtrl = null;
        mSecondPlayerConfig = null;
        mSecondPlayerId = 0;
        mIsReceiveVideoIsReady = false;
        mContext = null;
        mSecondPausePosition = 0;
        updateStatus(SwitchStatus.INVALID);
        mRunFlag = RUN_FLAG_INVALID;
        mIsForce = false;
    }

    public synchronized void updateStatus(int status) {
        mStatus = status;
        // The index check keeps an out-of-range status from throwing; such a status is logged as
        // its number.
        PlayerLogger.d(TAG, mStatus >= 0 && mStatus < STATUS_STR.length ? STATUS_STR[status] : ""+status);
    }

    public synchronized int getSwitchStatus() {
        return mStatus;
    }

    /**
     * True only while no switch is in progress.
     */
    public synchronized boolean isUnStart(){
        return mStatus == SwitchStatus.INVALID;
    }

    /**
     * Reads the fields without locking, so during a switch the values may come from different
     * moments.
     */
    public SecondPlayerInfo getSecondPlayer() {
        return new SecondPlayerInfo(mSecondPlayerId, mSecondPlayerCtrl, mSecondPlayerConfig, mSecondPausePosition, mUrl, mPrepareStatus);
    }

    /**
     * Copies cid, uid, ver, bid, mid and net from the current config, sets sn to the new url, and
     * signs channel and sn with a key chosen by cid. ts is in seconds.
     */
    private LiveCloudConfig getConfig(LiveCloudConfig mConfig, String idStr, int handle, String url) {
        PlayerLogger.d(TAG, "getSecondPlayerConfig");
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid(mConfig.getCid());
        config.setUid(mConfig.getUid());
        config.setVer(mConfig.getVer());
        config.setBid(mConfig.getBid());
        String sid = null;
        // With a source sid, the new sid is idStr plus a counter, for example idStr "abc" on the
        // third switch gives "abc__switch_3"; without one it is an MD5 of the current time and a
        // random int.
        if (mConfig.getSid() != null) {
            mSwitchCount++;// sid加1， 好标示url差异的次数
            sid = idStr+"__switch_" + mSwitchCount;

        } else {
            sid = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        }
        config.setSid(sid);
        config.setMid(mConfig.getMid());
        config.setNet(mConfig.getNet());
        // sn为url
        config.setSn(url);
        String cid = mConfig.getCid();
        long ts = System.currentTimeMillis() / 1000l;
        config.setSign(MD5.encryptMD5(cid != null && cid.equals("live_yingshi") ? "channel__" + config.getCid() + "sn__" + config.getSn() + "key_" + "YOUR_YINGSHI_SIGN_KEY" : "channel__" + config.getCid() + "sn__" + config.getSn() + "key_" + "YOUR_SIGN_KEY"));
        config.setTs(String.valueOf(ts));
        return config;
    }

    /**
     * Arms one timeout task for openPlayerTimeout; if a task is already pending, no new one is
     * scheduled.
     */
    private void initTimer(long totalTime) {
        // Reopens the race so the ready message or this timer can claim the outcome.
        mRunFlag = RUN_FLAG_INVALID;
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer. for open player");
            mTimer = new Timer();
        }

        if(mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    openPlayerTimeout();
                }
            };

            long delayReal = 0L;
            //传入的延时小于7秒时，提前1秒触发（不小于0），否则固定6秒后触发
            if(totalTime > 0 && totalTime - 6000L < 1000) {
                // Examples: totalTime 3000 gives 2000 ms; 500 gives 0 ms; 7000 or more, 0 or a
                // negative value gives the fixed 6000 ms.
                long diff = totalTime - 1000;
                delayReal = diff >= 0 ? diff : 0;
            } else {
                delayReal = 6000L;
            }

            Logger.i(TAG, "switch param delay: " + totalTime + " real delay: " + delayReal);

            // Runs once on the Timer's own thread, not on the thread that called switchResolution.
            mTimer.schedule(mTimerTask, delayReal);
        }
    }

    // 删除定时器
    private void unInitTimer() {
        // Cancelling both the task and the Timer ends the Timer thread; errors here are only
        // logged.
        try{
            if(mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                PlayerLogger.d(TAG, "unInitTimer. for open player");
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            PlayerLogger.e(TAG, e.getMessage());
        }
    }

    //延时后才执行, 如果已经监听到了可播放消息则不需要再考虑做其他切换处理,无需再做所有的处理.
    //延时到这叫做超时
    private void openPlayerTimeout() {
        // Called on the Timer thread when no ready message came in time.
        PlayerLogger.d(TAG, "timer run. open player timeout! ");

        // Same double-checked claim as the ready path; if the ready message has already set
        // RUN_FLAG_OTHER, this call does nothing.
        if(mRunFlag == RUN_FLAG_INVALID) {

            lock.lock();
            try{
                if(mRunFlag == RUN_FLAG_INVALID) {
                    mRunFlag = RUN_FLAG_TIMER_RUN;
                }
            } finally{
                lock.unlock();
            }
        }


        //run
        if(RUN_FLAG_TIMER_RUN == mRunFlag){
            PlayerLogger.d(TAG, "run");

            //自适应切换超时直接报错并释放资源，非自适应的需要继续回调，让用户进一步处理
            if(mIsResolutionAdapt) {
                // In adaptive mode the late player is not handed on; the listener gets error -2
                // and the player is closed.
                if(mListener != null) {
                    mListener.onError(-2, "playerId: " + mSecondPlayerId +  " open timeout!");
                }
                resetValueWithClosePlayer();
            }
            else {
                if (mListener != null) {
                    // In non-adaptive mode the player is left open and passed to openLiveTimeout
                    // with status OPEN_LIVE_TIMEOUT, so the listener decides what to do with it.
                    mPrepareStatus = PrepareStatus.OPEN_LIVE_TIMEOUT;
                    PlayerLogger.e(TAG, "open live timeout. playerId: " + mSecondPlayerId + " prepare status: " + mPrepareStatus + " url: " + mUrl);
                    mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mSecondPlayerConfig, mUrl);
                }
            }
        } else{
            PlayerLogger.d(TAG, "not run");
            //已经运行了
        }

    }

}
