/*
 * SeekBar that asks its parent to stop intercepting touches whenever it gets a touch event, so
 * dragging the thumb is not taken over by an enclosing gesture handler.
 */
package tv.danmaku.ijk.media.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.dalvavex.utils.Logger2;

public class DisallowInterceptSeekBar extends SeekBar {

    public DisallowInterceptSeekBar(Context context) {
        super(context);
    }

    public DisallowInterceptSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowInterceptSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger2.debug("touch_test", "SeekBar onTouchEvent");
        // Checked for null because a detached view has no parent.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
