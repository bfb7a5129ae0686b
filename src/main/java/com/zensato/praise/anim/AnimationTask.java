/*
 * Runs a scale pop on a view. Each start() drops the previous AnimatorSet and builds a fresh one,
 * so prepare() always fills an empty set through getAnimatorSet(). Listeners added through
 * getAnimatorSet() are carried over to every new set.
 */
package com.zensato.praise.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * One animation run on a target view: a short scale-up and back ("praise" pop).
 * Subclasses give other effects through {@link #prepare(View)}.
 */
public class AnimationTask {
    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Subclasses add their animators to getAnimatorSet(); when start() calls this, that already
     * returns the new, empty set.
     */
    protected void prepare(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.4f, 1f),
                ObjectAnimator.ofFloat(target, "scaleY", 1f, 1.4f, 1f));
    }

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    public void start(View target, long duration) {
        AnimatorSet previous = animatorSet;
        // The cancel comes before the copy, so listeners of a running set get its cancel and end
        // callbacks before they move to the new set.
        previous.cancel();
        animatorSet = new AnimatorSet();
        // Animator.getListeners() returns null, not an empty list, when no listener was ever
        // added.
        if (previous.getListeners() != null) {
            for (Animator.AnimatorListener listener : previous.getListeners()) {
                animatorSet.addListener(listener);
            }
        }
        prepare(target);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public void cancel() {
        animatorSet.cancel();
    }
}
