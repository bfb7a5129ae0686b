// Stand-in for the Tencent GDT ad SDK (com.qq.e): what an item of the content feed is.
package com.qq.e.ads;

public enum ContentAdType {
    INFORMATION, AD
}
