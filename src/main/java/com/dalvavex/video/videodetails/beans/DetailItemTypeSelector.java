/*
 * Chooses the layout for VideoResInfo rows in the detail header list. A row whose isDirty flag is
 * set gets the playing layout, while every other row, including a null item, gets the normal one.
 */
package com.dalvavex.video.videodetails.beans;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter2.BaseListAdapter;
import com.dalvavex.video.datamanager.VideoResInfo;

public class DetailItemTypeSelector implements BaseListAdapter.ItemTypeProvider<VideoResInfo> {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PLAYING = 1;

    @Override
    public int getItemLayoutRes(int viewType) {

        if (viewType == TYPE_NORMAL) {
            return R.layout.detail_list_header_item_normal;
        } else if (viewType == TYPE_PLAYING) {
            return R.layout.detail_list_header_item_playing;
        }
        // Any unknown view type falls back to the normal layout.
        return R.layout.detail_list_header_item_normal;
    }

    @Override
    public int getItemType(int position, VideoResInfo item) {
        if (null == item)
            return TYPE_NORMAL;
        if (item.isDirty) {
            return TYPE_PLAYING;
        } else {
            return TYPE_NORMAL;
        }
    }
}
