/*
 * A title bar inflated from a layout. Its child views are looked up by id once inflation finishes.
 * The setters drive those views: back and right-text clicks share one listener, and the background
 * and title fade together.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * 通用标题栏：返回键、标题、右侧图标或文字；背景透明度可调
 */
public class CommonTitleBar extends RelativeLayout {
    private View backView;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView rightText;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain all four ids. The setters below use these fields without null
        // checks.
        backView = findViewById(R.id.title_bar_left_back);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        rightIcon = (ImageView) findViewById(R.id.title_bar_right_icon);
        rightText = (TextView) findViewById(R.id.title_bar_right_text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTxtVisible(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setBackgroundAlpha(float alpha) {
        Drawable background = getBackground();
        if (background != null) {
            // Alpha is clamped to 0..1 before scaling; 0.4 gives (int) 102.0 = 102. mutate keeps
            // the change off other views that share the same drawable state.
            background.mutate().setAlpha((int) (255 * Math.max(0f, Math.min(1f, alpha))));
        }
        // The title receives the unclamped value.
        titleView.setAlpha(alpha);
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        // Setting an icon also makes it visible. Hiding it again is left to the caller.
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIconClickListener(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }

    public void setRightTxt(String text) {
        rightText.setText(text);
    }

    public void setRightTxtVisible(int visibility) {
        rightText.setVisibility(visibility);
    }

    /** 返回键与右侧文字的点击都交给 listener，按 id 区分 */
    public void setTitleBarListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
    }
}
