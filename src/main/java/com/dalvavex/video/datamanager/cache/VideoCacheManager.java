/*
 * Caches lists of videos per named table in two places: SQLite, through one CacheProvider per
 * table, and an in-memory list per table. Reads run on BackgroundExecutor and post to the main
 * thread, where cacheList extends the in-memory list before the callback runs. Each read cancels
 * the previous tracked read for the same table. Writes update the in-memory list at once and write
 * rows in the background, and insertRows trims the table to a maximum size. When allowAll is
 * false, the in-memory list decides which rows loadFirst and loadLast skip.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.BackgroundExecutor;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoCacheManager {

    private static final String TAG = "VideoCacheDB";
    public static final int DEFAULT_PAGE_SIZE = 10;

    private static volatile VideoCacheManager instance;

    /**
     * Guarded by synchronizing on the map itself. Each value holds the videos already returned or
     * saved for that table, and containsVideo checks against it.
     */
    private final Map<String, List<VideoResInfo>> cachedLists = new HashMap<String, List<VideoResInfo>>();
    /**
     * Floor for trimming. With maxRecord 3, insertRows still keeps 5 rows.
     */
    private static final int MIN_CACHE_SIZE = 5;

    /**
     * Read from background threads, while new entries are created only inside the synchronized
     * getProvider.
     */
    private Map<String, CacheProvider> tableProviders = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by table. It holds the latest read job so the next read or releaseTask can cancel it,
     * and entries stay after the job finishes.
     */
    private Map<String, BackgroundExecutor.Task> pendingTasks = new HashMap<>();

    private VideoCacheManager() {
    }

    public static VideoCacheManager getInstance() {
        if (instance == null) {
            synchronized (VideoCacheManager.class) {
                if (instance == null) {
                    instance = new VideoCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two threads asking for a new table build only one CacheProvider, whose
     * constructor creates the table.
     */
    private synchronized CacheProvider getProvider(String table) {
        if (tableProviders.containsKey(table)) {
            return tableProviders.get(table);
        } else {
            CacheProvider cacheProvider = new CacheProvider(table);
            tableProviders.put(table, cacheProvider);
            return cacheProvider;
        }
    }

    /**
     * Drops the tracked task, the in-memory list and the provider but leaves the database rows.
     * The next getProvider builds a new provider, which runs CREATE TABLE IF NOT EXISTS again.
     */
    public void removeTable(String table) {
        releaseTask(table);

        synchronized (cachedLists) {
            cachedLists.remove(table);
        }
        tableProviders.remove(table);
    }

    /**
     * Looks up one video by id. It does nothing, not even the callback, when the video or its id
     * is missing.
     */
    public void loadByVideo(final String tableName, final VideoResInfo video, final ResultCallback callback) {
        if (video == null || TextUtils.isEmpty(video.videoId)) {
            return;
        }

        if (pendingTasks.containsKey(tableName)) {
            BackgroundExecutor.Task task = pendingTasks.get(tableName);
            task.cancel();
        }

        BackgroundExecutor.Job job = BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<VideoResInfo>();

                boolean reachedEnd = true;
                Cursor cursor = null;
                try {
                    // buildTableUri gives a video_list/<id> URI, which CacheProvider.query turns
                    // into an escaped video_id equality clause.
                    cursor = getProvider(tableName).query(tableName, CacheProvider.buildTableUri(video.videoId), null, null, null, null);
                    if (cursor != null && cursor.moveToLast()) {
                        while (!cursor.isBeforeFirst()) {
                            VideoResInfo info = VideoResInfoMapper.fromCursor(cursor);
                            if (info != null && !TextUtils.isEmpty(info.videoId)) {
                                list.add(info);
                            }
                            cursor.moveToPrevious();

                            // Stops after one row; video_id is the primary key, so at most one row
                            // can match.
                            if (list.size() >= 1) {
                                break;
                            }
                        }
                        if (!cursor.isBeforeFirst() && !list.isEmpty()) {
                            reachedEnd = false;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    // Runs in finally, so the callback is posted even after a swallowed exception,
                    // with whatever was gathered and reachedEnd still true.
                    final boolean handledEnd = reachedEnd;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Caching before the callback means containsVideo already reports the
                            // returned videos when the callback runs.
                            cacheList(tableName, list);
                            callback.onResult(list, handledEnd);
                        }
                    });
                }
            }
        });

        pendingTasks.put(tableName, job);
    }

    /**
     * 返回给定列表中已经存在于缓存表里的视频
     */
    public void filterExisting(final String tableName, List<VideoResInfo> videoInfoList, final ResultCallback callback) {
        // Empty input returns without calling the callback.
        if (TextUtils.isEmpty(tableName) || videoInfoList == null || videoInfoList.isEmpty())
            return;

        if (pendingTasks.containsKey(tableName)) {
            BackgroundExecutor.Task task = pendingTasks.get(tableName);
            task.cancel();
        }

        // Copied so the caller may change its list while the job runs.
        final List<VideoResInfo> snapshot = new ArrayList<>(videoInfoList);
        BackgroundExecutor.Job job = BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<VideoResInfo>();
                for (VideoResInfo info : snapshot) {
                    if (info == null)
                        continue;

                    Cursor cursor = null;
                    try {
                        cursor = getProvider(tableName).query(tableName, CacheProvider.buildTableUri(info.videoId), null, null, null, null);
                        // One query per video; any row means it is stored. This method leaves the
                        // in-memory list alone and always reports reachedEnd true.
                        if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                            list.add(info);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(list, true);
                    }
                });
            }
        });

        pendingTasks.put(tableName, job);
    }

    /**
     * Walks the cursor forward, keeping up to pageSize rows that have an id and, unless allowAll,
     * are not in the in-memory list. With pageSize 10, 25 rows and an empty memory, the first call
     * returns rows 1–10 and caches them. The second call skips those and returns rows 11–20, both
     * times with reachedEnd false. The third returns rows 21–25 with reachedEnd true.
     */
    public void loadFirst(final String tableName, final ResultCallback callback, final int pageSize, final boolean allowAll) {
        if (pendingTasks.containsKey(tableName)) {
            BackgroundExecutor.Task task = pendingTasks.get(tableName);
            task.cancel();
        }

        BackgroundExecutor.Job job = BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<VideoResInfo>();
                boolean reachedEnd = true;
                Cursor cursor = null;
                try {
                    cursor = getProvider(tableName).query(tableName, CacheProvider.CONTENT_URI, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            VideoResInfo info = VideoResInfoMapper.fromCursor(cursor);
                            // 当前的视频列表中已经存在的视频只在 allowAll 时返回
                            if (info != null && !TextUtils.isEmpty(info.videoId)
                                    && (allowAll || !containsVideo(tableName, info))) {
                                list.add(info);
                            }
                            cursor.moveToNext();

                            if (list.size() >= pageSize) {
                                break;
                            }
                        }
                        // False only when unread rows remain and this page was non-empty. The
                        // remaining rows may still all be skipped on the next call.
                        if (!cursor.isAfterLast() && !list.isEmpty()) {
                            reachedEnd = false;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    final boolean handledEnd = reachedEnd;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheList(tableName, list);
                            callback.onResult(list, handledEnd);
                        }
                    });
                }
            }
        });

        pendingTasks.put(tableName, job);
    }

    /**
     * Same paging as loadFirst but walking backward from the cursor's last row, so the end of the
     * table is returned first.
     */
    public void loadLast(final String tableName, final ResultCallback callback, final int pageSize, final boolean allowAll) {
        if (pendingTasks.containsKey(tableName)) {
            BackgroundExecutor.Task task = pendingTasks.get(tableName);
            task.cancel();
        }

        BackgroundExecutor.Job job = BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final List<VideoResInfo> list = new ArrayList<VideoResInfo>();
                boolean reachedEnd = true;
                Cursor cursor = null;
                try {
                    cursor = getProvider(tableName).query(tableName, CacheProvider.CONTENT_URI, null, null, null, null);
                    if (cursor != null && cursor.moveToLast()) {
                        while (!cursor.isBeforeFirst()) {
                            VideoResInfo info = VideoResInfoMapper.fromCursor(cursor);
                            // 当前的视频列表中已经存在的视频只在 allowAll 时返回
                            if (info != null && !TextUtils.isEmpty(info.videoId)
                                    && (allowAll || !containsVideo(tableName, info))) {
                                list.add(info);
                            }
                            cursor.moveToPrevious();

                            if (list.size() >= pageSize) {
                                break;
                            }
                        }
                        // Mirrors the forward rule: rows remain while the cursor is not yet before
                        // the first one.
                        if (!cursor.isBeforeFirst() && !list.isEmpty()) {
                            reachedEnd = false;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    final boolean handledEnd = reachedEnd;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheList(tableName, list);
                            callback.onResult(list, handledEnd);
                        }
                    });
                }
            }
        });

        pendingTasks.put(tableName, job);
    }

    /**
     * Returns a copy so callers cannot change the shared list. Returns null for an empty name or a
     * missing or empty list.
     */
    public List<VideoResInfo> getCachedList(final String tableName) {
        if (TextUtils.isEmpty(tableName))
            return null;

        synchronized (cachedLists) {
            List<VideoResInfo> list = cachedLists.get(tableName);
            if (list != null && list.size() > 0) {
                List<VideoResInfo> copy = new ArrayList<>();
                copy.addAll(list);
                return copy;
            }
        }

        return null;
    }

    /**
     * Appends only items not already present by equals, and copies a table's first list. A null or
     * empty list leaves the map untouched, so no entry is created.
     */
    private void cacheList(String tableName, List<VideoResInfo> list) {
        if (list == null || list.size() == 0)
            return;

        synchronized (cachedLists) {
            List<VideoResInfo> cachedList = cachedLists.get(tableName);
            if (cachedList != null) {
                for (VideoResInfo info : list) {
                    if (!cachedList.contains(info)) {
                        cachedList.add(info);
                    }
                }
            } else {
                cachedList = new ArrayList<>(list);
            }
            cachedLists.put(tableName, cachedList);
        }
    }

    /**
     * Matches on videoId, whereas cacheList and removeFromCache compare with equals.
     */
    public boolean containsVideo(String tableName, VideoResInfo info) {
        if (info == null || TextUtils.isEmpty(info.videoId))
            return false;

        synchronized (cachedLists) {
            List<VideoResInfo> list = cachedLists.get(tableName);
            if (list != null) {
                for (VideoResInfo e : list) {
                    if (e == null)
                        continue;
                    if (info.videoId.equals(e.videoId)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Touches only the in-memory list and removes one instance by equals.
     */
    private void removeFromCache(String tableName, VideoResInfo info) {
        synchronized (cachedLists) {
            List<VideoResInfo> list = cachedLists.get(tableName);
            if (list != null && list.contains(info)) {
                list.remove(info);
            }
        }
    }

    public static ContentValues toValues(VideoResInfo info) {
        return VideoResInfoMapper.buildContentValues(info);
    }

    private ContentValues buildValues(VideoResInfo info) {
        return VideoResInfoMapper.buildContentValues(info);
    }

    public void saveListTail(String tableName, List<VideoResInfo> infoList, int maxRecord) {
        saveList(tableName, infoList, maxRecord, false);
    }

    public void saveListHead(String tableName, List<VideoResInfo> infoList, int maxRecord) {
        saveList(tableName, infoList, maxRecord, true);
    }

    /**
     * The in-memory list changes synchronously; the database write happens later on a background
     * thread.
     */
    public void saveList(final String tableName, final List<VideoResInfo> infoList, final int maxRecordCount, final boolean ascending) {
        cacheList(tableName, infoList);

        BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                insertRows(tableName, infoList, maxRecordCount, ascending);
            }
        });
    }

    public void insertRows(final String tableName, final List<VideoResInfo> infoList, final int maxRecordCount, boolean ascending) {
        // Example: maxRecordCount 20 gives limit 20, and maxRecordCount 0 gives 5.
        int limitRecord = Math.max(MIN_CACHE_SIZE, maxRecordCount);
        long rowId = 0L;

        // Ascending writes the list in order; otherwise from last to first. This decides which
        // item is written last.
        if (ascending) {
            for (int i = 0; i < infoList.size(); i++) {
                VideoResInfo info = infoList.get(i);
                ContentValues values = toValues(info);
                rowId = getProvider(tableName).insert(tableName, values);
            }
        } else {
            for (int i = infoList.size() - 1; i >= 0; i--) {
                VideoResInfo info = infoList.get(i);
                ContentValues values = toValues(info);
                rowId = getProvider(tableName).insert(tableName, values);
            }
        }
        Logger2.debug(TAG, "insert rowId = " + rowId);
        // The last insert's row id serves as a cheap growth check before counting. It is 0 when
        // the insert failed or no database was open, which skips trimming.
        if (rowId > limitRecord) {
            List<String> videoIds = new ArrayList<>();
            Cursor c = null;
            try {
                c = getProvider(tableName).query(tableName, CacheProvider.CONTENT_URI, null, null, null, null);
                if (c != null) {
                    // Example: limit 20 with 27 rows gives delCount 7, so the first 7 rows in
                    // cursor order are removed.
                    int delCount = c.getCount() - limitRecord;
                    if (delCount > 0) {
                        Logger2.debug(TAG, "data count = " + c.getCount());
                        if (c.moveToFirst()) {
                            while (!c.isAfterLast() && delCount > 0) {
                                // Column 0 is video_id, because a null projection returns all
                                // columns in table order and the template puts video_id first.
                                videoIds.add(c.getString(0));
                                c.moveToNext();
                                delCount--;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            if (!videoIds.isEmpty()) {
                CacheProvider provider = getProvider(tableName);
                if (provider != null) {
                    for (String videoId : videoIds) {
                        // One delete per id, through the quote-doubling delete.
                        provider.delete(CacheContract.SQL_DELETE_RECORD, new String[]{tableName ,videoId});
                    }
                }
            }
        }
    }

    /**
     * Resets the in-memory list to the new list synchronously, then in the background clears the
     * table and inserts. Trimming uses no MIN_CACHE_SIZE floor.
     */
    public void replaceList(final String tableName, final List<VideoResInfo> infoList, final int maxRecordCount) {
        synchronized (cachedLists) {
            cachedLists.remove(tableName);
        }
        cacheList(tableName, infoList);

        BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                CacheProvider provider = getProvider(tableName);
                if (provider != null) {
                    provider.clearTable(tableName);
                }

                Set<String> videoIds = new HashSet();
                // The bound counts positions, not distinct ids. With maxRecordCount 3 and ids a,
                // b, a, c, only a and b are written.
                for (int i = 0; i < infoList.size() && i < maxRecordCount; i++) {
                    VideoResInfo info = infoList.get(i);
                    if (videoIds.contains(info.videoId)) {
                        continue;
                    }
                    videoIds.add(info.videoId);
                    ContentValues values = toValues(info);
                    provider = getProvider(tableName);
                    if (provider != null) {
                        provider.insert(tableName, values);
                    }
                }
            }
        });
    }

    /**
     * Matches by video_id as a bound argument and leaves the in-memory list unchanged.
     */
    public void updateItem(final String tableName, final VideoResInfo info) {
        BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String where;

                where = String.format("%s = ?", CacheContract.COLUMN_VIDEO_ID);

                try {
                    CacheProvider provider = getProvider(tableName);
                    if (provider != null) {
                        provider.update(tableName, VideoCacheManager.this.buildValues(info), where, new String[]{info.videoId});
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes from memory now and from the database in the background.
     */
    public void deleteItem(final String tableName, final VideoResInfo info) {
        removeFromCache(tableName, info);

        BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                CacheProvider provider = getProvider(tableName);
                if (provider != null) {
                    provider.delete(CacheContract.SQL_DELETE_RECORD, new String[]{tableName ,info.videoId});
                }
            }
        });
    }

    /**
     * Same as deleteItem, but the database delete runs on the calling thread.
     */
    public void removeItem(final String tableName, final VideoResInfo info) {
        removeFromCache(tableName, info);

        CacheProvider provider = getProvider(tableName);
        if (provider != null) {
            provider.delete(CacheContract.SQL_DELETE_RECORD, new String[]{tableName ,info.videoId});
        }
    }

    /**
     * Called by CacheDataLoader.cancel and removeTable. It cancels the tracked read and forgets
     * it.
     */
    public void releaseTask(String tableName) {
        if (pendingTasks.containsKey(tableName)) {
            pendingTasks.get(tableName).cancel();
            pendingTasks.remove(tableName);
        }
    }


    /**
     * removeTable drops the provider first, so the background getProvider builds a fresh one,
     * re-running CREATE TABLE IF NOT EXISTS, before all rows are deleted.
     */
    public void clearTable(final String tableName) {
        removeTable(tableName);

        BackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                CacheProvider provider = getProvider(tableName);
                if (provider != null) {
                    provider.clearTable(tableName);
                }
            }
        });
    }

    /**
     * Results from loadByVideo, filterExisting, loadFirst and loadLast are delivered on the main
     * thread.
     */
    public interface ResultCallback {
        void onResult(List<VideoResInfo> infoList, boolean reachedEnd);
    }
}
