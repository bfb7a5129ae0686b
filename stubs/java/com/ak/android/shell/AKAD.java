// Stand-in for the AK ad SDK entry point (com.ak.android.shell.AKAD), which no registry serves.
// It keeps no ad inventory: every loader it hands out answers "no fill".
package com.ak.android.shell;

import android.content.Context;

import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;

public class AKAD {
    public static void initSdk(Context context, boolean debug, boolean allowWifiScan) {
        // nothing to set up: the stand-in has no ad server
    }

    public static NativeAdLoader getNativeAdLoader(Context context, NativeAdLoaderListener listener, AdSpace adSpace) {
        return new NativeAdLoader(listener, adSpace);
    }
}
