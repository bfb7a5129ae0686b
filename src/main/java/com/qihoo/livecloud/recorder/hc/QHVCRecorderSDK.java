/*
 * Records video to a file by driving an HCTextureMovieEncoder from one shared instance.
 * startRecord checks that the previous encoder was released and that a config was given, prepares
 * the output directory and file, and builds a new encoder wired to the stored listeners. It then
 * starts the encoder with the calling thread's EGL context and schedules a repeating task that
 * signals a frame on every interval. stopRecording cancels that task, stops the encoder and calls
 * release, which shuts the executor down. The encodeReleaseSuccess flag links these steps: it is
 * cleared when a recording starts and set again by the encoder's release callback or by release,
 * and only while it is set can a new recording start.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHVCRecorderSDK {
    /**
     * Volatile is required by the double-checked locking in getInstance, so a thread that sees a
     * non-null value also sees a fully constructed object.
     */
    private static volatile QHVCRecorderSDK mInstance;

    private ScheduledExecutorService mExecutorService = null;
    private HCTextureMovieEncoder mTextureMovieEncoder;

    /**
     * Starts true so the first startRecord passes its check; it is false from a successful start
     * until the encoder reports release or release() runs.
     */
    private AtomicBoolean encodeReleaseSuccess = new AtomicBoolean(true);
    private ScheduledFuture mScheduledFuture;
    private RecordResultCallBack mRecordResultCallback;

    /**
     * Held for the whole of stopRecording and handed out by getSurfaceTextureLock, so outside code
     * can keep its surface work from overlapping a stop.
     */
    private Object surfaceTextureLock = new Object();

    private SurfaceTextureListener mSurfaceTextureListener;

    /**
     * Set from the config on each start and used as the divisor for the tick period in
     * handleFrameAvailable.
     */
    private int fps;

    public interface RecordResultCallBack {
        /**
         * errorCode: ErrorCode
         *
         * @param errorCode
         */
        void onRecordFailed(int errorCode);

        /**
         * onRecordSuccess
         */
        void onRecordSuccess();
    }

    /**
     * Error codes passed to {@link RecordResultCallBack#onRecordFailed(int)}.
     */
    public class ErrorCode {
        /**
         * Err_Recording : 是否正在录制中
         */
        public static final int Err_Recording = 1;

        /**
         * Err_Encoder_Create_Failed : 录制失败 创建Encoder失败
         */
        public static final int Err_Encoder_Create_Failed = 2;

        /**
         * Err_Invalid_Param
         */
        public static final int Err_Invalid_Param = 3;

        /**
         * Err_Encode_Not_Release_Success : 上一次录像还没释放成功，无法启动新的采集录像
         */
        public static final int Err_Encode_Not_Release_Success = 4;

        /**
         * Err_Unkown
         */
        public static final int Err_Unkown = -1;
    }

    private static String TAG = "QHVCRecorderSDK";

    /**
     * Attached to every new encoder; when the encoder reports that its release has finished, this
     * flips the flag back so the next startRecord is accepted.
     */
    EncoderReleaseFinishCallBack mEncoderReleaseFinishCallBack = new EncoderReleaseFinishCallBack() {
        @Override
        public void finishSuccess() {
            encodeReleaseSuccess.set(true);
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:mEncoderReleaseFinishCallBack----------encodeReleaseSuccess:" + encodeReleaseSuccess.get());
        }
    };

    private QHVCRecorderSDK() {
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the second check
     * inside the lock stops two racing threads from both constructing it.
     */
    public static QHVCRecorderSDK getInstance() {
        if (mInstance == null) {
            synchronized (QHVCRecorderSDK.class) {
                if (mInstance == null) {
                    PlayerLogger.d(TAG, "LiveCloud-----QHVCRecorderSDK:getInstance()----------");
                    mInstance = new QHVCRecorderSDK();
                }
            }
        }
        return mInstance;
    }

    /**
     * Read only when startRecord builds a new encoder, so it must be set before starting to reach
     * that recording.
     */
    public void setSurfaceTextureListener(SurfaceTextureListener mSurfaceTextureListener) {
        this.mSurfaceTextureListener = mSurfaceTextureListener;
    }

    /**
     * Besides being handed to each new encoder, this callback receives the early failures that
     * startRecord reports itself.
     */
    public void setRecordResultCallback(RecordResultCallBack mRecordResultCallback) {
        this.mRecordResultCallback = mRecordResultCallback;
    }

    /**
     * startRecord
     *
     * @param context   context
     * @param dirPath   dirPath
     * @param filename  filename
     * @param width     width
     * @param height    height
     * @param videoRate videoRate
     * @param fps       fps
     * @param frameInt  frameInt
     */
    @Deprecated
    public void startRecord(Context context, String dirPath, String filename, int width, int height, int videoRate, int fps, int frameInt) {
        // Packs the loose arguments into a VideoRecordConfig and delegates, so both overloads
        // follow the same checks and start sequence.
        VideoRecordConfig videoRecordConfig = new VideoRecordConfig();
        videoRecordConfig.setWidth(width);
        videoRecordConfig.setHeight(height);
        videoRecordConfig.setVideoBitrate(videoRate);
        videoRecordConfig.setVideoFps(fps);
        videoRecordConfig.setiFrameInterval(frameInt);
        startRecord(context, dirPath, filename, videoRecordConfig);
    }

    /**
     * startRecord
     *
     * @param context      context
     * @param dirPath      dirPath
     * @param filename     filename
     * @param videoRateCfg videoRateCfg
     */
    @SuppressLint("NewApi")
    public void startRecord(Context context, String dirPath, String filename, VideoRecordConfig videoRateCfg) {
        PlayerLogger.d(TAG, "LiveCloud-----QHVCRecorderSDK:startRecord():encodeReleaseSuccess.get()----------" + encodeReleaseSuccess.get());
        // The release check comes before the null-config check; each failure goes to the callback
        // if one is set and returns before any file, encoder or executor is touched.
        if (!encodeReleaseSuccess.get()) {
            if (null != mRecordResultCallback) {
                mRecordResultCallback.onRecordFailed(ErrorCode.Err_Encode_Not_Release_Success);
            }
            return;
        }

        if (null == videoRateCfg) {
            if (null != mRecordResultCallback) {
                mRecordResultCallback.onRecordFailed(ErrorCode.Err_Invalid_Param);
            }
            return;
        }

        // The output path is plain concatenation: dirPath "/sdcard/rec/" with filename "a.mp4"
        // gives "/sdcard/rec/a.mp4", while a dirPath without a trailing separator joins the name
        // onto the folder name. Any existing file at that path is deleted first.
        createDir(dirPath);
        checkFileExist(dirPath + filename);
        // A fresh encoder is built on every accepted start, and the field's previous reference is
        // replaced.
        mTextureMovieEncoder = new HCTextureMovieEncoder();
        mTextureMovieEncoder.setreleaseSuccessListener(mEncoderReleaseFinishCallBack);
        mTextureMovieEncoder.setSurfaceTextureListener(mSurfaceTextureListener);
        mTextureMovieEncoder.setRecordResultCallBack(mRecordResultCallback);

        // Recreated lazily because release() shuts the executor down and sets this field to null.
        if (null == mExecutorService) {
            mExecutorService = Executors.newScheduledThreadPool(1);
        }

        if (!mTextureMovieEncoder.isRecording()) {
            PlayerLogger.d(TAG, "LiveCloud-----QHVCRecorderSDK:startRecord()----------" + "saveDirPath:" + dirPath + "---fileName:" + filename);
            fps = videoRateCfg.getVideoFps();
            mTextureMovieEncoder.start(context);
            // EGL14.eglGetCurrentContext returns the context current on the calling thread, or
            // EGL_NO_CONTEXT if there is none, so which thread calls startRecord decides the
            // context passed to the encoder.
            mTextureMovieEncoder.startRecording(new HCTextureMovieEncoder.EncoderConfig(dirPath + filename, videoRateCfg.getWidth(),
                    videoRateCfg.getHeight(), videoRateCfg.getVideoBitrate(), videoRateCfg.getVideoFps(),
                    videoRateCfg.getiFrameInterval(), EGL14.eglGetCurrentContext()));
            handleFrameAvailable();
            // Cleared only after the encoder and ticker have started, which blocks further starts
            // until a release.
            encodeReleaseSuccess.set(false);
        }
    }

    /**
     * A method to delete old files
     */
    private void checkFileExist(String path) {
        File oldFile = new File(path);
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    private void handleFrameAvailable() {
        // The first tick comes after 100 ms, then one every 1000 / fps ms by integer division: fps
        // 30 gives 33 ms and fps 25 gives 40 ms.
        mScheduledFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PlayerLogger.v(TAG, "LiveCloud-----QHVCRecorderSDK:handleFrameAvailable():ScheduledFuture.run()----------");
                frameAvailable();
            }
        }, 100, 1000 / fps, TimeUnit.MILLISECONDS);
    }

    private void frameAvailable() {
        // Ticks that arrive while the encoder is not recording, such as before it begins or after
        // a stop, do nothing.
        if (!isRecording()) {
            return;
        }

        PlayerLogger.v(TAG, "LiveCloud-----QHVCRecorderSDK:frameAvailable()----------");
        if (null != mTextureMovieEncoder) {
            mTextureMovieEncoder.frameAvailable();
        }
    }

    /**
     * stopRecording
     */
    public void stopRecording() {
        synchronized (surfaceTextureLock) {
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:stopRecording()----------");

            if (null != mScheduledFuture) {
                // The ticker is cancelled before the encoder is stopped, so no new frameAvailable
                // call starts against an encoder that is stopping; cancel(true) also interrupts a
                // tick that is already running.
                mScheduledFuture.cancel(true);
                mScheduledFuture = null;
            }

            if (null != mTextureMovieEncoder) {
                mTextureMovieEncoder.stopRecording();
            }
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:stopRecording----------" + "encodeReleaseSuccess:" + "-------" + "");
            release();
        }
    }

    private void createDir(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * isRecording
     *
     * @return boolean
     */
    public boolean isRecording() {
        // Delegates to the current encoder and is false before the first startRecord.
        if (null != mTextureMovieEncoder) {
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:isRecording()----------" + mTextureMovieEncoder.isRecording());
            PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:mEncoderReleaseFinishCallBack----------" + "isRecording()");
            return mTextureMovieEncoder.isRecording();
        } else {
            return false;
        }
    }


    /**
     * writeAudioData
     *
     * @param buffer      buffer
     * @param size        size
     * @param timestamp   timestamp
     * @param sampleRate  sampleRate
     * @param channels    channels
     * @param bytesPerSec bytesPerSec
     */
    public void writeAudioData(ByteBuffer buffer, int size, long timestamp, int sampleRate
            , int channels, int bytesPerSec) {
        // Audio is forwarded only while an encoder exists; before the first start it is dropped.
        if (null != mTextureMovieEncoder) {
            mTextureMovieEncoder.writeAudioData(buffer, size,
                    timestamp, sampleRate, channels, bytesPerSec);
        }
    }

    /**
     * release
     */
    @SuppressLint("NewApi")
    public void release() {
        PlayerLogger.i(TAG, "LiveCloud-----QHVCRecorderSDK:release()----------");
        if (null != mExecutorService) {
            // shutdown stops new runs, and awaitTermination then blocks the caller until any tick
            // still executing has finished. Interruption or other exceptions are printed, and the
            // field is nulled anyway.
            mExecutorService.shutdown();
            try {
                // Block until all scheduled tasks have finished.
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
        }
        if (null != encodeReleaseSuccess) {
            // Setting the flag here lets the next startRecord proceed even if the encoder's own
            // release callback has not yet fired.
            encodeReleaseSuccess.set(true);
        }

    }

    public Object getSurfaceTextureLock() {
        return surfaceTextureLock;
    }

    public interface SurfaceTextureListener {
        void onFrameAvailable();

        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }

    public interface EncoderReleaseFinishCallBack {
        void finishSuccess();
    }

}
