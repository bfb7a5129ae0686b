/*
 * Plain holder for one share item's icon resource, label and click listener.
 */
package com.dalvavex.video.thirdpart.widget;

import android.view.View.OnClickListener;

public class ShareItemInfo {
    public int iconRes;
    public String label;
    public OnClickListener clickListener;
}
