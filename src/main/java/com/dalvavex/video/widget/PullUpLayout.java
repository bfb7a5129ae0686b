/*
 * Implements a panel that moves itself vertically with setY, between a closed position originY and
 * an open position topOffset (100dp from the top). Its height is the cached screen height minus
 * topOffset. Touch interception starts a drag once vertical travel passes the touch slop.
 * onTouchEvent then turns finger travel into offsets with extra resistance, and applyOffset clamps
 * every move into the range and reports progress to a PullListener. On release, either the
 * accumulated drag or the midpoint picks the open or close animation, and both animations move the
 * view through the same applyOffset. Until setViews supplies the top view, measure and layout skip
 * all children.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;

public class PullUpLayout extends RelativeLayout {

    private static final String TAG = "PullUpLayout";
    private static final int INVALID_POINTER = -1;
    private static final float UNIT_FLOAT = 1.0f;
    private static final float INTERPOLATOR_FACTOR = 2;
    private static final int DEFAULT_FINAL_OFFSET_DP = 64;
    /**
     * Closed resting Y. Zero means not yet known, and applyOffset then records the current Y the
     * first time it runs.
     */
    int originY = 0;
    private View contentView;
    private View topView;
    private View bottomView;
    private View extraView;
    /**
     * Set while a downward drag starts at the open position and the listener refuses canPull.
     * While it is set, drag events go to topView and the panel stays put.
     */
    private boolean closing;
    private PullListener pullListener;
    /**
     * Sum of the signed offsets applied during one drag, positive when moving up. It is reset to 0
     * on release.
     */
    private int dragOffset = 0;

    /**
     * Each animation frame calls applyTransformation, which sets the panel Y directly. The
     * Transformation is left untouched, so the view matrix does not change.
     */
    private final Animation closeAnimation = new Animation() {

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            applyCloseFraction(interpolatedTime);
        }
    };

    private final Animation openAnimation = new Animation() {

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            applyOpenFraction(interpolatedTime);
        }
    };


    private Animation.AnimationListener openListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Rereads the final Y so the next animation starts from where this one ended.
            currentY = (int) getY();
            if (pullListener != null) {
                pullListener.onOpened();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Animation.AnimationListener closeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            currentY = (int) getY();
            // Ends the closing mode that the intercept step may have set.
            closing = false;
            if (pullListener != null) {
                pullListener.onClosed();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public int closeDuration;
    public int openDuration;
    private float initialTouchY;
    private Interpolator interpolator = new DecelerateInterpolator(INTERPOLATOR_FACTOR);
    private int touchSlop;
    private int finalOffset;
    private int pullDistancePx;
    private int topOffset;
    private boolean isDragging;
    private int activePointerId;
    private int paddingHorizontal;
    private float dragProgress;
    private int currentY;
    private int animationStartY;

    public PullUpLayout(final Context context) {
        this(context, null);
    }

    public PullUpLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Both durations default to the platform medium animation time; they are public fields
        // callers can overwrite.
        openDuration = closeDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // pullDistancePx and finalOffset start equal (64dp), so a drag of that distance gives
        // dragProgress 1.
        pullDistancePx = dpToPx(DEFAULT_FINAL_OFFSET_DP);
        finalOffset = pullDistancePx;

        topOffset = dpToPx(100);

        // setWillNotDraw(false) keeps this layout's own draw pass enabled.
        setWillNotDraw(false);
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
    }

    public int getFinalOffset() {
        return finalOffset;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width follows the parent spec, but height ignores it and is always screen height minus
        // topOffset. For example, a 2000px screen with topOffset 300px gives a height of 1700px.
        setMeasuredDimension(resolveMeasureSize(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec))
                , DeviceInfo.getScreenHeightCached(getContext()) - topOffset);

        findChildViews();
        if (topView == null) return;
        final int childHSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingRight() - getPaddingLeft(), MeasureSpec.EXACTLY);
        final int childVSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);


        topView.measure(childHSpec, childVSpec);

        contentView.measure(childHSpec, childVSpec);


        if (bottomView != null) {
            int hsPec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingRight() - getPaddingLeft() - 2 * paddingHorizontal, MeasureSpec.EXACTLY);
            // The bottom bar is a fixed 32dp strip, narrowed by paddingHorizontal on both sides.
            int vsPec = MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(getContext(), 32.0f), MeasureSpec.EXACTLY);
            bottomView.measure(hsPec, vsPec);
        }
    }

    protected int resolveMeasureSize(int measureMode, int defSize) {
        // UNSPECIFIED (and any unknown mode) yields 0; AT_MOST and EXACTLY both take the spec
        // size.
        if (measureMode == MeasureSpec.UNSPECIFIED) {
            return 0;
        } else if (measureMode == MeasureSpec.AT_MOST) {
            return defSize;
        } else if (measureMode == MeasureSpec.EXACTLY) {
            return defSize;
        } else {
            return 0;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        findChildViews();
        if (topView == null) return;
        Logger2.log(TAG, "onLayout = " + getY() + " isEnabled = " + isEnabled());
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        topView.layout(paddingLeft + paddingHorizontal, paddingTop
                , paddingLeft + width - paddingRight - paddingHorizontal
                , paddingTop + height - paddingBottom);

        if (bottomView != null) {
            // The bottom bar spans from paddingTop to an absolute bottom of 32dp, so it sits at
            // the top edge of the panel.
            bottomView.layout(paddingLeft + paddingHorizontal, paddingTop
                    , paddingLeft + width - paddingRight - paddingHorizontal
                    , DensityUtils.dpToPx(getContext(), 32.0f));
        }

        contentView.layout(paddingLeft + paddingHorizontal, paddingTop
                , paddingLeft + width - paddingRight - paddingHorizontal
                , paddingTop + height - paddingBottom);

        // Reapplies the content shift after layout, since layout resets contentView's top.
        adjustContentPosition();
    }

    /**
     * Whenever Y lies between topOffset and screen height minus topOffset, content is moved up by
     * half of Y's distance below topOffset. For example, topOffset 100 and Y 300 give
     * setTop(-100).
     */
    private void adjustContentPosition() {
        if (getY() >= topOffset && getY() <= DeviceInfo.getScreenHeightCached(getContext()) - topOffset) {
            DeviceInfo.getScreenHeightCached(getContext());
            contentView.setTop((int) (topOffset - getY()) / 2);
        }
    }

    /**
     * Runs only while any of the three views is unset. It assigns contentView to the last child
     * that is neither topView nor bottomView.
     */
    private void findChildViews() {
        if (contentView == null || topView == null || bottomView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child != bottomView && child != topView) {
                    contentView = child;
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;

        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
            case MotionEvent.ACTION_DOWN: {
                if (!closing) {
                    // Touching down re-clamps the current position and records originY if it is
                    // still unknown. This is skipped while closing, so that gesture keeps the
                    // panel still.
                    applyOffset(0, true);
                }

                activePointerId = MotionEventCompat.getPointerId(event, 0);
                isDragging = false;
                final float initialTouchY = getPointerY(event, activePointerId);
                // A -1 result means the pointer id was not found in this event.
                if (initialTouchY == -1.0f) return false;
                this.initialTouchY = initialTouchY;
                dragProgress = UNIT_FLOAT * 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == INVALID_POINTER) return false;

                final float currentTouchY = getPointerY(event, activePointerId);
                if (currentTouchY == -1) return false;

                final float yOffset = initialTouchY - currentTouchY;


                // Any vertical move past the slop starts a drag while the panel is below the open
                // position. At the open position, only a downward move starts one, and it enters
                // closing mode when canDrag holds.
                if (Math.abs(yOffset) > touchSlop && getY() > topOffset) {
                    isDragging = true;
                } else if (yOffset < -touchSlop && getY() == topOffset) {
                    isDragging = true;
                    closing = canDrag();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activePointerId = INVALID_POINTER;
                isDragging = false;
                break;
            }
        }
        // Returning true steals the gesture from children, so later events reach onTouchEvent.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events that arrive without an active drag go to the normal RelativeLayout handling.
        if (!isDragging) return super.onTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Makes the newly pressed pointer the active one and measures from its current
                // position.
                final int pointerId = MotionEventCompat.getActionIndex(event);
                activePointerId = MotionEventCompat.getPointerId(event, pointerId);
                initialTouchY = MotionEventCompat.getY(event, pointerId);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;

            case MotionEvent.ACTION_MOVE: {

                final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (pointerIndex < 0) return false;
                final float currentTouchY = MotionEventCompat.getY(event, pointerIndex);

                final float yOffset = initialTouchY - currentTouchY;

                // In closing mode the move is handed to topView, and the panel itself does not
                // move.
                if (closing) {
                    topView.dispatchTouchEvent(event);
                    break;
                }
                // yOffset is positive when the finger moves up. It is measured from initialTouchY,
                // so each move event's offset reflects total travel since the touch started.
                final float movedDist = yOffset * UNIT_FLOAT;
                dragProgress = UNIT_FLOAT * movedDist / pullDistancePx;
                dragProgress = Math.min(UNIT_FLOAT, Math.abs(dragProgress));

                // Extra resistance once the drag goes past the pull distance
                final float overSlide = Math.abs(movedDist) - pullDistancePx;
                final float naturalOffset = finalOffset * UNIT_FLOAT;

                // X is how far the drag has gone past pullDistancePx, in units of finalOffset,
                // capped at 2 and then divided by 4, so it lies in 0..0.5. The slingshot term
                // 8*(X-X²)*finalOffset then grows from 0 to 2*finalOffset. With 64px for both, a
                // 96px drag gives X=0.125, slingshot 56 and targetY 120. A drag of 192px or more
                // gives the maximum of 192.
                double X = Math.max(0f, Math.min(overSlide, 2 * naturalOffset) / naturalOffset);
                X /= 4.0;
                final float slingshotDist = (2f * 2f) * ((float) (X - Math.pow(X, 2)) * 2.0f) * naturalOffset;

                final int targetY = (int) (slingshotDist + naturalOffset * dragProgress);
                // Restores the drag direction. The sign is flipped for applyOffset because moving
                // up means a smaller Y.
                int off = targetY * (yOffset < 0 ? -1 : 1);
                dragOffset += off;
                applyOffset(-off, true);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (activePointerId == INVALID_POINTER) {
                    return false;
                }

                if (closing) {
                    topView.dispatchTouchEvent(event);
                    return false;
                }

                isDragging = false;

                // A net drag larger than topOffset in either direction decides the result
                // directly. Otherwise the position relative to the midpoint of originY and
                // topOffset decides it: at or above the midpoint opens, below it closes.
                if (dragOffset > topOffset) {
                    animateOpen();
                } else if (dragOffset < -topOffset) {
                    closing = false;
                    animateClose();
                } else if (isBeforeMidpoint()) {
                    animateOpen();
                } else if (isBeyondMidpoint()) {
                    closing = false;
                    animateClose();
                }

                // Clears the drag state so the next gesture starts fresh.
                dragOffset = 0;
                activePointerId = INVALID_POINTER;
                return false;
            }
            default: {
                break;
            }
        }
        // Consumes move and pointer events while dragging.
        return true;
    }

    private boolean isBeyondMidpoint() {
        // Uses integer division: originY 1000 and topOffset 100 give a midpoint of 550.
        return getY() > (originY + topOffset) / 2;
    }

    private boolean isBeforeMidpoint() {
        return getY() <= (originY + topOffset) / 2;
    }

    private void animateClose() {
        // The animation interpolates from the last recorded position, not from a fresh read of
        // getY.
        animationStartY = currentY;
        closeAnimation.reset();
        closeAnimation.setDuration(closeDuration);
        closeAnimation.setInterpolator(interpolator);
        closeAnimation.setAnimationListener(closeListener);
        this.clearAnimation();
        this.startAnimation(closeAnimation);
    }

    private void animateOpen() {
        animationStartY = currentY;
        openAnimation.reset();
        openAnimation.setDuration(openDuration);

        openAnimation.setInterpolator(interpolator);
        openAnimation.setAnimationListener(openListener);
        this.clearAnimation();
        this.startAnimation(openAnimation);
    }

    private void applyOpenFraction(float interpolatedTime) {
        if (topOffset > 0) {
            // Each frame computes an absolute target between the start Y and topOffset, then
            // converts it to a delta for applyOffset. Passing false leaves the open and closed
            // callbacks to the animation listeners.
            int targetY = animationStartY + (int) ((topOffset - animationStartY) * interpolatedTime);
            applyOffset((int) (targetY - getY()), false);
        }
    }

    private void applyCloseFraction(float interpolatedTime) {
        // If originY was never recorded (still 0), closing does not move the panel.
        if (originY > 0) {
            int targetY = animationStartY + (int) ((originY - animationStartY) * interpolatedTime);
            applyOffset((int) (targetY - getY()), false);
        }
    }

    public void setExtraView(View view) {
        this.extraView = view;
    }

    /**
     * Requires at least two entries: views[0] is the top view and views[1] an optional bottom bar,
     * which may be null. This layout takes over views[0]'s existing layout params, and views[0] is
     * then resized to fill it.
     */
    public void setViews(PullListener listener, View... views) {

        LayoutParams params = (LayoutParams) views[0].getLayoutParams();
        if (params != null) {
            setLayoutParams(params);
        }

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        views[0].setLayoutParams(params);
        addView(views[0]);
        topView = views[0];

        if (views[1] != null) {
            addView(views[1]);
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            views[1].setLayoutParams(params);
            bottomView = views[1];
            // The bottom bar stays hidden until applyOffset reaches the open position.
            bottomView.setVisibility(INVISIBLE);
        }

        pullListener = listener;
    }

    /**
     * If the active pointer lifts, tracking moves to another pointer (index 0, or 1 if 0 was
     * lifted), and initialTouchY is re-based to its Y.
     */
    private void handlePointerUp(MotionEvent event) {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            initialTouchY = MotionEventCompat.getY(event, newPointerIndex);
        }
    }

    private float getPointerY(MotionEvent event, int pointerId) {
        final int pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
        return pointerIndex < 0 ? -1f : MotionEventCompat.getY(event, pointerIndex);
    }

    public void setPaddingHorizontal(int paddingHorizontal) {
        this.paddingHorizontal = paddingHorizontal;
    }

    public void setOriginY(int originY) {
        this.originY = originY;
    }

    public int getOriginY() {
        return originY;
    }

    /**
     * Every position change goes through here. The target is clamped into topOffset..originY, and
     * bottomView is visible only when clamped at topOffset.
     */
    private void applyOffset(int off, boolean byFinger) {
        if (originY == 0) {
            originY = (int) getY();
        }

        int targetY = (int) (getY() + off);

        if (targetY <= topOffset) {
            targetY = topOffset;
            if (bottomView != null) {
                bottomView.setVisibility(VISIBLE);
            }
        } else if (targetY >= topOffset) {
            if (bottomView != null) {
                bottomView.setVisibility(INVISIBLE);
            }
            if (targetY > originY) {
                targetY = originY;
            }
        }

        final int previousY = (int) getY();
        setY(targetY);
        adjustContentPosition();
        currentY = (int) getY();

        if (pullListener != null) {
            // Progress counts pixels moved above originY divided by topOffset, and is capped at 1.
            // For example, originY 1000, current Y 950 and topOffset 100 report 0.5.
            float pe = Math.max(0, originY - currentY);
            float progress = pe / topOffset;
            pullListener.onPull(Math.min(UNIT_FLOAT, progress));
            // onOpened and onClosed fire here only for finger moves that actually changed Y and
            // reached an end. Animated moves report through the animation listeners instead.
            if (byFinger && previousY != targetY) {
                if (targetY == originY) {
                    pullListener.onClosed();
                } else if (targetY == topOffset) {
                    pullListener.onOpened();
                }
            }
        }

        if (extraView != null) {
            // Keeps extraView 24dp above the panel's top edge.
            extraView.setY(targetY - dpToPx(24));
        }


    }

    /**
     * True only when a listener exists and its canPull returns false.
     */
    private boolean canDrag() {
        return pullListener != null && !pullListener.canPull();
    }

    private int dpToPx(int dp) {
        final Resources res = getContext().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Both public methods do nothing while the view is disabled.
     */
    public void close() {
        if (isEnabled()) {
            animateClose();
        }
    }

    public void open() {
        if (isEnabled()) {
            animateOpen();
        }
    }

    /**
     * canPull is asked when a downward drag begins at the open position. onPull receives progress
     * in 0..1 on every position change, and onOpened and onClosed mark the two ends.
     */
    public interface PullListener {
        boolean canPull();
        void onPull(float progress);
        void onOpened();
        void onClosed();
    }
}
