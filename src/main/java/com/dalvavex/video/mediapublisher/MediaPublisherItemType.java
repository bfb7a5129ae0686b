/*
 * Single view type for the publisher's video list: every item gets type 0 and the same list-item
 * layout, whatever its position or data.
 */
package com.dalvavex.video.mediapublisher;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.datamanager.VideoResInfo;

public class MediaPublisherItemType implements ViewTypeSelector<VideoResInfo> {
    public static final int ITEM_TYPE_VIDEO = 0;
    /**
     * Must stay in step with the type ids returned by getItemType; here only type 0 exists.
     */
    private static final int VIEW_TYPE_COUNT = 1;

    @Override
    public int getLayoutId(int typeId, VideoResInfo data) {
        return R.layout.video_media_publisher_list_item;
    }

    @Override
    public int getTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemType(int position, VideoResInfo data) {
        return ITEM_TYPE_VIDEO;
    }
}
