/*
 * Builds the request URL for one page of a video's comments. When a parent id is given, it fetches
 * the replies under that comment instead. The constructor fills eleven parameters. The caller
 * supplies url, type, start date and pid, and the fixed values are page size 10, sub_limit 5,
 * client id "15" and from 1. The constructor adds the hashed page key, the version code and the
 * channel. Unlike the count, like and post loaders, it sends no device uid.
 */
package com.dalvavex.video.videodetails.loader;

import android.content.Context;

import com.dalvavex.common.PackageUtil;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;

public class CommentListLoader extends ApiUrlBuilder {

    public static final String LIST_PATH = "/comment/lists";

    public static final String CLIENT_ID_KEY = "client_id";
    public static final String URL_KEY = "url";
    public static final String TYPE_KEY = "type";
    public static final String START_DATE_KEY = "start_date";
    public static final String NUM_KEY = "num";
    public static final String SUB_LIMIT_KEY = "sub_limit";
    public static final String PAGE_KEY_PARAM = "page_key";
    public static final String PID_KEY = "pid";
    public static final String FROM_KEY = "from";
    public static final String VERSION_KEY = "version";
    public static final String CHANNEL_KEY = "channel";

    /**
     * These are values for the type parameter, but the constructor forwards whatever int it is
     * given without checking it against them.
     */
    public static final int TYPE_LATEST = 1;
    public static final int TYPE_HOTTEST = 2;

    private String[] paramKeys = {
            CLIENT_ID_KEY,
            URL_KEY,
            TYPE_KEY,
            START_DATE_KEY,
            NUM_KEY,
            SUB_LIMIT_KEY,
            PAGE_KEY_PARAM,
            PID_KEY,
            FROM_KEY,
            VERSION_KEY,
            CHANNEL_KEY
    };

    /**
     * 设置获取评论列表基本参数
     * @param url 视频链接
     * @param type 获取分类
     * @param startDate 开始时间戳
     * @param pid 如果是获取子评论，需要填写父评论id
     */
    public CommentListLoader(String url, int type, String startDate, String pid) {
        // The scheme is fixed to "http" here, where the count, like and post loaders use
        // UrlUtils.defaultScheme.
        setSchemeOverride("http");
        setHost("comment.api.example");

        Context context = AppContextHolder.getContext();

        putRequiredParam(CLIENT_ID_KEY, "15");
        putRequiredParam(URL_KEY, url);
        putRequiredParam(TYPE_KEY, type);
        putRequiredParam(START_DATE_KEY, startDate);
        // num is fixed at 10 and sub_limit at 5 for every request, so callers cannot change either
        // value.
        putRequiredParam(NUM_KEY, 10);
        putRequiredParam(SUB_LIMIT_KEY, 5);
        // Calling hashPageKey also overwrites the static CommentsDecodeBean.pageKey.
        putRequiredParam(PAGE_KEY_PARAM, CommentsDecodeBean.hashPageKey(url));
        putRequiredParam(PID_KEY, pid);
        putRequiredParam(FROM_KEY, 1);
        putRequiredParam(VERSION_KEY, String.valueOf(PackageUtil.getVersionCode(context, context.getPackageName())));
        putRequiredParam(CHANNEL_KEY, DeviceInfo.getChannel(context));
    }

    @Override
    protected String[] getRequiredParamNames() {
        return paramKeys;
    }

    @Override
    protected String getApiName() {
        return tag;
    }

    @Override
    protected String getBasePath() {
        return LIST_PATH;
    }
}
