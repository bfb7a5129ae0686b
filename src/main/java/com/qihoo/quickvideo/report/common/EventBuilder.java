/*
 * Builds one custom event as a JSON object, copying the property map into a nested object and
 * storing the A/B tag by its enum name.
 */
package com.qihoo.quickvideo.report.common;

import android.content.Context;

import com.qihoo.quickvideo.report.AbTestTag;

import java.util.Map;

import org.json.JSONObject;

public class EventBuilder {
    /**
     * One custom event: id, sub-id (label), properties, value, time in ms, extra and A/B tag.
     */
    public static JSONObject build(Context context, String id, String subId, Map<String, String> props, int value,
                                   String extra, AbTestTag ab, long time) {
        JSONObject event = new JSONObject();
        JsonUtil.put(event, "id", id);
        JsonUtil.put(event, "sub", subId);
        // With a null map no "props" key is written, while an empty map yields an empty nested
        // object.
        if (props != null) {
            JSONObject p = new JSONObject();
            for (Map.Entry<String, String> entry : props.entrySet()) {
                JsonUtil.put(p, entry.getKey(), entry.getValue());
            }
            JsonUtil.put(event, "props", p);
        }
        JsonUtil.put(event, "val", value);
        // ThreadPool.sendEvent reads the time before queueing, so the record keeps the call time
        // rather than the time it was saved.
        JsonUtil.put(event, "t", time);
        JsonUtil.put(event, "ext", extra);
        JsonUtil.put(event, "ab", ab == null ? null : ab.name());
        return event;
    }
}
