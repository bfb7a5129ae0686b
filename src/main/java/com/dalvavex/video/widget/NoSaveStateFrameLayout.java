/*
 * Wraps a single view in a frame that takes over the child's layout params and stops state saving
 * and restoring at itself. wrap gives the child full-size params inside the new frame and returns
 * the frame for the caller to attach.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住一个 View 的 FrameLayout，不保存/恢复子 View 的状态
 */
public class NoSaveStateFrameLayout extends FrameLayout {

    public NoSaveStateFrameLayout(Context context) {
        super(context);
    }

    public static ViewGroup wrap(View child) {
        NoSaveStateFrameLayout wrapper = new NoSaveStateFrameLayout(child.getContext());
        // The child's old params are read before they are replaced below, so the frame sits where
        // the child would have sat.
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params != null) {
            wrapper.setLayoutParams(params);
        }
        child.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapper.addView(child);
        return wrapper;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this frame's own state is frozen, and no child's instance state is saved through
        // here.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
