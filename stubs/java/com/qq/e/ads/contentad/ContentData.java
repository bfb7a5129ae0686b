// Stand-in for the Tencent GDT ad SDK (com.qq.e): a news item of the content feed (members the app calls).
package com.qq.e.ads.contentad;

import android.view.View;

import java.util.List;

public interface ContentData extends ContentAdData {
    String getTitle();

    String getFrom();

    List<String> getImages();

    boolean isBigPic();

    ContentType getContentType();

    long getPostTime();

    String getLabel();

    void onExpouse(View view);

    void onClick(View view);
}
