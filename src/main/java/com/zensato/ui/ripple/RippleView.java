/*
 * On each press seen by the layout, records the touch point and animates a circle's radius from 0
 * to the layout's larger side over 300 ms, while its alpha fades to 0. The animator's update
 * callback writes radius and alpha and invalidates. dispatchDraw reads them and paints the circle
 * over the children.
 */
package com.zensato.ui.ripple;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A layout root that draws a growing, fading circle from the touch point when pressed. */
public class RippleView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX;
    private float centerY;
    private float radius;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Only the colour part lasts; every animation frame overwrites the alpha through setAlpha.
        paint.setColor(0x22000000);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting sees the press even when a child consumes it, and returning super's answer
        // leaves delivery to the children unchanged.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startRipple(event.getX(), event.getY());
        }
        return super.onInterceptTouchEvent(event);
    }

    private void startRipple(float x, float y) {
        centerX = x;
        centerY = y;
        // The end radius is the larger side, so on a 720x1280 layout the circle grows to 1280 px.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, Math.max(getWidth(), getHeight()));
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                // The alpha falls linearly from 0x22 (34) to 0, so halfway through, a fraction of
                // 0.5 gives 17.
                paint.setAlpha((int) (0x22 * (1f - animation.getAnimatedFraction())));
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The radius stays 0 until the first press, so nothing is drawn before then.
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
