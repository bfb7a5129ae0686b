/*
 * Expects calls in order: the setters, then start to create the worker thread, then
 * startRecording, then frameAvailable for each frame, then stopRecording. startRecording's setup
 * runs on the worker thread and hands the SurfaceTexture to the listener. All GL, encoder and
 * SurfaceTexture work happens on that thread; caller threads only post tasks, read mRecording and,
 * in writeAudioData, pass PCM straight to the audio input. The audio format comes from the first
 * writeAudioData call; if none has arrived when setup runs, the audio input falls back to 44100 Hz
 * stereo. stopRecording detaches the thread, so a later start creates a new one.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.BaseGLRender;
import com.qihoo.livecloud.view.elgcore.EglCoreProxy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Hardware mp4 recording on its own thread: it offers the player a SurfaceTexture to render the
 * video into, and on each frameAvailable draws that texture onto the H.264 encoder's input surface
 * (HCVideoEncoderCore) and drains the encoder; PCM from writeAudioData goes to the AAC input that
 * shares the muxer. stopRecording finishes the file and reports success and release.
 */
@SuppressLint("NewApi")
public class HCTextureMovieEncoder {

    private static final String TAG = "HCTextureMovieEncoder";

    /**
     * Positions pass through unchanged, while texture coordinates are multiplied by the
     * SurfaceTexture's transform matrix so its crop and orientation are applied.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * Samples the external OES texture that the SurfaceTexture fills, which needs the extension
     * line.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public static class EncoderConfig {
        final String mOutputPath;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final int mFps;
        final int mIFrameInterval;
        /**
         * The context that the encoder's EGL context shares objects with; it is passed to
         * EglCoreProxy.
         */
        final EGLContext mEglContext;

