/*
 * Enumerates the social and messaging platforms that a SocialUser can be linked to; SocialUser
 * keeps one of them in its platform field.
 */
package com.qihoo.quickvideo.report.social;

public enum Platform {
    /**
     * 豆瓣
     */
    DOUBAN,
    /**
     * 人人
     */
    RENREN,
    /**
     * 新浪微博
     */
    SINA_WEIBO,
    /**
     * 腾讯qq
     */
    TENCENT_QQ,
    /**
     * 腾讯Qzone
     */
    TENCENT_QZONE,
    /**
     * 腾讯微博
     */
    TENCENT_WEIBO,
    /**
     * 微信朋友圈
     */
    WEIXIN_CIRCLE,
    /**
     * 微信好友
     */
    WEIXIN_FRIENDS
}
