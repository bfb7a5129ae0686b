/*
 * Touch surface for the player controls. It never intercepts children's events, feeds its own
 * touches to an optional GestureDetector, and runs an end-of-gesture callback when a touch
 * sequence finishes without the detector consuming that event.
 */
package tv.danmaku.ijk.media.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;

public class PlayerController extends RelativeLayout {
    private GestureDetector gestureDetector;
    private Runnable endGestureRunnable;

    public PlayerController(Context context) {
        super(context);
    }

    public PlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onEndGesture(Runnable runnable) {
        endGestureRunnable = runnable;
    }

    /**
     * Always returns false, so child views get events first. The super result is only logged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        Logger2.debug("touch_test", "videoBox interceptTouchEvent = " + result);
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug("touch_test", "videoBox onTouch");
        if (gestureDetector != null) {
            // If the detector consumes the final UP or CANCEL, the end callback below is skipped
            // for that gesture.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }
        // Masking strips the pointer index, so multi-touch actions compare by type.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (endGestureRunnable != null)
                endGestureRunnable.run();
        }
        return super.onTouchEvent(event);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
