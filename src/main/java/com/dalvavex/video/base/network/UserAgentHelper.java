/*
 * Builds the app's User-Agent once and caches it in a static field. The value is the WebView
 * default agent, or the http.agent system property as a fallback, escaped to printable ASCII and
 * suffixed with "; quickvideo".
 */
package com.dalvavex.video.base.network;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.dalvavex.utils.AppContextHolder;

/**
 * user帮助类
 */

public class UserAgentHelper {

    public static final String USER_AGENT_TAG = "quickvideo";
    private static String cachedUserAgent;

    /**
     * @return the User-Agent for the product.
     */
    public static String getUserAgent() {
        if (!TextUtils.isEmpty(cachedUserAgent)) {
            return cachedUserAgent;
        }
        cachedUserAgent = buildUserAgent() + "; " + USER_AGENT_TAG;
        return cachedUserAgent;
    }

    /**
     * 获取系统默认 User-Agent 并转义非可见字符
     */
    private static String buildUserAgent() {
        String ret = null;
        // getDefaultUserAgent exists from API 17. Below that, or when it fails or returns empty,
        // the system property is used.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                ret = WebSettings.getDefaultUserAgent(AppContextHolder.getContext());
            } catch (Exception ex) {

            }
        }

        if (TextUtils.isEmpty(ret)) {
            try {
                ret = System.getProperty("http.agent");
            } catch (Exception ex) {

            }
        }
        return escapeUnicode(ret);
    }

    public static String escapeUnicode(String data){
        StringBuffer sb = new StringBuffer();
        int len = data.length();
        for (int i = 0; i < len; i++) {
            char ch = data.charAt(i);
            if (ch <= 0x1F || ch >= 0x7F) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
