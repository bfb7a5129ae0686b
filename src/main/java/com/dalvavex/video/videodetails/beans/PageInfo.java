/*
 * Reads pageNo and pageSize from data.pageInfo in a response. parse returns null if the response,
 * its data object or pageInfo is missing, and a missing number becomes 0.
 */
package com.dalvavex.video.videodetails.beans;

import org.json.JSONObject;

public class PageInfo {

    public int pageNo;
    public int pageSize;

    public static PageInfo parse(final JSONObject jsonObject){
        if (null == jsonObject){
            return null;
        }
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (null == dataObj){
            return null;
        }
        JSONObject pageObj = dataObj.optJSONObject("pageInfo");
        if (null == pageObj){
            return null;
        }
        PageInfo pageInfo = new PageInfo();
        pageInfo.pageNo = pageObj.optInt("pageNo");
        pageInfo.pageSize = pageObj.optInt("pageSize");
        return pageInfo;
    }
}
