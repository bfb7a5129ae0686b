/*
 * Loads tag definitions from the cloud config key "list_tag" in "cloud_config_file", a JSON object
 * whose keys map to tag entries. They go into a map held by one lazily created instance.
 * getEnabledTag returns an entry only when its open value is "1", so loadTags must run before
 * lookups give results. A repeated load overwrites keys that appear again and keeps the other
 * entries.
 */
package com.dalvavex.video.video.tag;

import android.text.TextUtils;

import com.dalvavex.config.CloudConfig;
import com.dalvavex.utils.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TagManager {

    private static final String TAG = "TagManager";

    /**
     * 云控中标签配置的key
     */
    private static final String KEY_LIST_TAG = "list_tag";

    /**
     * Volatile, so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile TagManager instance = null;

    private Map<String, TagInfo> tags;

    public static TagManager getInstance() {
        if (instance == null) {
            synchronized (TagManager.class) {
                if (instance == null) {
                    instance = new TagManager();
                }
            }
        }

        return instance;
    }

    private TagManager() {
        tags = new HashMap<String, TagInfo>();
    }

    public void loadTags() {
        String tagConfig = CloudConfig.getString("cloud_config_file", KEY_LIST_TAG, "");

        // An empty config returns without touching the map.
        if (TextUtils.isEmpty(tagConfig)) {
            return;
        }

        try {
            JSONObject jsonObject  = new JSONObject(tagConfig);

            if (jsonObject != null) {
                final Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A non-object value gives null, which parseJson ignores, so that key maps to
                    // a TagInfo with null fields that getEnabledTag never returns.
                    JSONObject value = jsonObject.optJSONObject(key);
                    TagInfo tagInfo = new TagInfo();
                    tagInfo.parseJson(value);
                    tags.put(key, tagInfo);
                }
            }
        } catch (Exception e) {
            // Parse errors are logged, and entries stored before the error stay in the map.
            Logger2.error(TAG, "error:" + e.getMessage(), e);
        }
    }

    public TagInfo getEnabledTag(String tagurl) {
        if (tags != null && tags.containsKey(tagurl)) {
            TagInfo tagInfo = tags.get(tagurl);

            // Only the exact string "1" enables a tag.
            if ("1".equals(tagInfo.open)) {
                return tagInfo;
            } else {
                return null;
            }
        }
        else {
            return null;
        }
    }
}
