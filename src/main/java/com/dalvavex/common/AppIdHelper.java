package com.dalvavex.common;

import android.content.Context;

import com.dalvavex.appinfo.PackageUtils;

public class AppIdHelper {

    /** The version the player SDK is told (its "app version"): the package's versionCode. */
    public static int getAppId(Context context, String packageName) {
        return PackageUtils.getVersionCode(context, packageName);
    }
}
