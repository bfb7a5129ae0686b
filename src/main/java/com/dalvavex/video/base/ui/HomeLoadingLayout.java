/*
 * A scrolling placeholder with three loading items whose covers are sized to the screen width at
 * 16:9, and which pulse in alpha while visible. The constructor computes the cover height,
 * onFinishInflate looks up the three children and applies that height, and setVisibility starts or
 * cancels the staggered fade animators, which are created lazily and reused. The inflated content
 * must contain views with ids loading_view_1 to loading_view_3, each holding a loading_iv_cover
 * ImageView, before setVisibility(VISIBLE) is called.
 */
package com.dalvavex.video.base.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.dalvavex.video.R;

@SuppressWarnings("unused")
public class HomeLoadingLayout extends ScrollView {

    private View[] loadingViews;
    /**
     * One animator per loading view, created on first start and reused afterwards; its length of 3
     * must match the three entries in loadingViews.
     */
    private ObjectAnimator[] animators = new ObjectAnimator[3];
    private int coverHeight;
    private ImageView cover1;
    private ImageView cover2;
    private ImageView cover3;

    public HomeLoadingLayout(Context context) {
        this(context, null);
    }

    public HomeLoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Example: a 1080px-wide screen gives 1080 * 9 / 16 = 607, since integer division drops
        // the .5.
        coverHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View loadingView1 = findViewById(R.id.loading_view_1);
        View loadingView2 = findViewById(R.id.loading_view_2);
        View loadingView3 = findViewById(R.id.loading_view_3);
        loadingViews = new View[]{loadingView1, loadingView2, loadingView3};
        cover1 = (ImageView) loadingView1.findViewById(R.id.loading_iv_cover);
        cover2 = (ImageView) loadingView2.findViewById(R.id.loading_iv_cover);
        cover3 = (ImageView) loadingView3.findViewById(R.id.loading_iv_cover);
        // 动态设置cover的高度，保证cover是16:9的
        ViewGroup.LayoutParams layoutParams = cover1.getLayoutParams();
        layoutParams.height = coverHeight;
        layoutParams = cover2.getLayoutParams();
        layoutParams.height = coverHeight;
        layoutParams = cover3.getLayoutParams();
        layoutParams.height = coverHeight;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimations();
        } else {
            stopAnimations();
        }
    }

    private void startAnimations() {
        final int length = animators.length;
        for (int i = 0; i < length; i++) {

            ObjectAnimator animator = animators[i];
            if (animator == null) {
                // Fades from fully opaque to 0.3 and back in each 1500 ms cycle, repeating 50 more
                // times, so it runs about 76 s unless restarted.
                animator = ObjectAnimator.ofFloat(loadingViews[i], "alpha", 1f, 0.3f, 1f);
                animator.setDuration(1500);
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatMode(ObjectAnimator.RESTART);
                animator.setRepeatCount(50);
                // Delays of 0, 500 and 1000 ms make the three items pulse one after another.
                animator.setStartDelay(i * 500);
                animators[i] = animator;
            }
            animator.start();
        }
    }

    private void stopAnimations() {
        int length = animators.length;
        for (int i = 0; i < length; i++) {
            ObjectAnimator animator = animators[i];
            if (animator != null) {
                animator.cancel();
            }
        }
    }
}
