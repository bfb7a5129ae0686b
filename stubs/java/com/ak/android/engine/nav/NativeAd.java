// Stand-in for the AK ad SDK's native ad (com.ak.android.engine.nav.NativeAd): the members the
// income code calls. The stand-in loader never delivers one.
package com.ak.android.engine.nav;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

public interface NativeAd {
    JSONObject getContent();

    int getActionType();

    JSONObject getAPPInfo();

    int getAPPStatus();

    void onAdShowed(View view);

    void onAdClick(Activity activity, View view);

    void onAdClosed();
}
