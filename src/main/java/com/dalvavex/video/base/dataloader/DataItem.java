/*
 * Base for model items filled from a JSON object by parse, which returns whether parsing
 * succeeded.
 */
package com.dalvavex.video.base.dataloader;

import org.json.JSONObject;

public abstract class DataItem {
    public boolean watched;

    public DataItem() {}

    public abstract boolean parse(JSONObject json);
}
