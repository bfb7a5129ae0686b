/*
 * A LinearLayout that intercepts every touch event, so its children never get touches and every
 * gesture goes to the container's own touch handling.
 */
package com.zensato.praise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PraiseViewContainer extends LinearLayout {

	public PraiseViewContainer(Context context) {
		super(context);
	}
	
	public PraiseViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PraiseViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
}
