package com.dalvavex.video.datamanager.cache;

import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheDataLoader extends DataLoader {
    private static final int PAGE_SIZE = 10;
    private String tableName;
    private boolean cancelled;
    private boolean hasMore = false;

    public CacheDataLoader(String tableName) {
        this.tableName = tableName;
    }


    public void load(final ResultCallback callback) {
        cancelled = false;

        if (hasMore) {
            callback.onResult(new ArrayList<VideoResInfo>(), hasMore);
            return;
        }

        VideoCacheManager.getInstance().loadFirst(tableName, new VideoCacheManager.ResultCallback() {
            @Override
            public void onResult(List<VideoResInfo> list, boolean hasMore) {
                CacheDataLoader.this.hasMore = hasMore;
                if (!cancelled) {
                    callback.onResult(list, hasMore);
                }
            }
        }, PAGE_SIZE, false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void reload() {

    }

    @Override
    public void cancel() {
        cancelled = true;
        VideoCacheManager.getInstance().releaseTask(tableName);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public String getTableName() {
        return tableName;
    }

    public interface ResultCallback {
        void onResult(List<VideoResInfo> infoList, boolean hasMore);
    }
}
