/*
 * Works out the activity's current orientation as an ActivityInfo constant. It first decides
 * whether the device's natural (rotation 0) orientation is portrait, using the display rotation
 * and the current pixel size. It then maps each quarter-turn of rotation to portrait, landscape or
 * their reverses accordingly.
 */
package tv.danmaku.ijk.media.support;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Surface;

public class ScreenHelper {

    /**
     * The orientation the activity is shown in now, as an ActivityInfo.SCREEN_ORIENTATION_* value
     * (portrait, landscape or their reverse), from the display rotation and the window's shape.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The device is naturally portrait if it is tall when unrotated or wide when turned a
        // quarter. A portrait phone at ROTATION_90 reports 1280x720, which gives true and then
        // LANDSCAPE. A square screen gives false.
        boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);
        switch (rotation) {
            case Surface.ROTATION_0:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_90:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            // This covers ROTATION_270, the only other value getRotation() returns.
            default:
                return naturalPortrait ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }
}
