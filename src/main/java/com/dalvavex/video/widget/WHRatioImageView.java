/*
 * An image view whose measured height is forced to its measured width times aspectRatio, ignoring
 * the height the parent asked for.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvavex.utils.Logger2;

public class WHRatioImageView extends ImageView {
	private static final String TAG = "WHRatioImageView";
	/**
	 * Public and read on every measure, so a change takes effect only on the next layout pass.
	 */
	public float aspectRatio = 0.5625f;//W:H = 16:9

	public WHRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WHRatioImageView(Context context) {
		this(context, null);
	}

	public WHRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		// The cast truncates toward zero: width 1080 gives 1080*0.5625 = 607.5, so the height is
		// 607.
		int measuredHeightRel = (int) (measuredWidth * aspectRatio);

		Logger2.e(TAG, "width:" + measuredWidth + ","
								+ "height:" + measuredHeight + ","
								+ "relHeight:" + measuredHeightRel);

		setMeasuredDimension(measuredWidth, measuredHeightRel);
	}
}
