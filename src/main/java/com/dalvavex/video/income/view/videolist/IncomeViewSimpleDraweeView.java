/*
 * SimpleDraweeView whose height is forced to a 16:9 ratio of the screen width, while its width
 * comes from normal measurement. Every constructor calls initSize, which computes the height once
 * from the display metrics; onMeasure then replaces the measured height with it.
 */
package com.dalvavex.video.income.view.videolist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class IncomeViewSimpleDraweeView extends SimpleDraweeView {

    private int screenWidth;
    private int videoHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredWidth = getMeasuredWidth();
        // Height ignores heightMeasureSpec and the parent's constraints; only the measured width
        // is kept from super.onMeasure.
        final int measuredHeight = videoHeight;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public IncomeViewSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initSize();
    }

    public IncomeViewSimpleDraweeView(Context context) {
        super(context);
        initSize();
    }

    public IncomeViewSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public IncomeViewSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSize();
    }

    public IncomeViewSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSize();
    }


    private void initSize(){
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // Integer math truncates: a 1080-pixel-wide screen gives 1080 * 9 = 9720, and 9720 / 16 =
        // 607.
        videoHeight = screenWidth * 9 / 16;
    }
}
