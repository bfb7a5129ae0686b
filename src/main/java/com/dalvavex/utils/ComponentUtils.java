/*
 * Enables or disables a component in the calling app's own package through PackageManager,
 * reporting only whether the call threw.
 */
package com.dalvavex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Component 辅助类
 */
public class ComponentUtils {
    /**
     * 设置Activity的显示方式
     *
     * @param context      上下文
     * @param enabled      true 代表显示<br>
     *                     false 代表隐藏
     * @param activityName 组件类名
     */
    public static boolean setComponentEnabled(Context context, boolean enabled,
                                              String activityName) {
        // Stays true when getPackageManager returns null; only an exception sets it to false.
        boolean isOk = true;
        try {
            PackageManager pkgMgr = context.getPackageManager();
            ComponentName cmpName = new ComponentName(context.getPackageName(),
                    activityName);
            if (pkgMgr != null) {
                // DONT_KILL_APP keeps the app's process running after the change.
                pkgMgr.setComponentEnabledSetting(cmpName, enabled
                                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            isOk = false;
        }
        return isOk;
    }

}
