/*
 * Process-wide cache of related-video lists keyed by video id. prefetchIfEmpty starts a network
 * load for an id whose list is empty and that has no load in flight. The response is parsed on a
 * background executor and appended to that id's list. Callers take entries in order with
 * pollResInfo, which removes the head, or read the head with peekResInfo. The map and the set of
 * loading ids share one lock, resCacheByKey.
 */
package com.dalvavex.video.prefetch2;

import android.text.TextUtils;

import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.util.RelatedIdsHelper;
import com.dalvavex.video.videodetails.loader.EmptyPathLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class VideoResCache {

    private final static VideoResCache sInstance = new VideoResCache();

    // 按视频ID缓存的相关视频列表
    private final HashMap<String, ArrayList<VideoResInfo>> resCacheByKey = new HashMap<>();

    // 正在加载相关视频的视频ID, 由 resCacheByKey 加锁保护
    private final HashSet<String> loadingIds = new HashSet<>();

    private VideoResCache() {
    }

    public static VideoResCache getInstance() {
        return sInstance;
    }

    /**
     * Returns null for an empty id or an empty list. A returned entry is removed from the cache.
     */
    public VideoResInfo pollResInfo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        VideoResInfo result = null;
        synchronized (resCacheByKey) {
            ArrayList<VideoResInfo> cachedGroup = resCacheByKey.get(videoId);
            if (cachedGroup != null && cachedGroup.size() != 0) {
                // remove(0) shifts every remaining entry, so its cost grows with the list length.
                result = cachedGroup.remove(0);
            }
        }
        return result;
    }

    public VideoResInfo peekResInfo(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        VideoResInfo info = null;
        synchronized (resCacheByKey) {
            ArrayList<VideoResInfo> cachedGroup = resCacheByKey.get(videoId);
            if (cachedGroup != null && cachedGroup.size() != 0) {
                // The entry stays in place, so a later poll returns this same object.
                info = cachedGroup.get(0);
            }
        }
        return info;
    }

    private void putResults(String videoId, List<VideoResInfo> results) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        synchronized (resCacheByKey) {
            ArrayList<VideoResInfo> cachedGroup = resCacheByKey.get(videoId);
            // Results are appended to an existing list rather than replacing it, so repeated loads
            // accumulate. results must be non-null, or addAll throws.
            if (cachedGroup == null) {
                cachedGroup = new ArrayList<>();
            }
            cachedGroup.addAll(results);
            resCacheByKey.put(videoId, cachedGroup);
        }
    }

    /**
     * 该视频ID下没有缓存时, 加载相关视频.
     */
    public void prefetchIfEmpty(String videoId, String localId) {
        synchronized (resCacheByKey) {
            ArrayList<VideoResInfo> cachedGroup = resCacheByKey.get(videoId);
            // add returns false when a load for this id is already running, so concurrent calls
            // start at most one load. An empty id passes this check, but putResults later drops
            // its results.
            if ((cachedGroup == null || cachedGroup.size() == 0) && loadingIds.add(videoId)) {
                // The loader is built and started while the lock is held.
                loadRelatedVideos(videoId, localId);
            }
        }
    }

    private void loadRelatedVideos(final String videoId, final String localId) {
        NetDataLoader loader = new NetDataLoader(
                new EmptyPathLoader(UrlBuilder.buildRelateUrl(videoId, "0", localId, RelatedIdsHelper.takePlayClickIds(), null))) {
            @Override
            protected void onResponse(final JSONObject response, int currentPage) {
                // Parsing runs on a background executor. The loading flag is cleared in finally,
                // so a parse failure still allows a later prefetch.
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<VideoResInfo> results = VideoListParser.parseVideoList(response, "&referer=relate");
                            putResults(videoId, results);
                        } finally {
                            synchronized (resCacheByKey) {
                                loadingIds.remove(videoId);
                            }
                        }
                    }
                });
            }

            @Override
            protected void onError(int errorCode) {
                // Clearing the flag on failure lets the next prefetchIfEmpty try again.
                synchronized (resCacheByKey) {
                    loadingIds.remove(videoId);
                }
            }

            @Override
            public boolean isEmpty() {
                return true;
            }
        };
        // Retry on failure and paging are set before loadData starts the request.
        loader.setRetryOnFailure(true);
        loader.setPaged(true);
        loader.loadData();
    }
}
