// Stand-in for the Tencent GDT ad SDK (com.qq.e): an ad item of the content feed (members the app calls).
package com.qq.e.ads.nativ;

import android.view.View;

import com.qq.e.ads.contentad.ContentAdData;

public interface NativeMediaADData extends ContentAdData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isVideoAD();

    boolean isVideoLoaded();

    boolean isPlaying();

    void bindView(MediaView view, boolean useDefaultController);

    void play();

    void setMediaListener(MediaListener listener);

    void setVolumeOn(boolean on);

    void onExposured(View view);

    void onClicked(View view);
}
