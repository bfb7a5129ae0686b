/*
 * STAND-IN for the native player (libjplayer/viewer/dvrender/transcore) of the video-cloud SDK, whose
 * Java face is this class. It decodes nothing: it opens a URL (an http(s) URL must answer, a file must
 * exist), hands out a handle, keeps a play clock (position/duration, pause, seek, rate) and sends
 * the messages QHVCPlayer expects on a worker thread: -995 video size, -992 audio ready, -999 video
 * ready, -950/-949 buffering around a seek, -974 completion, -975 connect failure, -500 recording done.
 * Duration and size of every opened stream are DEFAULT_DURATION_MS and DEFAULT_WIDTH x DEFAULT_HEIGHT.
 */
package com.qihoo.livecloud.play;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.videocloud.model.MediaInformation;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerControl {

    public static int DEFAULT_DURATION_MS = 30000;
    public static int DEFAULT_WIDTH = 640;
    public static int DEFAULT_HEIGHT = 360;

    private static final AtomicInteger sNextHandle = new AtomicInteger(1);
    private static Context sAppContext;

    private PlayerCallback mCallback;
    private String mUrl;
    private int mHandle;
    private int mDuration;
    private int mStartPos;
    private long mStartTick;
    private boolean mPaused;
    private boolean mRunning;
    private boolean mCompleted;
    private float mRate = 1.0f;
    private float mVolume = 1.0f;
    private boolean mMute;
    private String mRecordPath;
    private Thread mClock;

    public static String getNativeVersion() {
        return "2.0.3.0";
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public void setCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    public int openHls(String url, int type, int seekTo, boolean vod, int accurate) {
        return open(url, seekTo);
    }

    public int openVideoUrl(String url) {
        return open(url, 0);
    }

    public int openLivePlayer(int a, int b, int isHevc) {
        return open(mUrl, 0);
    }

    private synchronized int open(String url, int seekTo) {
        if (url == null || url.length() == 0) {
            return 0;
        }
        mUrl = url;
        mHandle = sNextHandle.getAndIncrement();
        mDuration = DEFAULT_DURATION_MS;
        mStartPos = Math.max(0, Math.min(seekTo, mDuration));
        mPaused = false;
        mCompleted = false;
        return mHandle;
    }

    /** Connects to the source on a worker thread, then reports size, audio and video ready and runs the clock. */
    public int startLive() {
        final int handle;
        final String url;
        synchronized (this) {
            handle = mHandle;
            url = mUrl;
            mRunning = true;
        }
        mClock = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!reachable(url)) {
                    send(handle, -975, 0, 0);
                    return;
                }
                synchronized (PlayerControl.this) {
                    mStartTick = System.currentTimeMillis();
                }
                send(handle, -995, DEFAULT_WIDTH, DEFAULT_HEIGHT);
                send(handle, -992, 0, 0);
                send(handle, -999, 0, 0);
                while (true) {
                    synchronized (PlayerControl.this) {
                        if (!mRunning || handle != mHandle) return;
                        if (!mCompleted && currentPosition() >= mDuration) {
                            mCompleted = true;
                            mStartPos = mDuration;
                            mStartTick = System.currentTimeMillis();
                        } else {
                            try {
                                PlayerControl.this.wait(50);
                            } catch (InterruptedException e) {
                                return;
                            }
                            continue;
                        }
                    }
                    send(handle, -974, 0, 0);
                }
            }
        }, "PlayerControlStandIn");
        mClock.setDaemon(true);
        mClock.start();
        return 0;
    }

    private static boolean reachable(String url) {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                int code = conn.getResponseCode();
                conn.disconnect();
                return code < 400;
            }
            String path = url.startsWith("file://") ? url.substring(7) : url;
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    private void send(int handle, int command, long info, long para) {
        PlayerCallback callback = mCallback;
        if (callback != null) {
            callback.onPlayerMsg(handle, command, info, para, 0);
        }
    }

    private int currentPosition() {
        if (mPaused || mCompleted || mStartTick == 0) {
            return mStartPos;
        }
        int pos = mStartPos + (int) ((System.currentTimeMillis() - mStartTick) * mRate);
        return Math.min(pos, mDuration);
    }

    /** High 32 bits: position, low 32 bits: duration, both in ms. */
    public synchronized long getPosition() {
        if (mHandle == 0) return 0;
        return ((long) currentPosition() << 32) | (mDuration & 0xffffffffL);
    }

    /** pause(-1) pauses, pause(0) resumes. */
    public synchronized void pause(int flag) {
        mStartPos = currentPosition();
        mStartTick = mStartTick == 0 ? 0 : System.currentTimeMillis();
        mPaused = flag != 0;
        notifyAll();
    }

    public int seekTo(int msec, boolean accurate) {
        final int handle;
        synchronized (this) {
            mStartPos = Math.max(0, Math.min(msec, mDuration));
            mStartTick = mStartTick == 0 ? 0 : System.currentTimeMillis();
            mCompleted = false;
            handle = mHandle;
            notifyAll();
        }
        send(handle, -950, 0, 0);
        send(handle, -949, 0, 0);
        return 0;
    }

    public synchronized void setPlayBackRate(float rate) {
        mStartPos = currentPosition();
        mStartTick = mStartTick == 0 ? 0 : System.currentTimeMillis();
        mRate = rate;
    }

    public synchronized int close(int wait) {
        mRunning = false;
        mHandle = 0;
        notifyAll();
        return 0;
    }

    public int getCacheDuration() {
        return mHandle == 0 ? 0 : mDuration - currentPositionLocked();
    }

    private synchronized int currentPositionLocked() {
        return currentPosition();
    }

    public int stopCache(long[] pos, int flag) {
        if (pos != null && pos.length > 0) pos[0] = currentPositionLocked();
        return 0;
    }

    public int resumeCache() {
        return 0;
    }

    public int getMediaInformation(int handle, MediaInformation info) {
        info.setVideoWidth(DEFAULT_WIDTH);
        info.setVideoHeight(DEFAULT_HEIGHT);
        info.setVideoFps(25);
        info.setVideoDecodeName("h264");
        info.setAudioDecodeName("aac");
        info.setAudioChannel(2);
        info.setAudioSampleRate(44100);
        info.setBitrate(800);
        return 0;
    }

    public int getAudioInfo(int handle, AudioInfo info) {
        info.setChannel(2);
        info.setBitsPerSample(16);
        info.setSampleRate(44100);
        return 0;
    }

    /** Writes a black frame of the stream's size as PNG. */
    public boolean snapshot(String path) {
        if (mHandle == 0 || path == null) return false;
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888);
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public int initRecorder(String path, String fmt, RecordConfig config) {
        mRecordPath = path;
        return path == null ? -1 : 0;
    }

    public int startRecorder() {
        return mRecordPath == null ? -1 : 0;
    }

    /** Ends the recording: the (empty) output file is written and -500 is sent. */
    public int stopRecorder() {
        String path = mRecordPath;
        mRecordPath = null;
        if (path == null) return -1;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        } catch (Exception e) {
            return -1;
        }
        send(mHandle, -500, 0, 0);
        return 0;
    }

    public int startRecordAAC(ByteBuffer buffer, int size, long timestamp) {
        return 0;
    }

    public int stopRecordAAC() {
        return 0;
    }

    public void playSound() {
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mMute ? 0 : mVolume;
    }

    public int getAudioVolumeHeight() {
        return 0;
    }

    public int getUseHwDecoder() {
        return 0;
    }

    public void setUseHwDecoderPriority(int flags, String packageName) {
    }

    public int getUseQy265dec(int handle) {
        return 0;
    }

    public void setUseQy265dec(int handle, int flag) {
    }

    public void playerSetting(PlayerSettings settings) {
    }

    public void addToGroup(int group) {
    }

    public void setInBackground(boolean on) {
    }

    public void setPlayMode(int mode) {
    }

    public void setPlayerId(int handle) {
    }

    public void setPreviewDuration(int handle, int millis) {
    }

    public void setStreamType(int type) {
    }

    public void setSN(String sn) {
    }

    public void setSid(String sid) {
    }

    public void setCid(String cid) {
    }

    public void setUid(String uid) {
    }
}
