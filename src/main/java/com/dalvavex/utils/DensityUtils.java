/*
 * Converts dp to whole pixels from the display density, using the app context when none is given;
 * dip2px and dp2px are other names for dpToPx.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    public static DisplayMetrics getDisplayMetrics() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // For non-negative dp, adding 0.5 before the int cast rounds to the nearest pixel: 10 dp
        // at density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(AppContextHolder.getContext(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }
}
