// Stand-in for the AK ad SDK's native ad loader (com.ak.android.engine.navbase.NativeAdLoader).
// There is no ad server behind it: each load answers on the main thread through onAdLoadFailed,
// as the SDK does when a slot has no fill. After destroy() nothing is answered.
package com.ak.android.engine.navbase;

import android.os.Handler;
import android.os.Looper;

import com.ak.android.engine.nav.NativeAdLoaderListener;

public class NativeAdLoader {
    public static final int ERROR_NO_FILL = 20001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdLoaderListener listener;
    private final AdSpace adSpace;

    public NativeAdLoader(NativeAdLoaderListener listener, AdSpace adSpace) {
        this.listener = listener;
        this.adSpace = adSpace;
    }

    public void loadAds() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(ERROR_NO_FILL, "no fill for " + adSpace.getAdSpaceId());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
