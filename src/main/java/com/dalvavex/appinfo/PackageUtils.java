package com.dalvavex.appinfo;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** versionCode of the installed package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
