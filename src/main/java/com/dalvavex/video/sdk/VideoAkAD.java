/*
 * Thin wrapper that passes the context and the debug and Wi-Fi scan flags straight to
 * AKAD.initSdk.
 */
package com.dalvavex.video.sdk;

import android.content.Context;

import com.ak.android.shell.AKAD;

public class VideoAkAD {
    public static void Init(Context context, boolean debug, boolean allowWifiScan) {
        AKAD.initSdk(context, debug, allowWifiScan);
    }
}
