/*
 * Swipe-right-to-go-back for an activity. attachToActivity moves the decor view's first child into
 * this layout and adds this layout to the decor in its place. onInterceptTouchEvent follows each
 * gesture from its down point and claims it once it becomes a mostly horizontal rightward drag
 * that did not start on an excluded view. onTouchEvent then slides the content with the finger,
 * and on release it either finishes the activity or snaps the content back.
 */
package com.dalvavex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 右滑返回：包住 Activity 的内容，向右拖过三分之一宽度时结束 Activity
 */
public class ScrollbackLayout extends FrameLayout {
    /**
     * Minimum rightward travel in pixels before a drag can be claimed.
     */
    private final int touchSlop;
    private final List<View> excludeViews = new ArrayList<>();
    private Activity activity;
    private View content;
    private boolean enabled = true;
    private float downX;
    private float downY;
    private boolean dragging;

    public ScrollbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Until this runs, content is null and interception is skipped entirely.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    public void setScrollbackEnable(boolean enable) {
        enabled = enable;
    }

    public void addExcludeView(View view) {
        excludeViews.add(view);
    }

    public void removeExcludeView(View view) {
        excludeViews.remove(view);
    }

    /**
     * True when the point lies inside the on-screen visible rect of any shown excluded view.
     * Hidden views are skipped.
     */
    private boolean inExcludedView(float x, float y) {
        Rect rect = new Rect();
        for (View view : excludeViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                // Example: with touchSlop 16, a move of dx 40 and dy 15 is claimed because 40 > 16
                // and 40 > 30. With dy 25 it is not claimed, since 40 is not above 50. The down
                // point, not the current one, is checked against excluded views.
                if (dx > touchSlop && dx > Math.abs(ev.getRawY() - downY) * 2 && !inExcludedView(downX, downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once true, dragging stays true for the rest of the gesture, and returning true hands the
        // remaining events to this layout's onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Movement left of the start point is clamped to 0, so the content never slides left.
        float dx = Math.max(0, ev.getRawX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example: on a 1080-pixel-wide layout the threshold is 360, so releasing at dx
                // 400 finishes the activity and dx 300 slides the content back. Cancel is treated
                // like up here.
                if (dx > getWidth() / 3f && activity != null) {
                    activity.finish();
                } else {
                    content.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
