/*
 * A relative layout whose height is its measured width times ratio, read from the WHRatio_ratio
 * attribute with 0.5 as the default. Measuring runs twice: first to learn the width, then again
 * with an exact height so children are measured against the final size.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;

public class WHRatioRelativeLayout extends RelativeLayout {
    private static final String TAG = "WHRatioRelativeLayout";
    public float ratio = 0.5f;

    public WHRatioRelativeLayout(Context context) {
        this(context, null);
    }

    public WHRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WHRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    /**
     * Without attributes, as when built from code, it returns early and ratio stays 0.5. The typed
     * array is recycled in finally, so it is released even if reading throws.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) {
            return;
        }

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.WHRatio, 0, 0);
        try {
            ratio = typedArray.getFloat(R.styleable.WHRatio_ratio, 0.5f);
        } catch (Exception e) {
            // keep the default ratio
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int measuredHeightRel = (int) (measuredWidth * ratio);
        // EXACTLY makes the second pass use this height whatever the parent allowed. Width 1000
        // with ratio 0.5 gives 500.
        int measuredHeightSpecL = MeasureSpec.makeMeasureSpec(measuredHeightRel, MeasureSpec.EXACTLY);

        Logger2.e(TAG, "width:" + measuredWidth + ","
                + "height:" + measuredHeight + ","
                + "relHeight:" + measuredHeightRel);
        super.onMeasure(widthMeasureSpec, measuredHeightSpecL);
    }
}
