package com.qihoo.quickvideo.report.core;

import com.qihoo.quickvideo.report.AbTestTag;
import com.qihoo.quickvideo.report.common.JsonUtil;
import com.qihoo.quickvideo.report.social.SocialUser;

import android.content.Context;

import org.json.JSONObject;

/**
 * QHStatAgent's records; custom events are built by common.EventBuilder.
 */
public class EventBuilder extends com.qihoo.quickvideo.report.common.EventBuilder {
    /**
     * A message of the app or of the SDK itself, with its classification (e.g. "dcsdk").
     */
    public static JSONObject build(String message, Context context, String classify) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "msg", message);
        JsonUtil.put(obj, "c", classify);
        JsonUtil.put(obj, "t", System.currentTimeMillis());
        return obj;
    }

    public static JSONObject build(SocialUser user) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "name", user.getName());
        JsonUtil.put(obj, "uid", user.getUserId());
        JsonUtil.put(obj, "nick", user.getNickname());
        JsonUtil.put(obj, "gender", user.getGender() == null ? null : user.getGender().name());
        JsonUtil.put(obj, "pf", user.getPlatform() == null ? null : user.getPlatform().name());
        JsonUtil.put(obj, "t", user.getCreateTime());
        return obj;
    }

    /**
     * A page view: page, start and end in ms, duration, label, referrer page, sequence, extra, A/B tag.
     */
    public static JSONObject build(String page, long start, long end, long duration, String label,
                                   String refer, long seq, String extra, AbTestTag ab) {
        JSONObject obj = new JSONObject();
        JsonUtil.put(obj, "page", page);
        JsonUtil.put(obj, "start", start);
        JsonUtil.put(obj, "end", end);
        JsonUtil.put(obj, "du", duration);
        JsonUtil.put(obj, "label", label);
        JsonUtil.put(obj, "ref", refer);
        JsonUtil.put(obj, "seq", seq);
        JsonUtil.put(obj, "ext", extra);
        JsonUtil.put(obj, "ab", ab == null ? null : ab.name());
        return obj;
    }
}
