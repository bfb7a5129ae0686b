// Stand-in for the AK ad SDK's native video ad (com.ak.android.engine.navvideo.NativeVideoAd).
package com.ak.android.engine.navvideo;

import com.ak.android.engine.nav.NativeAd;

public interface NativeVideoAd extends NativeAd {
    boolean hasVideo();
}
