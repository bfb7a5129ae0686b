/*
 * A view pager whose height is 0.6875 of its measured width. It measures once to get the width,
 * then again with that height as an exact spec, so pages are sized to it.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dalvavex.utils.Logger2;

public class WHRatioViewPager extends ViewPager {

	private static final String TAG = "WHRatioViewPager";
	public WHRatioViewPager(Context context) {
		this(context, null);
	}

	public WHRatioViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		// Width 640 gives 640*0.6875 = 440.
		int measuredHeightRel = (int) (measuredWidth * 0.6875f);

		int measuredHeightSpecL = MeasureSpec.makeMeasureSpec(measuredHeightRel, MeasureSpec.EXACTLY);

		Logger2.e(TAG, "width:" + measuredWidth + ","
						+ "height:" + measuredHeight + ","
						+ "relHeight:" + measuredHeightRel);


		// The width spec is passed through unchanged, so only the height differs between the two
		// passes.
		super.onMeasure(widthMeasureSpec,measuredHeightSpecL);
	}
}
