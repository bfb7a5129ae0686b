/*
 * Collects recommended authors from the response's authorsListRecommend array into MediaResInfo
 * entries. The item is accepted only when at least MAX_AUTHORS of them parse.
 */
package com.dalvavex.video.video.bean;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.MediaResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAuthorsInfo extends DataItem {
    
    public static final int MAX_AUTHORS = 3;
    
    public List<MediaResInfo> authors = new ArrayList<MediaResInfo>(MAX_AUTHORS);

    @Override
    public boolean parse(JSONObject response) {
        if (response == null) {
            return false;
        }
        
        JSONArray arr = response.optJSONArray("authorsListRecommend");
        if (arr == null || arr.length() == 0) {
            return false;
        }
        
        // The list is cleared only after the array check passes, so an early false keeps the
        // previous authors.
        authors.clear();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) {
                MediaResInfo mediaInfo = new MediaResInfo();
                boolean ok = mediaInfo.parse(obj);
                if (ok) {
                    authors.add(mediaInfo);
                }
            }
        }
        
        // MAX_AUTHORS is a minimum, not a cap. Five valid entries keep all five; two valid entries
        // return false but stay in the list.
        return authors.size() >= MAX_AUTHORS;
    }

}
