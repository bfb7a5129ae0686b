/*
 * Row of share buttons, shown or hidden once at inflation by the UseShareLayout setting, that
 * routes the clicks of all five buttons to itself. Data reaches it through setShareData, setWhere,
 * setLabel and setRefer, with label and refer defaulting to "detail" and "layout".
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;

public class ShareLayout extends LinearLayout implements View.OnClickListener {
    private String label;
    private String refer;
    private VideoResInfo videoInfo;
    private String where;
    private ShareHelper.ShareType shareType;

    /**
     * The other constructors chain here, so the defaults for label and refer apply whichever one
     * is used.
     */
    public ShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = "detail";
        refer = "layout";
    }

    public ShareLayout(Context context) {
        this(context , null);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initShareButtons();
    }

    /**
     * Stores both values as given; neither is checked for null.
     */
    public void setShareData(ShareHelper.ShareType shareType,VideoResInfo videoInfo) {
        this.videoInfo = videoInfo;
        this.shareType =shareType;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    private void initShareButtons() {
        // The setting is read only once, when inflation finishes.
        setVisibility(VideoHelper.get().getSetting().UseShareLayout ? VISIBLE : GONE);
        findViewById(R.id.detail_share_wx).setOnClickListener(this);
        findViewById(R.id.detail_share_wxpyq).setOnClickListener(this);
        findViewById(R.id.detail_share_sina).setOnClickListener(this);
        findViewById(R.id.detail_share_qq).setOnClickListener(this);
        findViewById(R.id.detail_share_zone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setShareData has supplied a video.
        if (videoInfo == null) {
            return;
        }
        // The share buttons are told apart here, but none of them triggers an action
        int id = v.getId();
        if (id != R.id.detail_share_wx && id != R.id.detail_share_wxpyq && id != R.id.detail_share_qq
                && id != R.id.detail_share_zone) {
            int sinaId = R.id.detail_share_sina;
        }
    }
}
