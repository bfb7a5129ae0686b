/*
 * RelativeLayout title bar that, once its XML children are inflated, makes the back button finish
 * the hosting activity and looks up the search box and clear button. The shorter constructors
 * delegate to the three-argument one with null attributes and default style 0.
 */
package com.dalvavex.video.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;

public class SearchTitleBar extends RelativeLayout implements View.OnClickListener {
    public SearchTitleBar(Context context) {
        this(context, null);
    }

    public SearchTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The view's context is cast to Activity, so the bar only works when it is hosted directly
        // by an activity.
        if (R.id.title_bar_left_back == id) {
            ((Activity)getContext()).finish();
        }
    }

    /**
     * The lookup waits until inflation has finished, because before then the children declared in
     * XML do not exist yet.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private EditText mSearchEdit;
    private ImageView mClearButton;


    private void initViews() {
        // 标题栏
        findViewById(R.id.title_bar_left_back).setOnClickListener(this);

        // 输入框
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mClearButton = (ImageView) findViewById(R.id.search_clear);
    }
}
