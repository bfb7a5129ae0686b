/*
 * Holds the parameters of one share action: context, video, share type, title, description and
 * URL, plus an optional thumbnail and callback. As a DelegatingClickListener, it forwards each
 * click to its delegate and does nothing while none is set. The copy constructor carries over
 * every field, including the delegate, so a copy behaves the same when clicked. The six-argument
 * constructor leaves the thumbnail and callback null.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;

public class ShareClickListener extends DelegatingClickListener {

    private Context context;
    private VideoResInfo videoInfo;

    private ShareHelper.ShareType shareType;
    private String title;
    private String description;
    private String url;
    private Bitmap thumbnail;
    private ShareCallback shareCallback;

    public ShareClickListener(ShareClickListener other) {
        this.context = other.context;
        this.videoInfo = other.videoInfo;

        this.shareType = other.shareType;
        this.title = other.title;
        this.description = other.description;
        this.url = other.url;
        this.delegate = other.delegate;

        this.thumbnail = other.thumbnail;
        this.shareCallback = other.shareCallback;
    }

    public ShareClickListener(Context context, VideoResInfo videoInfo, ShareHelper.ShareType type, String title, String description, String url) {
        this.context = context;
        this.videoInfo = videoInfo;
        this.shareType = type;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public ShareClickListener(Context context, VideoResInfo videoInfo, ShareHelper.ShareType type, String title, String description, String url, Bitmap thumbnail, ShareCallback shareCallback) {
        this.context = context;
        this.videoInfo = videoInfo;
        this.shareType = type;
        this.title = title;
        this.description = description;
        this.url = url;
        this.thumbnail = thumbnail;
        this.shareCallback = shareCallback;
    }

    /**
     * Changes only this instance; a copy made earlier keeps its own share type.
     */
    public void setShareType(ShareHelper.ShareType type) {
        this.shareType = type;
    }

    @Override
    public void onClick(View v) {
        // Clicking only runs the superclass forwarding to the delegate.
        super.onClick(v);
    }
}
