/*
 * Static OkHttp helpers that join a client's cookies into a Cookie header value, build cookies and
 * HttpUrl objects, and sign request URLs. Both signing methods follow the same steps. They collect
 * the query parameters except sign and empty ones, sort them by name and join them as key=value
 * with &. They then hash that string with a secret appended, upper-case the digest and append it
 * as a sign parameter. They differ only in the secret: a constant string, or the seckey from the
 * app settings. On empty input, no query, or any exception, the URL comes back unchanged.
 */
package com.dalvavex.video.base.network;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.utils.DigestUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.VideoHelper;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * description:okhttp帮助类
 */

public class HttpHelper {

    private static final String TAG = "HttpHelper";


    /**
     * Returns null when either argument is null or the jar has no cookies for this URL. Otherwise
     * it returns the name=value pairs joined by joinCookies.
     */
    public static String getCookieHeader(OkHttpClient okHttpClient, HttpUrl httpUrl) {
        if (okHttpClient == null || httpUrl == null) {
            return null;
        }

        List<Cookie> cookies = okHttpClient.cookieJar().loadForRequest(httpUrl);
        if (cookies == null || cookies.isEmpty()) {
            return null;
        }

        return joinCookies(cookies);
    }


    /**
     * Null entries are skipped and "; " separates the rest, so cookies a=1 and b=2 give a=1; b=2.
     * An empty list gives an empty string.
     */
    public static String joinCookies(List<Cookie> cookies) {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (cookie == null) {
                continue;
            }

            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.name()).append('=').append(cookie.value());
        }
        return sb.toString();
    }


    public static Cookie buildCookie(String domain, String key, String value) {

        Cookie cookie = new Cookie.Builder()
                        .name(key)
                        .value(value)
                        .domain(domain)
                        .build();

        return cookie;
    }


    /**
     * Request.Builder is used only to parse the string. A string that is not a valid http or https
     * URL makes url() throw IllegalArgumentException.
     */
    public static HttpUrl toHttpUrl(String url) {
        Request.Builder tmpBuilder = new Request.Builder().url(url);
        Request tmpRequest = tmpBuilder.build();
        return tmpRequest.url();
    }

    public static HttpUrl buildHttpUrl(String host) {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        HttpUrl url = builder.scheme("http").host(host).build();
        return url;
    }
    /**
     * 按参数名排序拼接查询串，计算签名后追加 sign 参数
     */
    public static String signUrl(String urlStr) {

        Logger2.debug(TAG, "urlStr：" + urlStr);
        if (TextUtils.isEmpty(urlStr)) {
            Logger2.debug(TAG, "return url:" + urlStr);
            return urlStr;
        }

        try {
            Uri uri = Uri.parse(urlStr);
            String query = uri.getQuery();
            Logger2.debug(TAG, "query:" + query);

            // A URL without a query is returned unsigned, with nothing appended.
            if (TextUtils.isEmpty(query)) {
                Logger2.debug(TAG, "return url:" + urlStr);
                return urlStr;
            }

            // 取出
            Set<String> queries = uri.getQueryParameterNames();
            if (queries == null || queries.size() <= 0) {
                Logger2.debug(TAG, "return url:" + urlStr);
                return urlStr;
            }

            // String.compareTo orders keys by UTF-16 code unit, so uppercase sorts before
            // lowercase. For example, keys b, A, a come out as A, a, b.
            Map<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareKeys(lhs, rhs);
                }

                public int compareKeys(String key1, String key2) {
                    return key1.compareTo(key2);
                }
            });

            Iterator iterator = queries.iterator();

            while (iterator.hasNext()) {
                Object key = iterator.next();
                // An existing sign parameter is left out of the signed string.
                if (TextUtils.isEmpty(key.toString()) || key.toString().compareTo("sign") == 0) {
                    continue;
                }

                // Android returns the first value of a repeated name, already decoded. The signed
                // string therefore uses decoded values while the URL keeps its encoded form. Empty
                // values are left out.
                String value = uri.getQueryParameter(key.toString());
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                treeMap.put(key.toString(), value);
            }

            StringBuilder queryBuilder = new StringBuilder();
            Set<Map.Entry<String, String>> queryEntry =  treeMap.entrySet();
            for (Map.Entry<String, String> entry : queryEntry) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(queryBuilder)) {
                    queryBuilder.append("&");
                }

                queryBuilder.append(key).append("=").append(value);
            }
            Logger2.debug(TAG, "new query:" + queryBuilder.toString());

            // For example, a query b=2&a=1 hashes the text a=1&b=2 followed by the constant, and
            // the digest is upper-cased.
            String sign = DigestUtil.digest(queryBuilder.toString() + "YOUR_SIGN_SECRET").toUpperCase();
            Logger2.debug(TAG, "sign：" + sign);

            StringBuilder newUrl = new StringBuilder(urlStr);
            // The sign is appended to the original URL text, not to the sorted query. The &
            // separator is correct because a query is known to exist at this point.
            newUrl.append("&sign=").append(sign);
            Logger2.debug(TAG, "new url:" + newUrl.toString());
            return newUrl.toString();

        } catch (Exception e) {
        }
        // Reached only after an exception, so the input is returned unsigned.
        Logger2.debug(TAG, "return url:" + urlStr);
        return urlStr;
    }

    /**
     * 使用配置中的 seckey 计算签名
     */
    public static String signUrlWithSecret(String urlStr) {

        Logger2.debug(TAG, "urlStr：" + urlStr);
        if (TextUtils.isEmpty(urlStr)) {
            Logger2.debug(TAG, "return url:" + urlStr);
            return urlStr;
        }

        try {
            Uri uri = Uri.parse(urlStr);
            String query = uri.getQuery();
            Logger2.debug(TAG, "query:" + query);

            if (TextUtils.isEmpty(query)) {
                Logger2.debug(TAG, "return url:" + urlStr);
                return urlStr;
            }

            // 取出
            Set<String> queries = uri.getQueryParameterNames();
            if (queries == null || queries.size() <= 0) {
                Logger2.debug(TAG, "return url:" + urlStr);
                return urlStr;
            }

            Map<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareKeys(lhs, rhs);
                }

                public int compareKeys(String key1, String key2) {
                    return key1.compareTo(key2);
                }
            });

            Iterator iterator = queries.iterator();

            while (iterator.hasNext()) {
                Object key = iterator.next();
                if (TextUtils.isEmpty(key.toString()) || key.toString().compareTo("sign") == 0) {
                    continue;
                }

                String value = uri.getQueryParameter(key.toString());
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                treeMap.put(key.toString(), value);
            }

            StringBuilder queryBuilder = new StringBuilder();
            Set<Map.Entry<String, String>> queryEntry = treeMap.entrySet();
            for (Map.Entry<String, String> entry : queryEntry) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(queryBuilder)) {
                    queryBuilder.append("&");
                }

                queryBuilder.append(key).append("=").append(value);
            }
            Logger2.debug(TAG, "new query:" + queryBuilder.toString());
            // Same steps as signUrl, except the seckey is read from the app settings on every
            // call. If reading it throws, the catch below returns the URL unsigned.
            String secKey = VideoHelper.get().getSetting().getSeckey();
            String sign = DigestUtil.digest(queryBuilder.toString() + secKey).toUpperCase();

            Logger2.debug(TAG, "sign：" + sign);

            StringBuilder newUrl = new StringBuilder(urlStr);
            newUrl.append("&sign=").append(sign);
            Logger2.debug(TAG, "new url:" + newUrl.toString());
            return newUrl.toString();

        } catch (Exception e) {
        }
        Logger2.debug(TAG, "return url:" + urlStr);
        return urlStr;
    }

}
