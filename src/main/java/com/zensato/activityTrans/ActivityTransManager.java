/*
 * Singleton handoff between two screens: ActivityTransitionHelper stores a TransItem with
 * setPending before starting the next activity, which then calls setTransListener and start with
 * its end view. start takes pending and listener and clears both, so each handoff runs at most
 * once. It lays a cover ImageView over the decor view, waits for the end view's next pre-draw,
 * then animates. clear drops a leftover cover for the given activity.
 */
package com.zensato.activityTrans;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zensato.activityTrans.listener.TransitionListener;
import com.zensato.activityTrans.model.TransItem;

/**
 * Runs the second half of a shared-cover transition: a cover image laid over the new activity at the place
 * the item had on the old screen moves and scales onto the end view, then is removed.
 * Without a pending item (the screen was not opened through ActivityTransitionHelper) it ends at once.
 */
public class ActivityTransManager {
    /**
     * Animation length in milliseconds.
     */
    private static final long DURATION = 300L;
    private static final ActivityTransManager INSTANCE = new ActivityTransManager();

    /**
     * Set just before the next activity starts; read and cleared by the next start.
     */
    private TransItem pending;
    private TransitionListener listener;
    /**
     * Last cover added, kept only so clear can remove it.
     */
    private ImageView cover;

    public static ActivityTransManager getInstance() {
        return INSTANCE;
    }

    void setPending(TransItem item) {
        pending = item;
    }

    public ActivityTransManager setTransListener(TransitionListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(Activity activity, final View endView) {
        // Both are copied and cleared first; without a listener nothing runs and the pending item
        // is discarded too.
        final TransitionListener l = listener;
        final TransItem item = pending;
        pending = null;
        listener = null;
        if (l == null) {
            return;
        }
        // With no item the listener still gets onEndViewReady and an end call with a null
        // animator, so callers handle both paths alike.
        if (item == null) {
            l.onEndViewReady(null, endView);
            l.asAnimatorListener().onAnimationEnd(null);
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView image = new ImageView(activity);
        image.setImageBitmap(item.getSnapshot());
        final Rect from = item.getStartRect();
        // Size clamped to at least 1 px so a zero-sized start rect still gives a valid layout.
        decor.addView(image, new FrameLayout.LayoutParams(Math.max(from.width(), 1), Math.max(from.height(), 1)));
        // Placed at the start rect's global coordinates, relative to the decor view.
        image.setX(from.left);
        image.setY(from.top);
        cover = image;
        l.onCoverReady(item, image);
        // Waits for pre-draw so endView has been laid out before its rect is read; the listener
        // removes itself so the animation starts once.
        endView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                endView.getViewTreeObserver().removeOnPreDrawListener(this);
                l.onEndViewReady(item, endView);
                animate(decor, image, from, endView, l);
                return true;
            }
        });
    }

    private void animate(final ViewGroup decor, final ImageView image, Rect from, View endView, final TransitionListener l) {
        Rect to = new Rect();
        endView.getGlobalVisibleRect(to);
        // Example: from 100x100 to 300x150 gives sx 3 and sy 1.5; a zero start size uses 1 and
        // avoids dividing by zero.
        float sx = from.width() == 0 ? 1f : to.width() / (float) from.width();
        float sy = from.height() == 0 ? 1f : to.height() / (float) from.height();
        // Pivot at the top-left corner, so scaling grows from the animated x,y and the corner
        // lands on to.left, to.top.
        image.setPivotX(0);
        image.setPivotY(0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(image, "x", from.left, to.left),
                ObjectAnimator.ofFloat(image, "y", from.top, to.top),
                ObjectAnimator.ofFloat(image, "scaleX", 1f, sx),
                ObjectAnimator.ofFloat(image, "scaleY", 1f, sy));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The cover is removed whether or not the caller's listener does anything.
                decor.removeView(image);
            }
        });
        set.addListener(l.asAnimatorListener());
        set.start();
    }

    public static void clear(Activity activity) {
        ImageView image = INSTANCE.cover;
        // Removes the cover only when it was built in that activity, so a call from another screen
        // leaves a running cover in place; the reference is dropped in every case.
        if (image != null && image.getParent() instanceof ViewGroup && image.getContext() == activity) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        INSTANCE.cover = null;
    }
}
