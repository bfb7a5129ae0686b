/*
 * Pulls the category list out of a response shaped as data, then channelList, then an "online"
 * array, and parses each element with CategoryInfo. It returns null when errno is non-zero or any
 * level is missing, and an empty list when no element parses. A missing errno counts as 0.
 */
package com.dalvavex.video.datamanager.category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryParser {
    public static List<CategoryInfo> parseCategories(JSONObject object) {
        if (object == null || object.optInt("errno") != 0) {
            return null;
        }
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return null;
        }
        JSONObject channelList = data.optJSONObject("channelList");
        if (channelList == null) {
            return null;
        }
        JSONArray array = channelList.optJSONArray("online");
        if (array == null) {
            return null;
        }
        List<CategoryInfo> newCategories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                CategoryInfo categoryInfo = new CategoryInfo();
                if (categoryInfo.parse(obj)) {
                    newCategories.add(categoryInfo);
                }
            }
        }
        return newCategories;
    }
}
