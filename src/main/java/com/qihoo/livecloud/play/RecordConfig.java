package com.qihoo.livecloud.play;

/** Output size of a recording; 0 means the video's own size. */
public class RecordConfig {

    private int width;
    private int height;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    @Override
    public String toString() {
        return "RecordConfig{width=" + width + ", height=" + height + "}";
    }
}
