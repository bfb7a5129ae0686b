// Stand-in for the Tencent GDT ad SDK (com.qq.e): the kind of a content item.
package com.qq.e.ads.contentad;

public enum ContentType {
    ARTICLE, VIDEO
}
