/*
 * Tags live as one JSON object per app key, stored as text under "tags_" plus the key. setTag
 * reads that object, changes it and writes it back, and buildData merges it into a freshly built
 * header.
 */
package com.qihoo.quickvideo.report.core;

import android.content.Context;

import com.qihoo.quickvideo.report.QHStatAgent;
import com.qihoo.quickvideo.report.common.DataStore;
import com.qihoo.quickvideo.report.common.HeaderBuilder;
import com.qihoo.quickvideo.report.common.JsonUtil;
import com.qihoo.quickvideo.report.common.Utils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Tags of an app key (tag, user "u", channel "ch", extra tags i1..i10), sent with the session data.
 */
public class TagStore {
    private static JSONObject tags(Context context, String appKey) {
        // Missing text parses as "{}". Unparsable text yields an empty object, which the next
        // setTag writes over the stored text.
        try {
            return new JSONObject(DataStore.getString(context, "tags_" + appKey, "{}"));
        } catch (Throwable ex) {
            return new JSONObject();
        }
    }

    /**
     * Synchronized so that two setTag calls cannot both read the old object and lose one of the
     * changes.
     */
    public static synchronized void setTag(Context context, String appKey, String key, String value) {
        JSONObject tags = tags(context, appKey);
        JsonUtil.put(tags, key, value);
        DataStore.put(context, "tags_" + appKey, tags.toString());
    }

    public static void setTag(Context context, String value, QHStatAgent.ExtraTagIndex index, String appKey) {
        setTag(context, appKey == null ? Utils.getAppKey(context) : appKey, index.name(), value);
    }

    /**
     * The session data: a header for appKey with the session's duration and the tags.
     */
    public static JSONObject buildData(Context context, String appKey, boolean isException) {
        JSONObject data = HeaderBuilder.build(context, appKey, isException);
        JsonUtil.put(data, "du", Long.parseLong(DataStore.getString(context, "session_duration", "0")));
        JSONObject tags = tags(context, appKey);
        // Tags are copied after the header fields, so a tag with a header field's name, such as
        // "u" or "ch", replaces the header's value.
        for (Iterator<String> it = tags.keys(); it.hasNext(); ) {
            String key = it.next();
            JsonUtil.put(data, key, tags.opt(key));
        }
        return data;
    }
}
