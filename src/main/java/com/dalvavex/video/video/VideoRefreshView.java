/*
 * A button the user can drag anywhere on the screen; it snaps to the left or right edge when
 * released, and a tap plays a praise animation. During a drag, onTouchEvent moves the view with
 * layout(). On release, snapToEdge calls alignLeft, which swaps the RelativeLayout parent rules
 * and saves the chosen side to shared preferences. getPosition reads that side back, 0 for left
 * and 1 for right, defaulting to right.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.SharedPrefsUtils;
import com.zensato.praise.anim.PraiseAnimator;
import com.zensato.praise.anim.PraiseEffect;

public class VideoRefreshView extends Button implements View.OnClickListener {

    /**
     * Raw screen coordinates of the previous touch event; each move shifts the view by the
     * difference from these.
     */
    private int lastX;

    private int lastY;

    /**
     * Raw coordinates where the current gesture started, used on release to tell a tap from a
     * drag.
     */
    private int downX;

    private int downY;

    private int screenWidth;

    private int screenHeight;

    private static final String PREFS_NAME = "video_refresh_view";

    private static final String KEY_POSITION = "position";

    public VideoRefreshView(Context context) {
        this(context, null);
    }

    public VideoRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(this);

        // Display size bounds dragging. It is read once here and not updated later.
        screenWidth = DensityUtils.getDisplayMetrics().widthPixels;
        screenHeight = DensityUtils.getDisplayMetrics().heightPixels;
    }

    @Override
    public void onClick(View v) {
        PraiseAnimator.with(new PraiseEffect())
                .duration(1000L)
                .playOn(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                downX = lastX;
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;

                // Each clamp shifts the whole rectangle rather than shrinking it; for example,
                // width 100 and a new left of -20 give left 0 and right 100.
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - getHeight();
                }

                layout(left, top, right, bottom);

                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Snapping happens on every release, including taps.
                snapToEdge();

                // Movement under 10 pixels on both axes falls through to super, so the platform
                // reports a click. A longer drag returns true and swallows the click.
                int checkX = (int) Math.abs(event.getRawX() - downX);
                int checkY = (int) Math.abs(event.getRawY() - downY);

                // a short press is left to the default handling so it counts as a click
                if (checkX < 10 && checkY < 10) {
                    break;
                }

                return true;
        }
        return super.onTouchEvent(event);
    }

    private void snapToEdge() {
        // Chooses the side from the last touch x: on a 1080-pixel-wide screen, x 400 snaps left
        // and x 600 snaps right. The current top is kept as a margin so the vertical drag offset
        // survives the relayout.
        ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin =
                getTop() - ((View) getParent()).getPaddingTop();
        if (lastX < screenWidth / 2) {
            alignLeft(true);
        } else {
            alignLeft(false);
        }
    }

    public void alignLeft(boolean isLeft) {
        // Assumes a RelativeLayout parent; other LayoutParams would make this cast throw.
        RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) getLayoutParams();
        parames.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        parames.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        if (isLeft) {
            // removeRule exists only from API 17, so older versions clear the opposite rule by
            // setting it to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                parames.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                parames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }
            parames.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            setPosition(0);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                parames.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                parames.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            }
            parames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            setPosition(1);
        }

        setLayoutParams(parames);
    }

    public static void setPosition(int position) {
        SharedPrefsUtils.putInFile(PREFS_NAME, AppContextHolder.getContext(), KEY_POSITION, position);
    }

    public static int getPosition() {
        return (Integer) SharedPrefsUtils.getFromFile(PREFS_NAME, AppContextHolder.getContext(), KEY_POSITION, 1);
    }
}
