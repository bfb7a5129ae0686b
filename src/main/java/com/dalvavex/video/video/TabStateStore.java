/*
 * Loader for one tab that tries a cache repository before its own startLoad, and keeps a
 * process-wide record of when each tab last loaded. loadData queries the CacheDataLoader first and
 * calls startLoad only when the cache returns nothing and no cancel happened. A cached hit sets
 * STATE_LOADED and goes to the subclass's onDataLoaded. The static load-time map is shared by
 * every instance and keyed by tab id.
 */
package com.dalvavex.video.video;

import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.CacheDataLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TabStateStore extends NetDataLoader {

    public static final int STATE_LOADED = 1;

    private int pageIndex = 0;

    private CacheDataLoader repository;

    private boolean reachedEnd = false;
    private static final int EXPIRE_MS = 60 * 60 * 1000;

    private boolean cancelled;

    private static final int ZERO_TIME = 0;

    /**
     * Last load time per tab id in milliseconds. A missing entry reads as 0, which isExpired
     * treats as expired.
     */
    private static final Map<String, Long> lastLoadTimes = new HashMap<>();

    public TabStateStore(String tabId, ApiUrlBuilder urlBuilder, DataLoader dataLoader) {
        super(urlBuilder);
        // The loader passed in must be a CacheDataLoader, or this cast throws ClassCastException.
        repository = (CacheDataLoader) dataLoader;
        retryOnFailure = true;
    }

    public static void appendPageSize(String tabId) {
        lastLoadTimes.put(tabId, System.currentTimeMillis());
    }

    public static void refreshUrl() {
        lastLoadTimes.clear();
    }

    public static boolean isExpired(String tabId) {
        long lastTime = getLoadTime(tabId);
        // Expired after one hour: a load recorded 61 minutes ago gives 3,660,000 ms, above the
        // 3,600,000 ms limit.
        return lastTime == 0 || System.currentTimeMillis() - lastTime > EXPIRE_MS;
    }

    public static long getLoadTime(String tabId) {
        Long lastTime = lastLoadTimes.get(tabId);
        if (lastTime != null) {
            return lastTime;
        }

        return 0;
    }

    public boolean buildPageUrl() {
        return reachedEnd;
    }

    public void restart() {
        cancelled = false;
        // While the load state is 3 a restart is ignored; otherwise paging resets to the first
        // page before loading.
        if (getLoadState() != LOAD_STATE_LOADING) {
            reachedEnd = false;
            pageIndex = 0;
            startLoad(ZERO_TIME);
        }
    }

    public void restartAt(int index) {
        cancelled = false;
        reachedEnd = true;
        pageIndex = index;

        if (getLoadState() == LOAD_STATE_LOADING || getLoadState() == LOAD_STATE_FINISHED) {
            return;
        }
        setLoadState(LOAD_STATE_LOADING);
        if (!cancelled) {
            startLoad(ZERO_TIME);
        }
    }

    @Override
    public void loadData() {
        cancelled = false;
        // States 3 and 4 block a new load. Setting 3 before the asynchronous cache query makes
        // repeat calls return early.
        if (getLoadState() == LOAD_STATE_LOADING || getLoadState() == LOAD_STATE_FINISHED) {
            return;
        }
        setLoadState(LOAD_STATE_LOADING);
        repository.load(new CacheDataLoader.ResultCallback() {
            @Override
            public void onResult(List<VideoResInfo> videoResInfoList, boolean isReset) {
                if (videoResInfoList == null || videoResInfoList.isEmpty()) {
                    // Checking the flag here stops a cancel() made while the cache query ran from
                    // going on to startLoad.
                    if (!cancelled) {
                        startLoad(ZERO_TIME);
                    }
                } else {
                    setLoadState(STATE_LOADED);
                    onDataLoaded(videoResInfoList);
                }
            }
        });
    }

    @Override
    public void cancel() {
        // The flag is set before the repository is cancelled, so a late cache result doesn't start
        // loading.
        cancelled = true;
        repository.cancel();
        super.cancel();
    }

    protected abstract void onDataLoaded(List<VideoResInfo> videoResInfoList);

    @Override
    protected abstract void onError(int errorCode);
}
