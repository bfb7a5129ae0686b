/*
 * Encodes frames drawn onto an input Surface to H.264 with MediaCodec and writes the encoded
 * samples into an MP4 file through a MediaMuxer that it shares with an AudioInputByMediaCodec. The
 * constructor configures and starts the encoder and creates the muxer. Callers render into
 * getInputSurface() and call drainEncoder, which queues a drain pass on one background thread. The
 * first output-format change adds the video track, hands the muxer to the audio input and starts
 * the muxer; after that, video samples are written while holding the audio input's lock. release()
 * stops the audio on its own thread, then stops the encoder and then the muxer, and deletes the
 * file if the muxer cannot stop.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class HCVideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * A single-thread executor runs drain passes one at a time, in the order they were submitted,
     * so the encoder, mBufferInfo and writeTimeStamp are never used by two passes at once.
     */
    ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Presentation time in microseconds of the last video sample written, used to keep video
     * timestamps strictly increasing.
     */
    private long writeTimeStamp = 0;
    private String savePath;

    /**
     * Muxer track index for video; -1 until startRecordeAndMuxer adds the track.
     */
    private int mTrackIndex;
    /**
     * One BufferInfo is filled by every dequeueOutputBuffer call and reused across drain passes,
     * which the executor keeps sequential.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    private boolean mMuxerStarted;
    private Surface mInputSurface;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    AudioInputByMediaCodec mAudioInput;
    /**
     * Latest codec-config payload, copied from an output buffer flagged BUFFER_FLAG_CODEC_CONFIG
     * and prepended to key frames in drainEncoder.
     */
    byte[] sps_pps = null;

    /**
     * If creating, configuring or starting the encoder throws, the exception is swallowed, so
     * mEncoder or mInputSurface may stay null. A muxer creation failure is rethrown as
     * RuntimeException. The muxer is only created here; it starts later, once the encoder reports
     * its output format.
     */
    public HCVideoEncoderCore(int width, int height, int bitRate, int frameRate, int iframeInterval, String savePath,
                              AudioInputByMediaCodec audioInput) {

        try {
            mAudioInput = audioInput;
            mBufferInfo = new MediaCodec.BufferInfo();

            PlayerLogger.d(TAG, "VideoEncoderCore width : " + width + " --height : " + height + "---fps:" + frameRate
                    + "---iframeInterval:" + iframeInterval + "----savePath:" + savePath + "----bitRate:" + bitRate);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

            // Set some properties. Failing to specify some of these can cause the MediaCodec
            // configure() call to throw an unhelpful exception.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            // KEY_I_FRAME_INTERVAL
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            PlayerLogger.i(TAG, "format: " + format);

            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);

            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec allows createInputSurface only between configure and start, so this order
            // is required.
            mInputSurface = mEncoder.createInputSurface();

            mEncoder.start();

        } catch (Throwable e) {
        }

        try {
            PlayerLogger.d("TAG", "----------path:" + savePath);
            // The muxer cannot accept samples until a track is added and start() is called in
            // startRecordeAndMuxer.
            mMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }

        this.savePath = savePath;
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Returns null if encoder setup failed in the constructor.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * The audio stop runs on a separate thread, which release joins before stopping the muxer.
     * Drain passes already queued run to completion before the encoder is stopped. The encoder is
     * stopped before the muxer, and the muxer is released and cleared even if its stop fails.
     */
    public void release() {

        Thread audioStop = new Thread() {
            @Override
            public void run() {
                if (mAudioInput != null) {
                    mAudioInput.stop();
                    mAudioInput.unInit();
                    mAudioInput = null;
                }

            }
        };
        audioStop.start();

        try {
            mThreadPool.shutdown();
            try {
                mThreadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            } catch (InterruptedException ie) {
                mThreadPool.shutdownNow();
                Thread.currentThread().interrupt();
            }
            if (mEncoder != null) {
                try {
                    mEncoder.stop();
                } finally {
                    mEncoder.release();
                }
                mEncoder = null;
            }
        } catch (Throwable e) {
            mEncoder = null;
            mThreadPool = null;
        }
        // MediaMuxer.stop throws IllegalStateException in some cases, for example when the muxer
        // was never started; the output file is then deleted.
        try {
            audioStop.join();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        if (mMuxer != null) {
            try {
                mMuxer.stop();
                mMuxer.release();
                mMuxer = null;

            } catch (IllegalStateException e) {
                PlayerLogger.e(TAG, " mMuxer.stop()" + e.toString());
                checkFile();
                try {
                    mMuxer.release();
                } catch (Exception re) {
                    PlayerLogger.e(TAG, " mMuxer.release()" + re.toString());
                }
                mMuxer = null;
            }

        }

    }

    /**
     * Deletes the output file if it exists.
     */
    public void checkFile() {
        File file = new File(savePath);
        PlayerLogger.d(TAG, " checkFile---");
        if (file.exists()) {
            // Only a regular file is deleted; a directory at savePath is left alone.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Queues one drain pass. With end_of_stream false, the pass takes whatever output is ready and
     * returns at the first timeout. With true, it first signals end of input and keeps polling
     * until a buffer carries BUFFER_FLAG_END_OF_STREAM. The parameter is captured by the Runnable,
     * so it must stay effectively final.
     */
    public void drainEncoder(boolean end_of_stream) {

        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {

                if (end_of_stream) {
                    // With surface input, this is how the encoder learns that no more frames will
                    // be drawn.
                    mEncoder.signalEndOfInputStream();
                }

                ByteBuffer[] encoderOutputBuffers = null;

                try {
                    // The array is indexed by the buffer index that dequeueOutputBuffer returns.
                    encoderOutputBuffers = mEncoder.getOutputBuffers();

                } catch (Throwable e) {
                    encoderOutputBuffers = null;
                }
                while (true) {

                    int encoderStatus = -1;

                    try {
                        // The timeout is 10000 microseconds, that is 10 ms per poll.
                        encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);

                    } catch (Throwable e) {
                        // the codec can no longer be drained, so this pass ends
                        break;
                    }

                    // At end of stream the loop keeps spinning here until the EOS buffer arrives;
                    // otherwise a timeout ends this pass.
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (end_of_stream) {
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            PlayerLogger.i(TAG, "no output available, spinning to await EOS");
                        } else {
                            break;
                        }
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        try {
                            encoderOutputBuffers = mEncoder.getOutputBuffers();
                        } catch (Throwable e) {
                            encoderOutputBuffers = null;
                        }
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // MediaCodec reports this before the first encoded buffer, so the track is
                        // added and the muxer started before any sample is written.
                        startRecordeAndMuxer();
                    } else if (encoderStatus < 0) {
                    } else {
                        ByteBuffer encodedData = (encoderOutputBuffers != null) ? encoderOutputBuffers[encoderStatus]
                                : null;
                        if (encodedData == null) {
                            break;
                        } else {
                            // Config data is saved and its size is set to 0, so it is never
                            // written as a media sample and only the saved copy is used.
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                if (mBufferInfo.size > 0) {
                                    byte[] videoBArray = new byte[mBufferInfo.size];
                                    encodedData.get(videoBArray);
                                    sps_pps = new byte[videoBArray.length];
                                    System.arraycopy(videoBArray, 0, sps_pps, 0, videoBArray.length);
                                }
                                mBufferInfo.size = 0;
                            }
                            if (mBufferInfo.size != 0) {

                                // Narrows the buffer to the valid payload given by offset and size
                                // before it is written or read.
                                encodedData.position(mBufferInfo.offset);
                                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                                // Samples are written only after the muxer has started and while
                                // an audio input is present. The first such sample also starts
                                // audio encoding.
                                AudioInputByMediaCodec audioInput = mAudioInput;
                                if (mMuxerStarted && audioInput != null) {
                                    if (!audioInput.isEncoding()) {
                                        audioInput.start();
                                    }
                                    // Synchronizing on the audio input's lock object keeps this
                                    // write and the timestamp check from running alongside any
                                    // code that holds the same lock.
                                    synchronized (audioInput.saveAudioAndVideo_lock) {
                                        // Example: if writeTimeStamp is 500000 and the sample
                                        // carries 499000, it is rewritten to 500001, so timestamps
                                        // given to the muxer keep increasing.
                                        if (mBufferInfo.presentationTimeUs < writeTimeStamp) {
                                            mBufferInfo.presentationTimeUs = writeTimeStamp + 1;
                                            PlayerLogger.d(TAG, "-----mBufferInfo.presentationTimeUs <writeTimeStamp");
                                        }
                                        mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);

                                        writeTimeStamp = mBufferInfo.presentationTimeUs;
                                        PlayerLogger.d(TAG,
                                                "-----mMuxer.writeSampleData---video+mBufferInfo.size"
                                                        + mBufferInfo.size + "-----mBufferInfo.presentationTimeUs:"
                                                        + mBufferInfo.presentationTimeUs);
                                    }

                                }
                                byte[] sampleBArray = new byte[mBufferInfo.size];
                                encodedData.get(sampleBArray);
                                byte[] allBArray = null;
                                // Key frames get the saved config data placed in front of them;
                                // for example, 30 bytes of sps_pps and a 4000-byte frame give a
                                // 4030-byte array.
                                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                                    allBArray = new byte[sps_pps.length + sampleBArray.length];
                                    System.arraycopy(sps_pps, 0, allBArray, 0, sps_pps.length);
                                    System.arraycopy(sampleBArray, 0, allBArray, sps_pps.length, sampleBArray.length);

                                } else {
                                    allBArray = null;
                                }

                                PlayerLogger.i(TAG, "sent " + mBufferInfo.size + " bytes to muxer, ts="
                                        + mBufferInfo.presentationTimeUs);

                            }

                            try {
                                // Every dequeued buffer, including config buffers, is returned to
                                // the codec so that the encoder can reuse it.
                                mEncoder.releaseOutputBuffer(encoderStatus, false);
                            } catch (Throwable e) {
                            }

                            // End of stream ends the pass whether or not it was requested.
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                if (!end_of_stream) {
                                    PlayerLogger.d(TAG, "reached end of stream unexpectedly");
                                } else {
                                    PlayerLogger.d(TAG, "end of stream reached");
                                }
                                break;
                            }

                        }
                    }
                }

            }
        });

    }

    /**
     * MediaMuxer accepts addTrack only before start(), so the muxer is handed to the audio input
     * before start() is called. A second call would fail because the muxer has already started.
     */
    public void startRecordeAndMuxer() {
        MediaFormat mVideoFormat = mEncoder.getOutputFormat();
        mTrackIndex = mMuxer.addTrack(mVideoFormat);
        PlayerLogger.i(TAG, "-----addTrack------mTrackIndex:video" + mTrackIndex);

        if (mAudioInput != null) {
            mAudioInput.setMuxer(mMuxer);
        }

        mMuxer.start();
        mMuxerStarted = true;
    }

}
