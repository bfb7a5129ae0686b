package cn.prilafen.news.wangfei.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Immersive status bar: the screen draws under a translucent status bar, and the top view (a spacer at
 * the top of the layout) takes the status bar's height so the content starts below it.
 */
public class ImmersedStatusbarUtils {

    public static void initAfterSetContentView(Activity activity, View topview) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (topview != null) {
            ViewGroup.LayoutParams params = topview.getLayoutParams();
            params.height = CommonUtil.getStatusBarHeight(activity);
            topview.setLayoutParams(params);
        }
    }
}
