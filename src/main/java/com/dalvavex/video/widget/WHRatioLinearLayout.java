/*
 * A linear layout whose height is set to 0.5625 of its measured width after the normal measure
 * pass.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalvavex.utils.Logger2;

public class WHRatioLinearLayout extends LinearLayout {
    private static final String TAG = "WHRatioLinearLayout";

    public WHRatioLinearLayout(Context context) {
        this(context, null);
    }

    public WHRatioLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WHRatioLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Width 720 gives height 405.
        int measuredHeightRel = (int) (measuredWidth * 0.5625f);

        Logger2.e(TAG, "width:" + measuredWidth + ","
                                + "height:" + measuredHeight + ","
                                + "relHeight:" + measuredHeightRel);

        // Only the layout's own size changes. Children keep the sizes they got in the first pass
        // against the parent's height spec and are not fitted to the new height.
        setMeasuredDimension(measuredWidth, measuredHeightRel);
    }
}
