// Stand-in for the Tencent GDT ad SDK (com.qq.e): the content feed loader. There is no ad service here, so
// every load answers "no content" through the listener on the main thread, as the SDK does when it has none.
package com.qq.e.ads.contentad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class ContentAD {
    private final ContentADListener listener;

    public ContentAD(Context context, String appId, String posId, ContentADListener listener) {
        this.listener = listener;
    }

    public void loadAD(int page, int channel, boolean manual) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoContentAD(AdError.NO_AD);
            }
        });
    }

    public interface ContentADListener {
        void onContentADLoaded(List<ContentAdData> list);

        void onNoContentAD(int errorCode);

        void onContentADError(ContentAdData adData, int errorCode);

        void onADVideoLoaded(ContentAdData adData);

        void onContentADStatusChanged(ContentAdData adData);
    }
}
