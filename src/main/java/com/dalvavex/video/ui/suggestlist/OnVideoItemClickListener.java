package com.dalvavex.video.ui.suggestlist;

import com.dalvavex.video.datamanager.VideoResInfo;

public interface OnVideoItemClickListener {
    /**
     * 点击了一个item
     * @param info        current video resource info
     * @param itemType    item's type
     */
    void onItemClick(VideoResInfo info, int itemType);
}
