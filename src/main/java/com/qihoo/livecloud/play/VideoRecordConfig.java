/*
 * Adds bitrate, frame rate and I-frame interval to the inherited width and height.
 */
package com.qihoo.livecloud.play;

/** Encoder settings of an mp4 recording; 0 means "take it from the stream". */
public class VideoRecordConfig extends RecordConfig {

    private int videoBitrate;
    private int videoFps;
    private int iFrameInterval;

    public int getVideoBitrate() { return videoBitrate; }
    public void setVideoBitrate(int videoBitrate) { this.videoBitrate = videoBitrate; }
    public int getVideoFps() { return videoFps; }
    public void setVideoFps(int videoFps) { this.videoFps = videoFps; }
    public int getiFrameInterval() { return iFrameInterval; }
    public void setiFrameInterval(int iFrameInterval) { this.iFrameInterval = iFrameInterval; }

    @Override
    public String toString() {
        // Width and height are read through the parent's getters because those fields are private
        // there. Zero values print as 0.
        return "VideoRecordConfig{width=" + getWidth() + ", height=" + getHeight() + ", videoBitrate=" + videoBitrate
                + ", videoFps=" + videoFps + ", iFrameInterval=" + iFrameInterval + "}";
    }
}
