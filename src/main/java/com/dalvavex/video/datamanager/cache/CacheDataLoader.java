/*
 * Exposes one cache table as a DataLoader by paging it through VideoCacheManager.loadFirst, ten
 * rows per call. A cancelled flag drops results that arrive after cancel. reachedEnd remembers
 * that the table is exhausted, so later loads answer at once with an empty list.
 */
package com.dalvavex.video.datamanager.cache;

import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.List;

public class CacheDataLoader extends DataLoader {
    private static final int PAGE_SIZE = 10;
    private String tableName;
    private boolean cancelled;
    private boolean reachedEnd = false;

    public CacheDataLoader(String tableName) {
        this.tableName = tableName;
    }


    /**
     * Resetting cancelled lets a load after cancel deliver again. Because allowAll is false, rows
     * already in the manager's in-memory list for this table are skipped, so successive calls
     * return successive pages.
     */
    public void load(final ResultCallback callback) {
        cancelled = false;

        if (reachedEnd) {
            callback.onResult(new ArrayList<VideoResInfo>(), reachedEnd);
            return;
        }

        VideoCacheManager.getInstance().loadFirst(tableName, new VideoCacheManager.ResultCallback() {
            @Override
            public void onResult(List<VideoResInfo> list, boolean reachedEnd) {
                // Stored even when cancelled, so the end state stays current for the next load.
                CacheDataLoader.this.reachedEnd = reachedEnd;
                if (!cancelled) {
                    callback.onResult(list, reachedEnd);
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
        // Also cancels the manager's pending task for this table, which is keyed by table name
        // only.
        cancelled = true;
        VideoCacheManager.getInstance().releaseTask(tableName);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean reachedEnd() {
        return reachedEnd;
    }

    public String getTableName() {
        return tableName;
    }

    public interface ResultCallback {
        void onResult(List<VideoResInfo> infoList, boolean reachedEnd);
    }
}
