/*
 * Shows a list header with a subject's title, update text and description, from views found once
 * the layout has been inflated. SubjectFragment calls setData when it binds data, and reads
 * getHeaderTopHeight while scrolling to fade its title bar. The back view finishes the hosting
 * activity.
 */
package com.dalvavex.video.subject;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;

public class SubjectListHeader extends RelativeLayout implements View.OnClickListener{
    private RelativeLayout headerTop;
    private ImageView shareView;
    private TextView titleView;
    private TextView updateDescView;
    private TextView updateAtView;
    private TextView descView;

    public SubjectListHeader(Context context) {
        this(context,null);
    }

    public SubjectListHeader(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * All constructors chain to this one; the child views are not available yet at this point.
     */
    public SubjectListHeader(Context context, AttributeSet ats, int defStyle) {
        super(context, ats, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up here, after the layout's children are inflated; a header created
        // in code without that layout would have no children to find.
        initViews();
    }


    public void setData(SubjectVideoResInfo info) {//每次重新设置下数据，刷下
        // A null info leaves the previous text in place.
        if(null != info){
            titleView.setText(info.title);
            updateDescView.setText(info.updateDesc);
            updateAtView.setText(info.updateAt);
            descView.setText(info.desc);
        }
    }

    public int getHeaderTopHeight() {
        // This is the height of the header's top block; it is 0 before layout, and SubjectFragment
        // divides by it minus the title bar height.
        return headerTop.getHeight();
    }

    private void initViews(){
        headerTop = (RelativeLayout) findViewById(R.id.subject_detail_header_top);
        shareView = (ImageView) findViewById(R.id.subject_detail_share);
        titleView = (TextView) findViewById(R.id.subject_title);
        updateDescView = (TextView) findViewById(R.id.subject_update_desc);
        updateAtView = (TextView) findViewById(R.id.subject_update_at);
        descView = (TextView) findViewById(R.id.subject_desc);
        findViewById(R.id.subject_detail_back).setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.subject_detail_back){
            // The cast assumes the view's context is an Activity; finish is skipped if the
            // activity is already finishing.
            Activity activity = (Activity) getContext();
            if(null != activity && !activity.isFinishing()){
                activity.finish();
            }
        }else  if(v.getId() == R.id.subject_detail_share){

        }
    }
}
