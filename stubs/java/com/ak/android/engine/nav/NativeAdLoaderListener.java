// Stand-in for the AK ad SDK's loader callback (com.ak.android.engine.nav.NativeAdLoaderListener).
package com.ak.android.engine.nav;

import java.util.ArrayList;

public interface NativeAdLoaderListener {
    void onAdLoadSuccess(ArrayList<NativeAd> nativeAds);

    void onAdLoadFailed(int errorCode, String description);
}
