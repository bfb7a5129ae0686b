/*
 * Collects recommended videos from the response's videoListRecommend array into VideoResInfo
 * entries. The item is accepted only when at least MAX_VIDEOS of them parse.
 */
package com.dalvavex.video.video.bean;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendVideosInfo extends DataItem {
    
    public static final int MAX_VIDEOS = 2;
    
    public List<VideoResInfo> videos = new ArrayList<VideoResInfo>(MAX_VIDEOS);

    @Override
    public boolean parse(JSONObject response) {
        if (response == null) {
            return false;
        }
        
        JSONArray arr = response.optJSONArray("videoListRecommend");
        if (arr == null || arr.length() == 0) {
            return false;
        }
        
        // The list is cleared only after the array check passes, so a missing or empty array
        // leaves the earlier videos in place.
        videos.clear();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) {
                VideoResInfo videoInfo = new VideoResInfo();
                boolean ok = videoInfo.parse(obj);
                if (ok) {
                    videos.add(videoInfo);
                }
            }
        }
        
        // MAX_VIDEOS is a minimum, not a cap. Four valid entries keep all four; one valid entry
        // returns false.
        return videos.size() >= MAX_VIDEOS;
    }

}
