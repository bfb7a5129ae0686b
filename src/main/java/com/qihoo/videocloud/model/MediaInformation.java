/*
 * Mutable bean of decoded stream properties, each field with a plain getter and setter and no
 * checks or conversion.
 */
package com.qihoo.videocloud.model;

/** Stream properties the native player fills in (PlayerControl.getMediaInformation). */
public class MediaInformation {

    /**
     * Numeric fields stay 0 and the decoder names null until a setter fills them, so a reader
     * cannot tell an unfilled field from a real zero.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    /**
     * Decoder names are kept exactly as given.
     */
    private String videoDecodeName;
    private String audioDecodeName;
    private int audioChannel;
    private int audioSampleRate;
    private int bitrate;

    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
    public int getVideoFps() { return videoFps; }
    public void setVideoFps(int videoFps) { this.videoFps = videoFps; }
    public String getVideoDecodeName() { return videoDecodeName; }
    public void setVideoDecodeName(String videoDecodeName) { this.videoDecodeName = videoDecodeName; }
    public String getAudioDecodeName() { return audioDecodeName; }
    public void setAudioDecodeName(String audioDecodeName) { this.audioDecodeName = audioDecodeName; }
    public int getAudioChannel() { return audioChannel; }
    public void setAudioChannel(int audioChannel) { this.audioChannel = audioChannel; }
    public int getAudioSampleRate() { return audioSampleRate; }
    public void setAudioSampleRate(int audioSampleRate) { this.audioSampleRate = audioSampleRate; }
    public int getBitrate() { return bitrate; }
    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
}
