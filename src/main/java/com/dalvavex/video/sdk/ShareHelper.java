/*
 * Declares the kinds of shareable content, from text and links to media, posters, screenshots,
 * recordings, topics, subjects and earning. init accepts an application context, but its body is
 * empty, so calling it has no effect.
 */
package com.dalvavex.video.sdk;

import android.content.Context;

public class ShareHelper {
    private static final String TAG = "ShareHelper";
    public static void init(Context ApplicationContext) {
        
    }
    public enum ShareType {
        SHARE_TEXT,               //文本分享
        SHARE_URL,                //链接分享
        SHARE_VIDEO,              //分享视频资源
        SHARE_MUSIC,              //音频
        SHARE_POSTER,             //生成海报并分享
        SHARE_SHOT_IMAGE,         //分享截图
        SHARE_RECORD_VIDEO,       //分享录屏
        SHARE_TOPIC,              //分享话题
        SHARE_SUBJECT,            //分享专题
        SHARE_MONEY               //赚钱
    }
}
