/*
 * Maps every search result to one row layout and view type 0, and reports one type in total, so
 * rows are recycled across all positions.
 */
package com.dalvavex.video.search.result;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.datamanager.VideoResInfo;

public class SearchResultTypeProvider implements ViewTypeSelector<VideoResInfo> {

    public static final int VIEW_TYPE_VIDEO = 0;
    public static final int VIEW_TYPE_AD = 1;
    
    @Override
    public int getLayoutId(int position, VideoResInfo item) {
        return R.layout.video_relate_list_item;
    }

    @Override
    public int getTypeCount() {
        // Must match the number of distinct values getItemType returns.
        return 1;
    }

    @Override
    public int getItemType(int position, VideoResInfo item) {
        return VIEW_TYPE_VIDEO;
    }

}