        public EncoderConfig(String outputPath, int width, int height, int bitRate, int fps, int iFrameInterval,
                             EGLContext sharedEglContext) {
            mOutputPath = outputPath;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
            mFps = fps;
            mIFrameInterval = iFrameInterval;
            mEglContext = sharedEglContext;
        }
    }

    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Volatile because caller threads and the worker thread both set and read it.
     */
    private volatile boolean mRecording;
    private QHVCRecorderSDK.EncoderReleaseFinishCallBack mReleaseListener;
    private QHVCRecorderSDK.SurfaceTextureListener mSurfaceTextureListener;
    private QHVCRecorderSDK.RecordResultCallBack mRecordResultCallBack;

    private EglCoreProxy mEglCore;
    /**
     * The EGL window surface handle from EglCoreProxy, wrapping the video encoder's input surface.
     */
    private Object mEncoderSurface;
    private HCVideoEncoderCore mVideoEncoder;
    private AudioInputByMediaCodec mAudioInput;
    private SurfaceTexture mSurfaceTexture;
    private int[] mTextures;
    private int mProgram;
    private final float[] mTexMatrix = new float[16];
    /**
     * Zero until the first writeAudioData call fixes the format.
     */
    private int mSampleRate;
    private int mChannels;

    public void setreleaseSuccessListener(QHVCRecorderSDK.EncoderReleaseFinishCallBack listener) {
        mReleaseListener = listener;
    }

    public void setSurfaceTextureListener(QHVCRecorderSDK.SurfaceTextureListener listener) {
        mSurfaceTextureListener = listener;
    }

    public void setRecordResultCallBack(QHVCRecorderSDK.RecordResultCallBack callBack) {
        mRecordResultCallBack = callBack;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Synchronized with stopRecording's swap; calling it again while a thread exists does nothing.
     */
    public synchronized void start(Context context) {
        if (mThread == null) {
            mThread = new HandlerThread("TextureMovieEncoder");
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
    }

    /**
     * start must have run first, since mHandler is used directly. mRecording turns true before
     * setup finishes, so frame tasks queued meanwhile run after setup on the same thread.
     */
    public void startRecording(final EncoderConfig config) {
        mRecording = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mAudioInput = new AudioInputByMediaCodec(mSampleRate, mChannels);
                    mVideoEncoder = new HCVideoEncoderCore(config.mWidth, config.mHeight, config.mBitRate, config.mFps,
                            config.mIFrameInterval, config.mOutputPath, mAudioInput);
                    mEglCore = new EglCoreProxy(config.mEglContext, 1);
                    mEncoderSurface = mEglCore.createWindowSurface(mVideoEncoder.getInputSurface());
                    // Made current before the texture and program are created, so they belong to
                    // this context.
                    mEglCore.makeCurrent(mEncoderSurface);
                    mTextures = BaseGLRender.genTextures(BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES);
                    mProgram = GLES20.glCreateProgram();
                    GLES20.glAttachShader(mProgram, BaseGLRender.createShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
                    GLES20.glAttachShader(mProgram, BaseGLRender.createShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
                    GLES20.glLinkProgram(mProgram);
                    // Frames the player renders into this SurfaceTexture arrive in the OES
                    // texture; its buffer size matches the encoder size.
                    mSurfaceTexture = new SurfaceTexture(mTextures[0]);
                    mSurfaceTexture.setDefaultBufferSize(config.mWidth, config.mHeight);
                    if (mSurfaceTextureListener != null) {
                        mSurfaceTextureListener.onSurfaceTextureCreated(mSurfaceTexture);
                    }
                } catch (Throwable e) {
                    PlayerLogger.e(TAG, "startRecording failed: " + e);
                    mRecording = false;
                    release();
                    if (mRecordResultCallBack != null) {
                        mRecordResultCallBack.onRecordFailed(QHVCRecorderSDK.ErrorCode.Err_Encoder_Create_Failed);
                    }
                }
            }
        });
    }

    /** Draws the latest player frame into the encoder. */
    public void frameAvailable() {
        // A local copy, because stopRecording may null mHandler on another thread.
        Handler handler = mHandler;
        if (!mRecording || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the worker thread, because recording may have stopped, or setup
                // failed, after the task was posted.
                if (!mRecording || mSurfaceTexture == null) {
                    return;
                }
                mEglCore.makeCurrent(mEncoderSurface);
                // Latches the newest frame into the texture; this needs the encoder context
                // current, which the line above ensures.
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTexMatrix);
                BaseGLRender.clear(0f, 0f, 0f, 1f);
                BaseGLRender.viewport(0, 0, mEglCore.getSurfaceWidth(mEncoderSurface), mEglCore.getSurfaceHeight(mEncoderSurface));
                BaseGLRender.useProgram(mProgram);
                // Four corner vertices cover the viewport, and each pairs with the texture corner
                // (0 or 1) at the same place.
                BaseGLRender.vertexAttribPointer(mProgram, "aPosition", 2, floats(-1, -1, 1, -1, -1, 1, 1, 1));
                BaseGLRender.vertexAttribPointer(mProgram, "aTextureCoord", 2, floats(0, 0, 1, 0, 0, 1, 1, 1));
                BaseGLRender.uniformMatrix4fv(mProgram, "uTexMatrix", mTexMatrix);
                BaseGLRender.bindTexture(0, BaseGLRender.TextureType.TEXTURE_EXTERNAL_OES, mTextures[0]);
                BaseGLRender.uniformTexture(mProgram, "sTexture", 0);
                BaseGLRender.drawArrays(false, BaseGLRender.BlendSrcType.BLEND_SRC_ONE, 4);
                // A SurfaceTexture timestamp of 0 is replaced by System.nanoTime so the encoder
                // still gets a time.
                mEglCore.setPresentationTime(mEncoderSurface, mSurfaceTexture.getTimestamp() != 0
                        ? mSurfaceTexture.getTimestamp() : System.nanoTime());
                mEglCore.swap(mEncoderSurface);
                // Drains whatever encoded output is ready without ending the stream.
                mVideoEncoder.drainEncoder(false);
            }
        });
    }

    private static FloatBuffer floats(float... values) {
        // GL reads vertex data from direct buffers in native byte order. Eight floats need 32
        // bytes, and the position is reset to 0 so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** PCM from the player; the first call fixes the audio format of the AAC track. */
    public void writeAudioData(ByteBuffer buffer, int size, long timestamp, int sampleRate, int channels, int bytesPerSec) {
        // The format is stored only while no rate is held, so later calls with other formats do
        // not change it.
        if (mSampleRate == 0) {
            mSampleRate = sampleRate;
            mChannels = channels;
        }
        // A local copy, because the worker thread assigns mAudioInput.
        AudioInputByMediaCodec audioInput = mAudioInput;
        if (mRecording && audioInput != null) {
            audioInput.write(buffer, size, timestamp);
        }
    }

    public void stopRecording() {
        final HandlerThread thread;
        final Handler handler;
        // The swap is synchronized with start, so a second stopRecording finds mHandler null and
        // returns.
        synchronized (this) {
            if (mHandler == null) {
                return;
            }
            mRecording = false;
            thread = mThread;
            handler = mHandler;
            mThread = null;
            mHandler = null;
        }
        // Posted behind any queued setup and frame tasks. Frame tasks still ahead of it return at
        // once because mRecording is already false.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success is reported only when a video encoder was built; the release listener is
                // told either way.
                boolean ok = mVideoEncoder != null;
                if (ok) {
                    mVideoEncoder.drainEncoder(true);
                }
                release();
                if (mRecordResultCallBack != null && ok) {
                    mRecordResultCallBack.onRecordSuccess();
                }
                if (mReleaseListener != null) {
                    mReleaseListener.finishSuccess();
                }
                // quitSafely lets messages already due run, then ends the thread.
                thread.quitSafely();
            }
        });
    }

    /**
     * Every step is null-checked, so this also cleans up after a partial setup; the listener hears
     * of the SurfaceTexture before it is released.
     */
    private void release() {
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mSurfaceTexture != null) {
            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onSurfaceTextureDestroyed(mSurfaceTexture);
            }
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mEglCore != null) {
            if (mEncoderSurface != null) {
                mEglCore.releaseSurface(mEncoderSurface);
                mEncoderSurface = null;
            }
            mEglCore.release();
            mEglCore = null;
        }
    }
}
