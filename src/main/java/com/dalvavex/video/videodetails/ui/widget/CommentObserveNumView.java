/*
 * Comment-count variant of the count view that writes into the label, tinted, instead of into the
 * count view.
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dalvavex.utils.NumberFormatUtils;

public class CommentObserveNumView extends ObserveNumView {

    public CommentObserveNumView(Context context) {
        this(context, null);
    }

    public CommentObserveNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentObserveNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initViews runs from onFinishInflate, so the tint is applied once inflation completes.
        labelView.setTextColor(Color.parseColor("#416598"));
    }

    @Override
    protected void updateCount(int num) {
        count += num;
        // Negative results clamp to zero and show the bare label; any positive count is formatted
        // through NumberFormatUtils and followed by the comment suffix.
        if (count <= 0) {
            count = 0;
            labelView.setText("评论");
        } else {
            String showCount = NumberFormatUtils.formatCount(count, "%1$d万", "%1$s亿");
            labelView.setText(showCount + "条评论");
        }
    }

}
