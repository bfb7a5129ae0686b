// Stand-in for the Tencent GDT ad SDK (com.qq.e): one item of the content feed.
package com.qq.e.ads.contentad;

import com.qq.e.ads.ContentAdType;

public interface ContentAdData {
    ContentAdType getType();
}
