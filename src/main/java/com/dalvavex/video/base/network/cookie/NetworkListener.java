/*
 * Callback that CookieManager calls after storing cookies from a response.
 */
package com.dalvavex.video.base.network.cookie;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 服务器下发 cookie 时的回调
 */
public interface NetworkListener {
    void onCookiesSaved(HttpUrl url, List<Cookie> cookies);
}
