/*
 * Holds a task and a duration and hands both to AnimationTask.start() when playOn() is called.
 */
package com.zensato.praise.anim;

import android.view.View;

/** Fluent starter: PraiseAnimator.with(task).duration(ms).playOn(view). */
public class PraiseAnimator {
    private final AnimationTask task;
    /**
     * Used as 1000 ms when duration() is never called, and reused by later playOn() calls.
     */
    private long duration = 1000L;

    private PraiseAnimator(AnimationTask task) {
        this.task = task;
    }

    public static PraiseAnimator with(AnimationTask task) {
        return new PraiseAnimator(task);
    }

    public PraiseAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationTask playOn(View target) {
        task.start(target, duration);
        return task;
    }
}
