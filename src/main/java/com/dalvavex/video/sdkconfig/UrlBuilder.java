/*
 * Builds request URLs for the SDK's video API. Each build method joins the base address, an
 * endpoint path and its own query fields, then passes the result to appendCommonParams, which adds
 * app, device, network and time fields one at a time through addQueryParam. addQueryParam first
 * strips any existing copy of the key with removeQueryKey, so a common field replaces a same-named
 * value already in the URL. Whenever the key text occurs anywhere in the URL, removeQueryKey
 * rebuilds the query from a HashMap, so the final field order does not follow the order of
 * appending.
 */
package com.dalvavex.video.sdkconfig;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalvavex.appinfo.PackageUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NetworkUtils;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.url.UrlUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 用于拼装公用参数
 */
public class UrlBuilder {

    public static final String BASE_URL = "http://opensdk.video.example/";
    public static final String BASE_URL_HTTPS = "https://opensdk.video.example/";

    private static final String TAG = "UrlUtils";





    /**
     * Follows UrlUtils.defaultScheme: plain http only when it equals SCHEME_HTTP, https for any
     * other value.
     */
    private static String getBaseUrl() {
        return UrlUtils.SCHEME_HTTP.equals(UrlUtils.defaultScheme) ? BASE_URL : BASE_URL_HTTPS;
    }

    /**
     * Same as appendCommonParams without a source app id, so no from_appid field is added.
     */
    public static String withCommonParams(String url){
        return UrlBuilder.appendCommonParams(url, null);
    }

    /**
     * 移除URL中指定的查询参数
     * @param url
     * @param key
     * @return
     */
    public static String removeQueryKey(String url, String key){
        Logger2.debug(TAG,"removeKey:" + key + " ,url: " + url);
        // An empty url or key gives null, not the original url.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(key)){
            return null;
        }

        // A plain substring test: removing "id" from a URL holding "videoid" passes it and goes on
        // to the full rebuild, while a URL without the text at all is returned untouched.
        if(!url.contains(key)){
            return url;
        }

