/*
 * Plain holder of an open stream's channel value, bits per sample and sample rate. Each stays 0
 * until set.
 */
package com.qihoo.livecloud.play;

/** Audio format of an open stream, filled by PlayerControl.getAudioInfo. */
public class AudioInfo {

    private int channel;
    private int bitsPerSample;
    private int sampleRate;

    public int getChannel() { return channel; }
    public void setChannel(int channel) { this.channel = channel; }
    public int getBitsPerSample() { return bitsPerSample; }
    public void setBitsPerSample(int bitsPerSample) { this.bitsPerSample = bitsPerSample; }
    public int getSampleRate() { return sampleRate; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
}
