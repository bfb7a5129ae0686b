/*
 * A DataItem whose parse always returns false, so it accepts no JSON.
 */
package com.dalvavex.video.videodetails.beans;

import com.dalvavex.video.base.dataloader.DataItem;

import org.json.JSONObject;

public class PlaceholderItemBean extends DataItem {

    @Override
    public boolean parse(JSONObject obj) {
        return false;
    }
}
