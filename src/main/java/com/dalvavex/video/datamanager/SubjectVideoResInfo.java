/*
 * Topic card data parsed from JSON on top of the base video fields. If the base parse fails, none
 * of these fields are set.
 */
package com.dalvavex.video.datamanager;

import org.json.JSONObject;

/**
 * 专题卡片：列表接口 specialList 与专题详情接口返回的专题信息
 */
public class SubjectVideoResInfo extends VideoResInfo {
    public String subjectId;
    public String subjectUrl;
    public String linkUrl;
    public String imageUrl;
    public String url;
    public String desc;
    public String updateDesc;
    public String updateAt;
    /** 专题卡片插入列表的位置 */
    public int position;

    @Override
    public boolean parse(JSONObject object) {
        if (!super.parse(object)) {
            return false;
        }
        subjectId = object.optString("id");
        // When "url" is absent it falls back to the id. subjectUrl always mirrors url, and desc
        // falls back to the inherited description.
        url = object.optString("url", subjectId);
        subjectUrl = url;
        desc = object.optString("desc", description);
        updateDesc = object.optString("updateDesc");
        updateAt = object.optString("updateAt");
        // The list position defaults to 0 when the key is missing.
        position = object.optInt("position");
        return true;
    }
}
