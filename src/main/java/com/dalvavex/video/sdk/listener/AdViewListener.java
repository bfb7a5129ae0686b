/*
 * Callback through which a host supplies an ad view for a video id, releases that view, and is
 * asked to move to the next ad.
 */
package com.dalvavex.video.sdk.listener;

import android.content.Context;
import android.view.View;

public interface AdViewListener {
    View GetView( Context context , String vid, String [] extInfo, IncomeAdLoadListener listener);
    void ReleaseView();
    boolean playNextAd();
}
