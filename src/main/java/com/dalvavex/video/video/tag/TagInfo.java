/*
 * Holds one tag's name, open flag, color and description, which parseJson fills from a config
 * entry. A null object leaves the fields as they are, and missing keys become empty strings.
 */
package com.dalvavex.video.video.tag;

import org.json.JSONObject;

/**
 * 视频标签实体类，表示了标签的一些基本信息。标签信息从云控配置中获取
 *
 */
public class TagInfo {
    public String name;
    public String open;
    public String color;
    public String desc;

    public TagInfo() {
    }

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        this.name = jsonObject.optString("tag_name");
        this.open = jsonObject.optString("tag_open");
        this.color = jsonObject.optString("tag_color");
        this.desc = jsonObject.optString("tag_desc");
    }
}
