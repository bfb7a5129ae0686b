/*
 * Translates taps and drags on the player into player actions. A confirmed single tap toggles the
 * control panel. A drag is classed once per touch as horizontal (seek) or vertical (volume on the
 * right half, brightness on the left, landscape only). Each drag reports a fraction of screen size
 * to PlayerView and records its kind in endStat. Screen sizes are captured once in the
 * constructor, and enable is cleared by a touch that starts in the status bar.
 */
package tv.danmaku.ijk.media.support;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;

import tv.danmaku.ijk.media.PlayerView;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final static int FROM_FAST_SEEK = 0;
    public final static int FROM_BRIGHT = 1;
    public final static int FROM_VOLUME = 2;

    public final static int RESET = -1;
    private PlayerView playerView;

    private float screenWidthPixels;
    private boolean isVolume;
    private boolean isLandscape;
    private int screen_width = 0;
    private int screen_height = 0;
    private boolean isDownTouch;

    private int hotRegionHeight = 0;

    /**
     * Kind of the latest applied slide, one of the FROM_ values, or RESET before any slide.
     */
    public int endStat = RESET;

    public GestureListener(Context context, PlayerView playerView) {
        this.playerView = playerView;
        // Half the screen width: a drag starting right of this adjusts volume, otherwise
        // brightness.
        this.screenWidthPixels = context.getResources().getDisplayMetrics().widthPixels * 0.5f;

        // Captured once at construction, so later rotations do not update these sizes.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screen_width = display.getWidth();
        screen_height = display.getHeight();
        hotRegionHeight = DensityUtils.dip2px(playerView.getContext(), 60);
    }

    /**
     * Once cleared by onDown it stays false until setEnable(true) is called, so all scroll
     * handling is skipped.
     */
    private boolean enable = true;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Logger2.debug("GestureListener", "onDoubleTap");
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!playerView.isPrepare()) {
            return false;
        }

        if (playerView.isRecording()) {
            return true;
        }

        // Uses screen_width as the vertical bound. Taps within hotRegionHeight (60dp) of either
        // edge return false so the event is left to other handlers.
        if (playerView.isShowPanel() && !playerView.isPortrait()) {
            if (e.getY() < screen_width - hotRegionHeight && e.getY() > hotRegionHeight) {
                playerView.operatorPanel();
            } else {
                Logger2.debug("touch_test", "GestureListener onSingleTapUp");
                return false;
            }
            return true;
        }

        playerView.operatorPanel();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        isDownTouch = true;
        // A touch that starts inside the status-bar height disables scrolling from then on.
        if (e.getY() < DeviceInfo.getStatusBarHeight(AppContextHolder.getContext())) {
            enable = false;
        }
        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger2.debug("touch_test", "GestureListener onScroll");
        if (!enable) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        if (playerView.isPortrait() && !playerView.isSupportGesture()) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        if (!playerView.isPrepare()) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        if (playerView.isRecording()) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        // Deltas are measured from the initial down point, so each call reports the total movement
        // so far, not the step since the last call.
        float mOldX = e1.getX(), mOldY = e1.getY();
        float deltaY = mOldY - e2.getY();
        float deltaX = mOldX - e2.getX();

        Logger2.debug("GestureListener", "mOldY = " + mOldY + " mOldX = " + mOldX);

        // Direction and side are decided only on the first scroll after a down. Example: a first
        // step of distanceX 5, distanceY 12 locks the whole drag as vertical.
        if (isDownTouch) {
            isLandscape = Math.abs(distanceX) >= Math.abs(distanceY);
            isVolume = mOldX > screenWidthPixels;
            isDownTouch = false;
        }
        if (isLandscape) {
            if (e2.getY() < screen_width - hotRegionHeight && e2.getY() > hotRegionHeight)
            {
                // Example: dragging right by 200px with screen_height 1000 gives deltaX -200, so
                // 0.2 is passed.
                playerView.onProgressSlide(-deltaX / screen_height);
                endStat = FROM_FAST_SEEK;
            }
        } else {
            if (!playerView.isPortrait()) {
                /**
                 * 只有全屏模式下
                 */
                float percent = deltaY / screen_width;
                if (isVolume) {
                    playerView.onVolumeSlide(percent);
                    endStat = FROM_VOLUME;
                } else {
                    playerView.onBrightnessSlide(percent);
                    endStat = FROM_BRIGHT;
                }
            }
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
