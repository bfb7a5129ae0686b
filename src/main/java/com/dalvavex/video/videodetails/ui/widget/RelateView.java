/*
 * Layout that holds an animation-recycle callback from DetailAdapter and lets callers cancel that
 * callback's animations through recycleAnimation.
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dalvavex.video.videodetails.ui.adapter.DetailAdapter;

public class RelateView extends RelativeLayout {

    private DetailAdapter.AnimationRecycleCallback recycleCallback;

    public RelateView(Context context) {
        super(context);
    }

    public RelateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationRecycle(DetailAdapter.AnimationRecycleCallback callback) {
        recycleCallback = callback;
    }

    public DetailAdapter.AnimationRecycleCallback getAnimationRecycle() {
        return recycleCallback;
    }

    /**
     * A no-op until setAnimationRecycle supplies a callback; passing null there disables it again.
     */
    public void recycleAnimation() {
        if (recycleCallback != null) {
            recycleCallback.cancelAnimations();
        }
    }

}
