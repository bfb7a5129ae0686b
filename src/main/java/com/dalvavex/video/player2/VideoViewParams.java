/*
 * Mutable holder for the settings a video view is shown with, plus a Builder that copies its own
 * fields into a new instance. The Builder has no setters for view, enabled or highlighted, so
 * those keep their defaults (null and false) unless set on the built object afterwards. A
 * Builder-made instance is visible by default, while one created directly starts not visible.
 */
package com.dalvavex.video.player2;

import android.view.View;

import com.dalvavex.video.datamanager.VideoResInfo;

public class VideoViewParams {

    public View view;
    public String imageUrl;
    public String tag;
    public boolean enabled;
    public boolean showProgress;
    public int position;
    public VideoResInfo videoResInfo;

    public String fallbackUrl;
    public boolean highlighted;
    public boolean visible;

    public void setView(View view) {
        this.view = view;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setPosition(int playPosition) {
        this.position = playPosition;
    }

    public void setVideoResInfo(VideoResInfo videoResInfo) {
        this.videoResInfo = videoResInfo;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public static class Builder {
        private View view;
        private String imageUrl;
        private String tag;
        private boolean enabled;
        private boolean showProgress;
        private int position;
        private VideoResInfo videoResInfo;

        private String fallbackUrl;
        private boolean highlighted;
        /**
         * Defaults to true here, unlike the field on the outer class, which starts false.
         */
        private boolean visible = true;

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public Builder setPosition(int playPosition) {
            this.position = playPosition;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setVideoResInfo(VideoResInfo videoResInfo) {
            this.videoResInfo = videoResInfo;
            return this;
        }

        public Builder setFallbackUrl(String fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Copies every builder field through the outer setters; fields without builder setters
         * pass on their initial values.
         */
        public VideoViewParams build() {
            VideoViewParams params = new VideoViewParams();
            params.setVideoResInfo(videoResInfo);
            params.setEnabled(enabled);
            params.setShowProgress(showProgress);
            params.setPosition(position);
            params.setTag(tag);
            params.setImageUrl(imageUrl);
            params.setView(view);
            params.setFallbackUrl(fallbackUrl);
            params.setHighlighted(highlighted);
            params.setVisible(visible);
            return params;
        }
    }
}
