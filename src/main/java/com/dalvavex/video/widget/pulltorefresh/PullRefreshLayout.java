/*
 * Pull-to-refresh container. wrap adds the scrollable target at full size, with a progress bar and
 * a tip bar drawn over it. A downward drag that starts while the target cannot scroll further up
 * is intercepted and moves the target by half the finger travel. Releasing past refreshDistance
 * enters refreshing and notifies the listener; otherwise the target springs back. The refreshing
 * flag blocks new pulls until setRefreshing(false) clears it and resets the offset.
 */
package com.dalvavex.video.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新：包住一个可滚动的 View，内容在顶部时向下拉过阈值松手即刷新；刷新结果以提示条显示
 */
public class PullRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final long TIP_DURATION_MS = 1500;
    private static final long CORRECT_POSITION_INTERVAL_MS = 1000;

    private final int touchSlop;
    /**
     * 64 dp in pixels. At density 3 this is 192 px, and because the offset is half the travel, the
     * finger must move 384 px.
     */
    private final int refreshDistance;
    private final ProgressBar progress;
    private final TextView tipView;
    private View target;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private long correctPositionTime;

    /**
     * Posted by setTipResult. It is removed before each new tip, so an older timer cannot hide a
     * newer tip early.
     */
    private final Runnable hideTip = new Runnable() {
        @Override
        public void run() {
            tipView.setVisibility(GONE);
        }
    };

    public PullRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setVisibility(GONE);
    }

    /**
     * Must be called before touch handling does anything, since interception is skipped while
     * target is null. The later addView calls draw the progress bar and tip above the target.
     */
    public void wrap(View view) {
        target = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        // The tip bar is half the refresh distance tall, for example 96 px at density 3.
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance / 2, Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * @param notify 为 true 时开始刷新会回调 {@link OnRefreshListener#onRefresh()}
     */
    public void setRefreshing(boolean refreshing, boolean notify) {
        // start is true only on a false-to-true change, so calling this again while already
        // refreshing does not call the listener a second time.
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        progress.setVisibility(refreshing ? VISIBLE : GONE);
        // Only ending a refresh resets the target. Starting one leaves the target at its pulled
        // offset under the progress bar.
        if (!refreshing && target != null) {
            target.setTranslationY(0);
        }
        if (start && notify && listener != null) {
            listener.onRefresh();
        }
    }

    public void setTipColor(int backgroundColor, int textColor) {
        tipView.setBackground(new ColorDrawable(backgroundColor));
        tipView.setTextColor(textColor);
    }

    /** 显示一条刷新结果提示，片刻后隐藏 */
    public void setTipResult(String tip, boolean keep) {
        // Any pending hide is dropped first. With keep true the tip stays until a later call posts
        // a new hide.
        removeCallbacks(hideTip);
        tipView.setText(tip);
        tipView.setVisibility(VISIBLE);
        if (!keep) {
            postDelayed(hideTip, TIP_DURATION_MS);
        }
    }

    /** 刷新前把列表滚回指定位置（一秒内只做一次） */
    public void setToCorrectPosition(int position) {
        // Skips the call when resetCorrectPositionTime ran less than a second earlier: a reset at
        // t blocks a call at t+400 ms but allows one at t+1000 ms. This method never updates the
        // timestamp itself, and only AbsListView targets are moved.
        if (System.currentTimeMillis() - correctPositionTime < CORRECT_POSITION_INTERVAL_MS) {
            return;
        }
        if (target instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) target).setSelection(position);
        }
    }

    public void resetCorrectPositionTime() {
        correctPositionTime = System.currentTimeMillis();
    }

    public void setPaddingHorizontal(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public void setPaddingVertical(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || target == null || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop, made while the target is at its top, starts
                // a pull. Other moves are left to the target.
                if (ev.getY() - downY > touchSlop && !target.canScrollVertically(-1)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // Half the finger travel from the down point, clamped to 0 above that point.
        float offset = Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY(offset);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Example: with refreshDistance 192, a 400 px drag gives offset 200 and starts a
                // refresh; a 300 px drag gives 150 and springs back.
                if (offset >= refreshDistance) {
                    setRefreshing(true, true);
                } else {
                    target.setTranslationY(0);
                }
                break;
            // Cancel never starts a refresh, whatever the offset.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                target.setTranslationY(0);
                break;
            default:
                break;
        }
        return true;
    }
}
