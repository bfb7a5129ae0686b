/*
 * A list marker that holds only a timestamp set in code. parse always returns false, so JSON never
 * fills it.
 */
package com.dalvavex.video.video.bean;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

public class LastRefreshInfo extends DataItem {
    public long timestamp;
    
    public LastRefreshInfo() {}
    
    public LastRefreshInfo(long timestamp) {
        this.timestamp = timestamp;
    }
    
    @Override
    public boolean parse(JSONObject response) {
        return false;
    }
    
}
