package com.dalvavex.video.income;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;

import java.util.ArrayList;

public class EmptyNativeAdListener implements NativeAdLoaderListener {
    @Override
    public void onAdLoadSuccess(ArrayList<NativeAd> nativeAds) {
        // Not implemented for default listener
    }

    @Override
    public void onAdLoadFailed(int errorCode, String description) {
        // Not implemented for default listener
    }
}
