/*
 * Prefetches images for the first tab's videos after its loader reports a page. As a PageListener,
 * it reads the loader for DEFAULT_TAB and passes video covers and a few author avatars to
 * ImagePrefetcher. As a CacheChecker, it compares the tab's stored request time with a two-hour
 * limit.
 */
package com.dalvavex.video.video;

import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.loader.CacheChecker;
import com.dalvavex.video.datamanager.loader.PageListener;
import com.dalvavex.video.datamanager.loader.VideoLoaderManager;
import com.dalvavex.video.datamanager.loader.VideoResLoader;
import com.dalvavex.video.prefetch.ImagePrefetcher;

import java.util.ArrayList;
import java.util.List;

public class ItemProcessor implements PageListener, CacheChecker {

    public static final long EXPIRE_MS = 2 * 60 * 60 * 1000;

    public static final int DEFAULT_TAB = 0;
    public static final String TAB_KEY = "TAB_" + DEFAULT_TAB;

    public static final String UP_DIRECTION = "up";

    public static final int PRELOAD_COUNT = 4;

    public static final int HEAD_COUNT = 3;

    private static final ItemProcessor INSTANCE = new ItemProcessor();

    /**
     * Collects every VideoResInfo cover URL plus the author avatars of the first HEAD_COUNT
     * videos; five videos give 5 covers and 3 avatars, 8 URLs. Null items and other item types are
     * skipped.
     */
    public static void preloadVideos(List<DataItem> items) {
        if (items == null) {
            return;
        }

        int preloaded = 0;
        List<String> videos = new ArrayList<>();
        for (DataItem item : items) {
            if (item == null || !(item instanceof VideoResInfo)) {
                continue;
            }

            VideoResInfo info = (VideoResInfo) item;
            videos.add(info.coverUrl);
            if (preloaded < HEAD_COUNT) {
                videos.add(info.author.avatarUrl);
                ++preloaded;
            }
        }

        ImagePrefetcher.getInstance().prefetch(videos);
    }

    /**
     * Limits prefetching to the first count items: ten items with count 4 send 4 covers and 3
     * avatars, while a shorter list is sent whole.
     */
    public static void preloadVideos(List<DataItem> items, int count) {
        if (items == null) {
            return;
        }

        if (items.size() < count) {
            preloadVideos(items);
        } else {
            List<DataItem> tmp = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                tmp.add(items.get(i));
            }
            preloadVideos(tmp);
        }
    }

    @Override
    public boolean isCacheValid() {
        // Returns true when more than two hours (7,200,000 ms) have passed since the stored
        // request time. With no stored time, the default 0 makes the gap huge, so it returns true.
        long lastReqTime = TabRefreshTime.getTabRequestTime(TAB_KEY, 0);
        return Math.abs(System.currentTimeMillis() - lastReqTime) > EXPIRE_MS;
    }

    @Override
    public void onCacheLoaded() {
        VideoResLoader loader = VideoLoaderManager.getInstance().getLoader(DEFAULT_TAB);
        if (loader == null) {
            return;
        }
        // Prefetching works from a copy of the list and only its first PRELOAD_COUNT items.
        List<? extends DataItem> items = loader.getVideoResList();
        if (items != null) {
            List<DataItem> pages = new ArrayList<>(items);
            preloadVideos(pages, PRELOAD_COUNT);
        }
    }

    @Override
    public void onLoadFailed(int errorCode) {
    }

    @Override
    public void onNetworkLoaded() {
        VideoResLoader loader = VideoLoaderManager.getInstance().getLoader(DEFAULT_TAB);
        if (loader == null) {
            return;
        }
        // After a network load every cached item is prefetched, with no count limit.
        List<? extends DataItem> items = loader.getCacheVideoResList();
        if (items != null) {
            List<DataItem> pages = new ArrayList<>(items);
            preloadVideos(pages);
        }
    }
}
