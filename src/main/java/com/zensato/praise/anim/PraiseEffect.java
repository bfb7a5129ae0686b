package com.zensato.praise.anim;

import android.animation.ObjectAnimator;
import android.view.View;

/** The praise effect: the view pops up, floats up a little and fades back in place. */
public class PraiseEffect extends AnimationTask {
    @Override
    protected void prepare(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.5f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.5f, 1f),
                ObjectAnimator.ofFloat(target, "translationY", 0f, -target.getHeight() / 2f, 0f),
                ObjectAnimator.ofFloat(target, "alpha", 1f, 0.5f, 1f));
    }
}
