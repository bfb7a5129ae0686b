/*
 * Converts a JSON response into VideoResInfo objects. Each public overload fills the fields it
 * does not take with fixed defaults (null title; -1 for position, offset and rank; empty extra
 * info) and delegates to parseVideoListInternal. That method accepts errno 0 or 200004, finds the
 * item array either directly under data or under data.videoList, and stamps every item that parses
 * with the same caller values. parseListNum reads a separate count from data.listNum.
 */
package com.dalvavex.video.datamanager.loader;

import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for parsing JSON data to list of VideoResInfo.
 */
public class VideoListParser {

    public static List<VideoResInfo> parseVideoList(JSONObject data) {
        return parseVideoListInternal(
                data, null, -1, -1, "", -1);
    }

    public static List<VideoResInfo> parseVideoList(JSONObject data,
                                                    String pageTitle) {
        return parseVideoListInternal(
                data, pageTitle, -1, -1, "", -1);
    }

    public static List<VideoResInfo> parseVideoList(JSONObject data,
                                                    String extraInfo, int rank) {
        return parseVideoListInternal(
                data, null, -1, -1, extraInfo, rank);
    }

    public static List<VideoResInfo> parseVideoList(JSONObject data,
                                                    int playPosition,
                                                    int offset) {
        return parseVideoListInternal(
                data, null, playPosition, offset, "",
                -1);
    }

    /**
     * The tag travels in the extraInfo field of each item.
     */
    public static List<VideoResInfo> parseVideoListByTag(JSONObject data,
                                                    String tag) {
        return parseVideoListInternal(
                data, null, -1, -1, tag, -1);
    }

    private static List<VideoResInfo> parseVideoListInternal(JSONObject data,
                                                        String pageTitle,
                                                        int playPosition,
                                                        int offset,
                                                        String extraInfo,
                                                        int rank) {
        // A missing errno reads as 0 through optInt and passes.
        if (data == null || (data.optInt("errno") != 0 && data.optInt("errno") != 200004)) {
            return null;
        }
        JSONObject mainData = data.optJSONObject("data");
        JSONArray jsonArray = null;
        // When data is not an object it may be the array itself, e.g. {"errno":0,"data":[{...}]};
        // if it is neither, there is nothing to parse.
        if (mainData == null) {
            jsonArray = data.optJSONArray("data");
            if (jsonArray == null) {
                return null;
            }
        }
        // Reached with a null array only when data was an object, so mainData is non-null here;
        // {"data":{"videoList":[...]}} takes this branch.
        if (jsonArray == null) {
            jsonArray = mainData.optJSONArray("videoList");
        }
        if (jsonArray == null) {
            return null;
        }
        List<VideoResInfo> videoList = new ArrayList<VideoResInfo>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            if (item != null) {
                VideoResInfo info = new VideoResInfo();
                if (info.parse(item)) {
                    info.pageTitle = pageTitle;
                    info.playPosition = playPosition;
                    info.offset = offset;
                    info.extraInfo = extraInfo;
                    info.rank = rank;
                    videoList.add(info);
                }
            }
        }
        return videoList;
    }

    /**
     * Returns 0 when the response or its data object is missing, and optInt also gives 0 when
     * listNum is absent.
     */
    public static int parseListNum(JSONObject data) {
        if (data == null) {
            return 0;
        }
        JSONObject mainData = data.optJSONObject("data");
        if (mainData == null) {
            return 0;
        }
        return mainData.optInt("listNum");
    }
}
