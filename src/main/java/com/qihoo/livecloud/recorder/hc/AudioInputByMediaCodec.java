/*
 * Calls run in order: the constructor configures and starts the encoder, setMuxer registers the
 * track, and start enables writes. After that, write encodes and muxes one buffer per call on the
 * caller's thread, and stop or unInit disable it. If the encoder could not be made, start leaves
 * writing disabled, so write does nothing.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.nio.ByteBuffer;

/**
 * Encodes the player's PCM to AAC with MediaCodec and writes it as the audio track of the muxer the
 * video encoder shares. The track is added in setMuxer (before the muxer starts) from a format built
 * from the sample rate and channel count; samples are written once start() was called, holding
 * saveAudioAndVideo_lock like the video writer.
 */
@SuppressLint("NewApi")
public class AudioInputByMediaCodec {

    private static final String TAG = "AudioInputByMediaCodec";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * The position in this table is the AAC sampling frequency index used in the codec config; for
     * example, 44100 is index 4.
     */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};

    /**
     * Public so another writer to the same muxer can hold it around its own writes.
     */
    public final Object saveAudioAndVideo_lock = new Object();

    private final int mSampleRate;
    private final int mChannels;
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private volatile boolean mEncoding;
    /**
     * The last written timestamp in microseconds, kept so that audio sample times strictly
     * increase.
     */
    private long mLastTimeUs;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public AudioInputByMediaCodec(int sampleRate, int channels) {
        mSampleRate = sampleRate > 0 ? sampleRate : 44100;
        mChannels = channels > 0 ? channels : 2;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, mChannels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mEncoder.start();
        } catch (Throwable e) {
            PlayerLogger.e(TAG, "create audio encoder failed: " + e);
            mEncoder = null;
        }
    }

    /** Adds the AAC track; the codec config (AudioSpecificConfig) is derived from rate and channels. */
    public void setMuxer(MediaMuxer muxer) {
        // A rate not in the table falls back to index 4, the 44100 entry.
        int freqIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == mSampleRate) freqIndex = i;
        }
        // Packs two bytes: 5 bits object type (2, AAC LC), 4 bits frequency index, 4 bits channel
        // count, then 3 zero bits. For 44100 Hz stereo, 0x1000 | 0x200 | 0x10 = 0x1210, written as
        // 0x12 0x10.
        int config = (2 << 11) | (freqIndex << 7) | (mChannels << 3);
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, mChannels);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (config >> 8), (byte) config}));
        mMuxer = muxer;
        mTrackIndex = muxer.addTrack(format);
    }

    public boolean isEncoding() {
        return mEncoding;
    }

    public void start() {
        // Both the encoder and the track are required, so calling start before setMuxer leaves
        // writing off.
        mEncoding = mEncoder != null && mTrackIndex >= 0;
    }

    public void stop() {
        mEncoding = false;
    }

    /** Feeds one PCM buffer and writes what the encoder has ready. */
    public void write(ByteBuffer pcm, int size, long timestampMs) {
        if (!mEncoding || mEncoder == null) {
            return;
        }
        try {
            // Waits up to 10 ms for an input buffer; if none frees up, this PCM buffer is dropped.
            int inIndex = mEncoder.dequeueInputBuffer(10000);
            if (inIndex >= 0) {
                ByteBuffer input = mEncoder.getInputBuffers()[inIndex];
                input.clear();
                pcm.position(0);
                // Copies at most the input buffer's capacity from the start of pcm and loses any
                // extra bytes; clear then resets pcm for the caller to refill.
                pcm.limit(Math.min(size, input.capacity()));
                input.put(pcm);
                pcm.clear();
                mEncoder.queueInputBuffer(inIndex, 0, Math.min(size, input.capacity()), timestampMs * 1000, 0);
            }
            int outIndex;
            // Takes every ready output without waiting; a negative status, such as a format
            // change, ends the loop.
            while ((outIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, 0)) >= 0) {
                ByteBuffer output = mEncoder.getOutputBuffers()[outIndex];
                // Codec config output is skipped because the track's csd-0 was already set in
                // setMuxer.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0) {
                    output.position(mBufferInfo.offset);
                    output.limit(mBufferInfo.offset + mBufferInfo.size);
                    synchronized (saveAudioAndVideo_lock) {
                        // For example, with 1000 µs last written, a new sample also at 1000 µs is
                        // written at 1001.
                        if (mBufferInfo.presentationTimeUs <= mLastTimeUs) {
                            mBufferInfo.presentationTimeUs = mLastTimeUs + 1;
                        }
                        mMuxer.writeSampleData(mTrackIndex, output, mBufferInfo);
                        mLastTimeUs = mBufferInfo.presentationTimeUs;
                    }
                }
                mEncoder.releaseOutputBuffer(outIndex, false);
            }
        } catch (Throwable e) {
            PlayerLogger.e(TAG, "encode audio failed: " + e);
        }
    }

    public void unInit() {
        mEncoding = false;
        if (mEncoder != null) {
            try {
                mEncoder.stop();
                mEncoder.release();
            } catch (Throwable ignored) {
            }
            mEncoder = null;
        }
        // The muxer is only dropped, not stopped; its owner finishes it.
        mMuxer = null;
    }
}
