/*
 * Builds request URLs for the video API. getBaseUrl picks the http or https base, and each builder
 * adds a path and its own query. addCommonParams then appends app, device and network fields
 * through appendQueryParam, which first strips any same-named key with removeQueryParam. The class
 * also picks apiHost at load time from a hash of the device id and lets callers read or replace
 * it.
 */
package com.dalvavex.video.base.url;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalvavex.common.AppUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NetworkUtils;

import java.util.Set;
import java.util.zip.CRC32;

public class UrlUtils {
    private static final String TAG = "UrlUtils";

    public static final String BASE_URL_HTTP = "http://api.video.example/";
    public static final String BASE_URL_HTTPS = "https://api.video.example/";
    public static final String IP_BASE_URL = "http://10.143.139.93/";

    public static final String HOST_API = "api.video.example";
    public static final String HOST_REC = "rec.video.example";

    public static final String HOST_LOOK_API = "u.api.feed.example";
    public static final String HOST_SDK = "sdk.feed.example";

    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";

    /**
     * Written by the static initializer and by setApiHost; volatile makes a new value visible to
     * other threads.
     */
    public static volatile String apiHost = HOST_API;

    public static String defaultScheme = SCHEME_HTTPS;

    static {
        // SDK level 19 and lower switch to http, so getBaseUrl returns BASE_URL_HTTP on those
        // devices.
        if (Build.VERSION.SDK_INT <= 19) {
            defaultScheme = SCHEME_HTTP;
        }
        try {
            initDefaultHost();
        } catch (Exception e) {
            if (Logger2.isDebugMode()) e.printStackTrace();
        }
    }

    // Picks the API host from a CRC32 hash of the device id.
    public static void initDefaultHost() {
        Context context = AppContextHolder.getContext();
        String m2 = DeviceInfo.getImei2(context);
        CRC32 crc = new CRC32();
        // The suffix "idc" is hashed together with the id; getBytes uses the platform default
        // charset.
        crc.update((m2 + "idc").getBytes());
        long result = crc.getValue();
        // getValue returns an unsigned 32-bit value, so result % 10 is 0 to 9. Digits 0 to 4
        // select HOST_REC and 5 to 9 select HOST_API; for example, result 123457 ends in 7 and
        // keeps HOST_API.
        if ((result % 10) < 5) {
            apiHost = HOST_REC;
        } else {
            apiHost = HOST_API;
        }
        Logger2.logDebug(TAG, "m2 = " + m2 + ",result = " + result + ",defaultHost = " + apiHost);
    }

    public static synchronized String getApiHost() {
        return apiHost;
    }

    public static synchronized void setApiHost(String host) {
        apiHost = host;
    }

    public static String getBaseUrl() {
        return SCHEME_HTTP.equals(defaultScheme) ? BASE_URL_HTTP : BASE_URL_HTTPS;
    }

    public static String buildSuggestUrl(String contentId, String query) {
        // Only this builder Uri-encodes its arguments; the other builders append ids exactly as
        // given.
        return addCommonParams(UrlUtils.getBaseUrl()
                + "k2/api/app/suggest?query="+Uri.encode(query)+"&pq="+Uri.encode(contentId));
    }

    public static String buildTopicDetailUrl(String topicId) {
        String url = getBaseUrl() +
                "hotrizon2/topic/detail?topic_id=" + topicId +
                "&cdn_url=1";

        return addCommonParams(url);
    }

    public static String buildTopicDetailUrlWithIds(String id, String topicId, String fromAppId) {
        StringBuilder urlBuild = new StringBuilder();
        urlBuild.append(getBaseUrl())
                .append("hotrizon2/topic/detail")
                .append("?cdn_url=1");

        if (!TextUtils.isEmpty(id)) {
            urlBuild.append("&id=")
                    .append(id);
        }

        if (!TextUtils.isEmpty(topicId)) {
            urlBuild.append("&topic_id=")
                    .append(topicId);
        }

        return addCommonParams(urlBuild.toString(), fromAppId);
    }


    public static String buildTopicRelateUrl(String id, String qid, String topicId) {
        StringBuilder urlBuild = new StringBuilder();
        urlBuild.append(getBaseUrl())
                .append("hotrizon2/topic/relate")
                .append("?id=")
                .append(id)
                .append("&cdn_url=1");

        if (!TextUtils.isEmpty(topicId)) {
            urlBuild.append("&relatedids=")
                    .append(topicId);
        }

        if (!TextUtils.isEmpty(qid)) {
            // qid is a ready-made query fragment, and a missing leading "&" is added, so "a=1"
            // becomes "&a=1".
            if (!qid.startsWith("&")) {
                urlBuild.append("&");
            }

            urlBuild.append(qid);
        }

        return addCommonParams(urlBuild.toString());
    }

    public static String buildFeedbackUrl() {
        return addCommonParams(UrlUtils.getBaseUrl() + "k2/hotrizon2/feedback");
    }

    public static String buildDislikeUrl() {
        Context context = AppContextHolder.getContext();
        // m2 is written here and again by addCommonParams, which removes this first copy. When
        // getImei2 returns a value, the final URL therefore carries m2 once, at its end.
        return addCommonParams(UrlUtils.getBaseUrl() + "hotrizon2/dislikeVideo2?m2=" + DeviceInfo.getImei2(context));
    }

    public static String buildSpecialDetailUrl(String topicId) {
        return addCommonParams(UrlUtils.getBaseUrl() +
                "hotrizon2/special/detail" + "?id=" + topicId);
    }