        try {

            Uri uri = Uri.parse(url);

            // A URL without a query has no names and is returned as it is.
            Set<String> keys = uri.getQueryParameterNames();
            if(keys != null && keys.size() > 0){
                // A HashMap holds the kept fields, so their order in the rebuilt query is
                // unspecified.
                Map<String, String> params = new HashMap<>();
                for (String keyName : keys){
                    if(!TextUtils.isEmpty(keyName)){
                        // Names match case-insensitively, so removing "id" also drops "ID".
                        if(!key.equalsIgnoreCase(keyName)){
                            // getQueryParameter returns the decoded first value, so repeated names
                            // collapse to one field.
                            params.put(keyName, uri.getQueryParameter(keyName));
                        }
                    }

                }
                StringBuilder newQuery = new StringBuilder();
                for(Map.Entry<String, String> item : params.entrySet()){
                    String k = item.getKey();
                    String v = item.getValue();
                    if(!TextUtils.isEmpty(newQuery)){
                        newQuery.append("&");
                    }
                    // Names and values are encoded again after decoding, so the rebuilt query may
                    // differ in escaping from the input.
                    newQuery.append(Uri.encode(k));
                    newQuery.append("=");
                    newQuery.append(Uri.encode(v));

                }

                Logger2.debug(TAG, "new query:" + newQuery.toString());
                // Scheme, host, path and fragment are kept; only the query text is replaced.
                String newUrl = uri.buildUpon().encodedQuery(newQuery.toString()).build().toString();
                Logger2.debug(TAG, "newUrl:" + newUrl);
                return newUrl;
            }else{
                return url;
            }

        } catch (Exception e) {
            // On any parsing error the original URL is returned.
            Logger2.debug(TAG, "removeUrlKey error", e);
        }
        return url;
    }


    /**
     * Sets key to value, replacing an earlier value: addQueryParam("a?x=1", "y", "2") gives
     * "a?x=1&y=2", and "a" alone gives "a?y=2". The value is appended as given, which is why
     * appendCommonParams encodes the model and manufacturer names first. A null argument returns
     * url unchanged.
     */
    public static String addQueryParam(String url, String key, String value){
        if(url == null || key == null || value == null){
            return url;
        }
        String url2 = removeQueryKey(url, key);
        String replaceKey1 = String.format("?%s=", key);
        String replaceKey2 = String.format("&%s=", key);
        // If the key is still present after removal, for instance because removeQueryKey hit an
        // error, the URL is returned without the new value.
        if(url2.contains(replaceKey1) || url2.contains(replaceKey2)){
            return url2;
        }

        StringBuilder newUrlBuilder = new StringBuilder(url2);
        if(!url2.contains("?")){
            newUrlBuilder.append("?");
        }
        String url3 = newUrlBuilder.toString();
        // Avoids a doubled separator when the URL already ends in "?" or "&".
        if(!url3.endsWith("?") && !url3.endsWith("&")){
            newUrlBuilder.append("&");
        }
        newUrlBuilder.append(key).append("=").append(value);

        return newUrlBuilder.toString();
    }


    /**
     * 追加通用参数
     * @param url 接口地址
     * @param fromAppId 来源APP ID
     * @return
     */
    public static String appendCommonParams(String url, String fromAppId){
        if(url == null){
            return url;
        }
        final Context context = AppContextHolder.getContext();


        String newUrl = url;
        if(!TextUtils.isEmpty(fromAppId)){
            newUrl = addQueryParam(newUrl, "from_appid", fromAppId);
        }
        // Requires VideoHelper to hold a loaded setting, whose app id goes into every request.
        newUrl = addQueryParam(newUrl, "appid", VideoHelper.get().getSetting().GetAppid());
        newUrl = addQueryParam(newUrl, "m", DeviceInfo.getEncryptedImei(context));
        newUrl = addQueryParam(newUrl, "m2", DeviceInfo.getImei2(context));
        newUrl = addQueryParam(newUrl, "ch", DeviceInfo.getChannel(context));
        newUrl = addQueryParam(newUrl, "vc", String.valueOf(PackageUtils.getVersionCode(context, context.getPackageName())));
        newUrl = addQueryParam(newUrl, "sys", Uri.encode(Build.MODEL));
        newUrl = addQueryParam(newUrl, "net", NetworkUtils.getNetworkType(context));
        newUrl = addQueryParam(newUrl, "os", String.valueOf(Build.VERSION.SDK_INT));
        // Unix time in whole seconds: 12345 ms becomes 12.
        newUrl = addQueryParam(newUrl, "time", String.valueOf(System.currentTimeMillis() / 1000));
        newUrl = addQueryParam(newUrl, "os_type", "Android");
        newUrl = addQueryParam(newUrl, "mf", Uri.encode(Build.MANUFACTURER));

        return newUrl;
    }

    public static String buildChannelUrl(){
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append("api/sdk/channel");
        return appendCommonParams(builder.toString(), null);
    }

    /**
     * 获取分类视频列表
     * @param channelId 频道号
     * @param direction 方向
     * @param columns 栏目id
     * @param listIds 已经返回的视频id
     * @return
     */
    public static String buildVideoListUrl(int channelId, String direction, String columns, String relatedIds, String listIds,
                                           String interest){
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append("api/sdk/video/list?");

        // direction, columns and the id lists are inserted as given, without encoding.
        builder.append("direction=").append(direction);

        builder.append("&columns=").append(columns);

        builder.append("&channel_id=").append(channelId);
        builder.append("&cdn_url=1");
        builder.append("&detection=").append("1");
        builder.append("&svc=").append(3);

        if(!TextUtils.isEmpty(relatedIds)){
            builder.append("&relatedids=").append(relatedIds);
        }
        if(!TextUtils.isEmpty(listIds)){
            builder.append("&listids=").append(listIds);
        }
        if(!TextUtils.isEmpty(interest)){
            builder.append("&interest=").append(interest);
        }
        return appendCommonParams(builder.toString(), null);
    }


    public static String buildChannelListUrl(String direction, int channelId){
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append("api/sdk/video/list?");

        builder.append("direction=").append(direction);

        builder.append("&columns=").append("0");

        builder.append("&channel_id=").append(channelId);
        builder.append("&cdn_url=1");
        builder.append("&detection=").append("1");
        builder.append("&svc=").append(3);
        // Same query as buildVideoListUrl with columns fixed to 0 and no id lists or interest.
        return withCommonParams(builder.toString());
    }

    public static String buildDetailUrl(String id, String part, String fromAppId){
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append("api/sdk/video/detail?");

        builder.append("id=").append(id);

        builder.append("&requestNum=").append("1");
        builder.append("&cdn_url=1");

        // part is extra raw query text; a leading "&" is added when missing, so "a=1" and "&a=1"
        // give the same URL.
        if(!TextUtils.isEmpty(part)){
            if(!part.startsWith("&")){
                builder.append("&");
            }
            builder.append(part);
        }
        return UrlBuilder.appendCommonParams(builder.toString(), fromAppId);
    }

    /**
     * 相关视频
     * @see UrlBuilder#buildVideoListUrl(int, String, String, String, String, String)
     * @param id
     * @param columns
     * @param listIds
     * @return
     */
    public static String buildRelateUrl(String id, String columns, String part, String listIds, String fromAppId){
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append("api/sdk/video/relate?");

        builder.append("id=").append(id);

        builder.append("&cdn_url=1");

        builder.append("&columns=").append(columns);

        if(!TextUtils.isEmpty(listIds)){
            builder.append("&relatedids=").append(listIds);
        }

        if(!TextUtils.isEmpty(part)){
            if(!part.startsWith("&")){
                builder.append("&");
            }
            builder.append(part);
        }

        return UrlBuilder.appendCommonParams(builder.toString(), fromAppId);
    }

    public static String buildPlayUrl(String videoId, String channelId, String part, String userclick, String fromAppId){
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl());
        builder.append("api/sdk/video/play?");

        builder.append("id=").append(videoId);
        if(!TextUtils.isEmpty(channelId)){
            builder.append("&ext=").append(channelId);
        }
        builder.append("&userclick=").append(userclick);

        if(!TextUtils.isEmpty(part)){
            if(!part.startsWith("&")){
                builder.append("&");
            }
            builder.append(part);
        }
        return UrlBuilder.appendCommonParams(builder.toString(), fromAppId);
    }

    public static String buildPortalUrl(String channelId, String fromAppId){
        // channelId is sent as authorQid, unencoded.
        String url = getBaseUrl() + "api/sdk/video/protal?authorQid=" + channelId;

        return UrlBuilder.appendCommonParams(url, fromAppId);
    }

    /**
     * 视频搜索接口
     * @param keyword
     * @return
     */
    public static String buildSearchUrl(String keyword){


        // The keyword is encoded, so spaces and "&" in it stay inside the title value.
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl()).append("api/sdk/video/search?title=")
                .append(Uri.encode(keyword));

        return UrlBuilder.withCommonParams(builder.toString());
    }

    public static String buildDislikeUrl(){
        final Context context = AppContextHolder.getContext();
        String url = getBaseUrl() + "api/sdk/video/dislike?";


        String m2 = DeviceInfo.getImei2(context);
        // m2 is written here and set again by appendCommonParams, whose addQueryParam removes this
        // copy and appends a fresh DeviceInfo.getImei2 value at the end.
        url += "m2=" + m2;

        return withCommonParams(url);
    }


}
