/*
 * Turns a response whose errno is 0 into SubjectVideoResInfo objects read from data.specialList,
 * stamping each with the caller's play position and offset. A nonzero errno or any missing level
 * gives null, while an array whose entries all fail to parse gives an empty list.
 */
package com.dalvavex.video.datamanager.loader;

import com.dalvavex.video.datamanager.SubjectVideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for parsing JSON data to list of SubjectVideoResInfo.
 */
public class SubjectListParser {

    public static List<SubjectVideoResInfo> parseSubjectList(JSONObject data) {
        // Both play position and offset default to -1.
        return parseSubjectList(data, -1, -1);
    }

    public static List<SubjectVideoResInfo> parseSubjectList(JSONObject data,
                                                      int playPosition, int offset) {
        // optInt returns 0 for a missing errno, so a response without that field is still
        // accepted.
        if (data == null || data.optInt("errno") != 0) {
            return null;
        }
        JSONObject mainData = data.optJSONObject("data");
        if (mainData == null) {
            return null;
        }
        JSONArray jsonArray = mainData.optJSONArray("specialList");
        if (jsonArray == null) {
            return null;
        }
        List<SubjectVideoResInfo> specialList = new ArrayList<SubjectVideoResInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                SubjectVideoResInfo info = new SubjectVideoResInfo();
                if (info.parse(item)) {
                    info.playPosition = playPosition;
                    info.offset = offset;
                    specialList.add(info);
                }
            }
        }
        return specialList;
    }
}
