/*
 * Builds the request URL for liking a comment. The constructor sets the scheme and host, then
 * fills all nine required parameters. The caller supplies the video URL, the comment id and the
 * is_index value. Fixed values are client id "15", src "android" and from 1, and the constructor
 * adds the device id as uid, the app version code and the channel. CommentActions.likeComment
 * passes is_index "1" and calls getFullUrl.
 */
package com.dalvavex.video.videodetails.loader;

import android.content.Context;

import com.dalvavex.common.PackageUtil;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.base.url.UrlUtils;

public class CommentLikeLoader extends ApiUrlBuilder {

    public static final String LIKE_PATH = "/comment/like";

    public static final String URL_KEY = "url";
    public static final String COMMENT_ID_KEY = "comment_id";
    public static final String CLIENT_ID_KEY = "client_id";
    public static final String UID_KEY = "uid";
    public static final String IS_INDEX_KEY = "is_index";
    public static final String SRC_KEY = "src";
    public static final String FROM_KEY = "from";
    public static final String VERSION_KEY = "version";
    public static final String CHANNEL_KEY = "channel";

    /**
     * The constructor gives a value to every name in this list.
     */
    private String[] paramKeys = {
            URL_KEY,
            COMMENT_ID_KEY,
            CLIENT_ID_KEY,
            UID_KEY,
            IS_INDEX_KEY,
            SRC_KEY,
            FROM_KEY,
            VERSION_KEY,
            CHANNEL_KEY
    };

    /**
     * 设置评论点赞基本参数
     * @param url 视频链接
     * @param commentId 评论id
     * @param isIndex is_index 参数
     */
    public CommentLikeLoader(String url, String commentId, String isIndex) {
        Context context = AppContextHolder.getContext();
        String imei = DeviceInfo.getImei2(context);
        setSchemeOverride(UrlUtils.defaultScheme);
        setHost("comment.api.example");

        putRequiredParam(URL_KEY, url);
        putRequiredParam(COMMENT_ID_KEY, commentId);
        putRequiredParam(CLIENT_ID_KEY, "15");
        // uid is the device identifier from getImei2, not an account id, as in the count and post
        // loaders.
        putRequiredParam(UID_KEY, imei);
        putRequiredParam(IS_INDEX_KEY, isIndex);
        putRequiredParam(SRC_KEY, "android");
        putRequiredParam(FROM_KEY, 1);
        putRequiredParam(VERSION_KEY, String.valueOf(PackageUtil.getVersionCode(context, context.getPackageName())));
        putRequiredParam(CHANNEL_KEY, DeviceInfo.getChannel(context));
    }

    @Override
    protected String getBasePath() {
        return LIKE_PATH;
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
