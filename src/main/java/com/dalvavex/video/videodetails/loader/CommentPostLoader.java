/*
 * Builds the URL for posting a comment. The constructor computes the signature through
 * CommentsDecodeBean.initSign from the URL, the device id, client id "15" and the content. It then
 * reads the static pageKey and sign that the call just set. Only five parameters go into the URL;
 * CommentActions.postComment sends the message and the other fields as request parameters.
 */
package com.dalvavex.video.videodetails.loader;

import android.content.Context;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;

public class CommentPostLoader extends ApiUrlBuilder {

    public static final String POST_PATH = "/comment/post";

    public static final String CLIENT_ID_KEY = "client_id";
    public static final String URL_KEY = "url";
    public static final String UID_KEY = "uid";
    public static final String SIGN_KEY = "sign";
    public static final String PAGE_KEY_PARAM = "page_key";

    private String[] paramKeys = {
            CLIENT_ID_KEY,
            URL_KEY,
            UID_KEY,
            SIGN_KEY,
            PAGE_KEY_PARAM
    };

    /**
     * 设置发布评论基本参数
     * @param url 视频播放链接
     * @param content 评论内容
     */
    public CommentPostLoader(String url, String content) {
        Context context = AppContextHolder.getContext();
        String imei = DeviceInfo.getImei2(context);

        putRequiredParam(CLIENT_ID_KEY, "15");
        putRequiredParam(URL_KEY, url);
        putRequiredParam(UID_KEY, imei);
        // Must run before the two reads below; otherwise pageKey and sign would hold whatever was
        // computed last, possibly for another URL or content.
        CommentsDecodeBean.initSign(url, imei, "15", content);
        putRequiredParam(PAGE_KEY_PARAM, CommentsDecodeBean.pageKey);
        putRequiredParam(SIGN_KEY, CommentsDecodeBean.sign);

        setHost("comment.api.example");
        setSchemeOverride(UrlUtils.defaultScheme);
    }

    @Override
    protected String getBasePath() {
        return POST_PATH;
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