    public static String buildReportUrl(String url) {
        return addCommonParams(BASE_URL_HTTPS + "hotrizon2/report?vid=" + url);
    }

    public static String addCommonParams(String url) {
        return addCommonParams(url, null);
    }

    /**
     * Returns null for a null url. The query fields replace any existing parameters of the same
     * name, and any field whose value is null is skipped. Model and manufacturer are encoded
     * because they are free text, and time is in whole seconds.
     */
    public static String addCommonParams(String url, String fromAppId) {
        if (url == null) {
            return url;
        }

        Context context = AppContextHolder.getContext();
        String ret = url;
        if (!TextUtils.isEmpty(fromAppId)) {
            ret = appendQueryParam(url, "from_appid", fromAppId);
        }
        ret = appendQueryParam(ret, "appid", "YOUR_APP_ID");
        ret = appendQueryParam(ret, "m", DeviceInfo.getEncryptedImei(context));
        ret = appendQueryParam(ret, "m2", DeviceInfo.getImei2(context));
        ret = appendQueryParam(ret, "ch", DeviceInfo.getChannel(context));
        ret = appendQueryParam(ret, "vc",
                String.valueOf(AppUtils.getVersionCode(context,
                        context.getPackageName())));
        ret = appendQueryParam(ret, "sys", Uri.encode(Build.MODEL));
        ret = appendQueryParam(ret, "net", NetworkUtils.getNetworkType(context));
        ret = appendQueryParam(ret, "os", String.valueOf(Build.VERSION.SDK_INT));
        ret = appendQueryParam(ret, "time", String.valueOf(System.currentTimeMillis() / 1000));
        ret = appendQueryParam(ret, "os_type", "Android");
        ret = appendQueryParam(ret, "mf", Uri.encode(Build.MANUFACTURER));
        return ret;
    }

    public static String appendQuery(String url, String value) {
        // Appends a raw "key=value" fragment. "?" is added when the URL has none, then "&" unless
        // the URL already ends in "?" or "&". So "a" plus "y=2" gives "a?y=2", and "a?x=1" plus
        // "y=2" gives "a?x=1&y=2".
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return url;
        }

        StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append("?");
        }

        String temp = sb.toString();
        if (!temp.endsWith("?") && !temp.endsWith("&")) {
            sb.append("&");
        }

        sb.append(value);
        return sb.toString();
    }

    public static String appendQueryParam(String url, String key, String value) {
        if (url == null || key == null || value == null) {
            return url;
        }
        // Removing first means a repeated call replaces the value instead of adding a second copy.
        String temp = removeQueryParam(url, key);
        String keyRef1 = String.format("?%s=", key);
        String keyRef2 = String.format("&%s=", key);
        // If the key survives removal, as when parsing threw and the URL came back unchanged, that
        // URL is returned without the new value.
        if (temp.contains(keyRef1) || temp.contains(keyRef2)) {
            return temp;
        }

        StringBuilder sb = new StringBuilder(temp);
        if (!temp.contains("?")) {
            sb.append("?");
        }
        String sbTemp = sb.toString();
        if (!sbTemp.endsWith("?") && !sbTemp.endsWith("&")) {
            sb.append("&");
        }
        // The value is appended as given, so callers must encode it when needed.
        sb.append(key).append("=").append(value);
        return sb.toString();
    }

    public static String removeQueryParam(String url, String key) {
        Logger2.logDebug(TAG, "removeKey:" + key + " ,url: " + url);
        // An empty url or key gives null. The contains test is a cheap substring check, so a key
        // that appears only in the path still leads to a parse.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return null;
        }

        if (!url.contains(key)) {
            return url;
        }

        try {
            Uri uri = Uri.parse(url);
            Set<String> args = uri.getQueryParameterNames();
            if (args == null || args.size() <= 0) {
                return url;
            }
            StringBuilder sb = new StringBuilder();
            for (String pair : uri.getEncodedQuery().split("&")) {
                int eq = pair.indexOf('=');
                String tkey = Uri.decode(eq >= 0 ? pair.substring(0, eq) : pair);
                if (TextUtils.isEmpty(tkey)) {
                    continue;
                }

                if (key.equalsIgnoreCase(tkey)) {
                    continue;
                }

                if (!TextUtils.isEmpty(sb)) {
                    sb.append("&");
                }

                sb.append(pair);
            }
            Logger2.logDebug(TAG, "new query:" + sb.toString());
            String newUrl = uri.buildUpon().encodedQuery(sb.toString()).build().toString();
            Logger2.logDebug(TAG, "newUrl:" + newUrl);
            return newUrl;
        } catch (Exception e) {
            Logger2.logDebug(TAG, "removeUrlKey error", e);
        }

        return url;
    }

    public static boolean isAppIdMatch(String url, String appId) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appId)) {
            return false;
        }

        // The substring check skips parsing when the id cannot be present. A URL with no appid
        // parameter makes compareToIgnoreCase throw on null, and the catch turns that into false.
        if (!url.contains(appId)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String checkAppId = uri.getQueryParameter("appid");
            if (appId.compareToIgnoreCase(checkAppId) == 0) {
                return true;
            }
        } catch (Exception e) {
            Logger2.logDebug(TAG, "removeUrlKey error", e);
        }

        return false;
    }

    public static String replaceHost(String url, String testHost) {
        String newUrl = url;

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String scheme = uri.getScheme();

        String prefix = scheme + "://" + host;
        String newPrefix = scheme + "://" + testHost;

        if (url.startsWith(prefix)) {
            String path = url.substring(prefix.length());
            newUrl = newPrefix + path;
        }

        return newUrl;
    }
}
