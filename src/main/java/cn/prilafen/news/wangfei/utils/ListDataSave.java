/*
 * Stores and reads lists of string maps as JSON strings under a tag, in a SharedPreferences file
 * named by the caller.
 */
package cn.prilafen.news.wangfei.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps lists of string maps as JSON in a SharedPreferences file of their own.
 */
public class ListDataSave {
    private final SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public void setDataList(String tag, List<Map<String, String>> datalist) {
        // apply writes to disk in the background; the new value can be read at once from this same
        // preferences object.
        preferences.edit().putString(tag, JSON.toJSONString(datalist)).apply();
    }

    public List<Map<String, String>> getDataList(String tag) {
        String json = preferences.getString(tag, null);
        // A tag that was never saved yields an empty list rather than null.
        if (json == null) {
            return new ArrayList<>();
        }
        return JSON.parseObject(json, new TypeReference<List<Map<String, String>>>() {
        });
    }
}
