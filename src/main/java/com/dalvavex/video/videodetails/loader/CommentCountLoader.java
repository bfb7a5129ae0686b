/*
 * Builds the request URL for the comment count of one video. The constructor fills all six
 * required parameters. These are a urls JSON array, the fixed client id "15", the device id from
 * getImei2 as uid, from 1, the app version code and the channel. The overrides hand the count
 * path, the parameter names and the API name to ApiUrlBuilder. Calling hashPageKey here also
 * overwrites the static CommentsDecodeBean.pageKey.
 */
package com.dalvavex.video.videodetails.loader;

import android.content.Context;

import com.dalvavex.common.PackageUtil;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCountLoader extends ApiUrlBuilder {

    public static final String COUNT_PATH = "/comment/count";

    public static final String URLS_KEY = "urls";
    public static final String CLIENT_ID_KEY = "client_id";
    public static final String UID_KEY = "uid";
    public static final String FROM_KEY = "from";
    public static final String VERSION_KEY = "version";
    public static final String CHANNEL_KEY = "channel";

    public static final String PAGE_KEY_PARAM = "page_key";
    public static final String URL_KEY = "url";

    private String[] paramKeys = {
            URLS_KEY,
            CLIENT_ID_KEY,
            UID_KEY,
            FROM_KEY,
            VERSION_KEY,
            CHANNEL_KEY,
    };

    public CommentCountLoader(String url) {
        Context context = AppContextHolder.getContext();
        String imei = DeviceInfo.getImei2(context);
        setHost("comment.api.example");

        // For a video URL u, urls serializes as [{"page_key":<lowercase digest of
        // u>},{"url":"u"}]. If a JSONException occurs, the entries added before it are kept and
        // the request goes out anyway.
        JSONArray urls = new JSONArray();
        JSONObject pageKey = new JSONObject();
        JSONObject pureUrl = new JSONObject();
        try {
            pageKey.put(PAGE_KEY_PARAM, CommentsDecodeBean.hashPageKey(url));
            pureUrl.put(URL_KEY, url);
            urls.put(pageKey);
            urls.put(pureUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        putRequiredParam(URLS_KEY, urls.toString());
        putRequiredParam(CLIENT_ID_KEY, "15");
        putRequiredParam(UID_KEY, imei);
        // from is passed as the int 1, not as a string.
        putRequiredParam(FROM_KEY, 1);
        putRequiredParam(VERSION_KEY, String.valueOf(PackageUtil.getVersionCode(context, context.getPackageName())));
        putRequiredParam(CHANNEL_KEY, DeviceInfo.getChannel(context));

        setSchemeOverride(UrlUtils.defaultScheme);
    }

    @Override
    protected String getBasePath() {
        return COUNT_PATH;
    }

    @Override
    protected String[] getRequiredParamNames() {
        return paramKeys;
    }

    @Override
    protected String getApiName() {
        return tag;
    }
}
