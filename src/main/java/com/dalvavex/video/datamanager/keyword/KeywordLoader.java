/*
 * Walks a JSON response down data, detection and keywords, turning each keyword object into a
 * KeywordItem kept in keywordItems and joining their keyword strings with commas. KeywordItem
 * carries display colors, a selection flag and a status that starts at STATE_NONE.
 */
package com.dalvavex.video.datamanager.keyword;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalvavex.video.base.dataloader.DataItem;

public class KeywordLoader extends DataItem {

    public List<KeywordItem> keywordItems = new ArrayList<KeywordItem>();

    /**
     * Returns "" and leaves keywordItems untouched when any level is missing; otherwise the list
     * is rebuilt. A comma goes in only once the builder holds text, so
     * [{"keyword":"a"},{"keyword":"b"}] gives "a,b", while [{},{"keyword":"b"}] gives "b" because
     * the first entry adds nothing to the builder.
     */
    public String parseKeywords(JSONObject data) {
        if (data == null) {
            return "";
        }
        JSONObject mainData = data.optJSONObject("data");
        if (mainData == null) {
            return "";
        }
        JSONObject detectionObject = mainData.optJSONObject("detection");
        if (detectionObject == null) {
            return "";
        }
        JSONArray keywordArray = detectionObject.optJSONArray("keywords");
        if (keywordArray == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        keywordItems.clear();
        for (int i = 0; i < keywordArray.length(); i++) {
            JSONObject item = keywordArray.optJSONObject(i);
            if (item != null) {
                KeywordItem keywordItem = new KeywordItem();
                if (keywordItem.parse(item)) {
                    keywordItems.add(keywordItem);
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(keywordItem.keyword);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Always returns false; keyword data in this class is read through parseKeywords.
     */
    @Override
    public boolean parse(JSONObject object) {
        return false;
    }

    public static class KeywordItem extends DataItem {

        public String keyword;

        public String textColor = "#4292ff";
        public String borderColor = "#cccccc";
        public String backgroundColor = "#f8f8f8";

        public String selectedBackgroundColor = "#e8f2ff";

        public boolean selected;

        /**
         * Starts at -1, the same value as STATE_NONE.
         */
        public int status = -1;

        public static final int STATE_NONE = -1;
        public static final int STATE_FIRST = 0;
        public static final int STATE_SECOND = 1;
        public static final int STATE_THIRD = 2;
        public static final int STATE_FOURTH = 3;

        @Override
        public boolean parse(JSONObject object) {
            if (object == null) {
                return false;
            }
            // optString yields an empty string when the key is absent, so any non-null object
            // parses successfully.
            keyword = object.optString("keyword");
            return true;
        }
    }
}
