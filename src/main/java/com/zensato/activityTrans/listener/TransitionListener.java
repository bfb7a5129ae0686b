package com.zensato.activityTrans.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import com.zensato.activityTrans.model.TransItem;

/** Callbacks of a shared-cover transition, in order: cover ready, end view ready, animation end or cancel. */
public abstract class TransitionListener {
    public abstract void onCoverReady(TransItem transItem, ImageView splitImage);

    public abstract void onEndViewReady(TransItem transItem, View endView);

    protected void onAnimationEnd(Animator animation) {
    }

    /** The end and cancel callbacks as a listener of the transition's animator. */
    public Animator.AnimatorListener asAnimatorListener() {
        return new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                TransitionListener.this.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    TransitionListener.this.onAnimationEnd(animation);
                }
            }
        };
    }

    protected void onAnimationCancel(Animator animation) {
    }
}
