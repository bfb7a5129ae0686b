package com.dalvavex.video.ui.suggestlist;

import com.dalvavex.video.datamanager.VideoResInfo;

public interface SuggestListCallback {
    /**
     * load more
     */
    void onLoadMore();

    /**
     * on refresh data
     */
    void onRefresh();

    /**
     * on video clicked
     * @param info current video info
     */
    void onVideoClick(VideoResInfo info);

}
