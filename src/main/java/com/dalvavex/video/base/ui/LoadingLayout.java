/*
 * Shows a loading animation of two mask views sliding horizontally over the inflated loading_view
 * layout, started and stopped through setVisibility. start launches the first mask's sweep at once
 * and posts the second one 500 ms later, and the stopped flag keeps that delayed start from
 * running if stop() came in between. stop cancels both animators and hides the masks. A mask is
 * only started while it is GONE, so repeated start calls don't restart a sweep that is already
 * running.
 */
package com.dalvavex.video.base.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.dalvavex.utils.DensityUtils;
import com.dalvavex.video.R;

/**
 * 加载动画布局
 * <p/>
 */
@SuppressWarnings("unused")
public class LoadingLayout extends RelativeLayout {

    private View mask1;
    private View mask2;
    private boolean stopped;
    private int mask1Distance;
    private int mask2Distance;

    private ObjectAnimator animator1;
    private ObjectAnimator animator2;

    public LoadingLayout(Context context) {
        super(context);
        initView(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.loading_view, this);
        mask1 = findViewById(R.id.loading_mask1);
        mask2 = findViewById(R.id.loading_mask2);

        // Distances each sweep travels along X, converted from dp to pixels once at construction.
        mask1Distance = DensityUtils.dpToPx(191.0F);
        mask2Distance = DensityUtils.dpToPx(171.0F);
    }

    public void start() {
        stopped = false;
        // GONE serves as the idle marker here: stop() sets it, and start() sets VISIBLE once the
        // sweep begins.
        if (mask1.getVisibility() == GONE) {
            if (animator1 == null) {
                // The start value is the mask's translationX when the animator is first built;
                // later starts reuse that same range.
                animator1 = ObjectAnimator.ofFloat(mask1, "translationX", mask1.getTranslationX(), mask1Distance);
            }
            animator1.setDuration(800);
            animator1.setInterpolator(new LinearInterpolator());
            animator1.setRepeatCount(ObjectAnimator.INFINITE);
            animator1.start();
            mask1.setVisibility(VISIBLE);
        }

        if (mask2.getVisibility() == GONE) {
            if (animator2 == null) {
                animator2 = ObjectAnimator.ofFloat(mask2, "translationX", mask2.getTranslationX(), mask2Distance);
            }
            animator2.setDuration(800);
            animator2.setInterpolator(new LinearInterpolator());
            animator2.setRepeatCount(ObjectAnimator.INFINITE);
            // The no-argument Handler binds to the calling thread's Looper, so start must run on a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        animator2.start();
                        mask2.setVisibility(VISIBLE);
                    }
                }
            }, 500);

        }
    }

    public void stop() {
        stopped = true;
        if (mask1 != null) {
            mask1.clearAnimation();
            mask1.setTranslationY(0);
            mask1.setVisibility(GONE);
            if (animator1 != null) {
                animator1.cancel();
            }
        }
        if (mask2 != null) {
            mask2.clearAnimation();
            mask2.setTranslationY(0);
            mask2.setVisibility(GONE);
            if (animator2 != null) {
                animator2.cancel();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

}
