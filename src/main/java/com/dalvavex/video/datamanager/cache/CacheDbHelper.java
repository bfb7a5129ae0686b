/*
 * Shares one SQLiteOpenHelper for the single cache database file, in which each named table is
 * created on demand. createTable stores the name and runs onCreate, which formats the shared
 * CREATE TABLE IF NOT EXISTS template. Calling it again for an existing table therefore changes
 * nothing. The version is fixed at 1 and onUpgrade only logs, so the schema has no migration path.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SqlDatabaseUtils;

public class CacheDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "CacheProvider_" + CacheDbHelper.class.getSimpleName();

    private static final int DATABASE_VERSION = 1;
    private String tableName;

    private static volatile CacheDbHelper instance;

    /**
     * Double-checked locking. The volatile field makes sure other threads see a fully constructed
     * helper.
     */
    public static CacheDbHelper getInstance() {
        if (instance == null) {
            synchronized (CacheDbHelper.class) {
                if (instance == null) {
                    instance = new CacheDbHelper(AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    private CacheDbHelper(Context traveler) {
        super(traveler, CacheContract.DATABASE_NAME, null, DATABASE_VERSION);
        Logger2.debug(TAG, "CacheDbHelper");
    }

    /**
     * Synchronized so another thread cannot replace tableName between storing it and onCreate
     * reading it.
     */
    public synchronized void createTable(SQLiteDatabase db, String tableName) {
        Logger2.debug(TAG, "createTable table:" + tableName);
        this.tableName = tableName;
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug(TAG, "DatabaseHelper onCreate table:" + tableName);
        // When the framework itself calls onCreate for a new database file, tableName holds the
        // last name set, or null on first use. The null case creates nothing here, and the table
        // is made by the following createTable call.
        if (TextUtils.isEmpty(tableName))
            return;

        // The argument order must follow the placeholder order in CacheContract.SQL_CREATE_TABLE,
        // not the order the columns are declared in.
        SqlDatabaseUtils.execSqlSafely(db, String.format(CacheContract.SQL_CREATE_TABLE,
                tableName,
                CacheContract.COLUMN_VIDEO_ID,
                CacheContract.COLUMN_VIDEO_TITLE,
                CacheContract.COLUMN_VIDEO_DESC,
                CacheContract.COLUMN_VIDEO_URL,
                CacheContract.COLUMN_VIDEO_IV_COVER,
                CacheContract.COLUMN_TEXT_COMMENT,
                CacheContract.COLUMN_DETAIL_URL,
                CacheContract.COLUMN_SHARE_URL,
                CacheContract.COLUMN_USER_AVATAR,
                CacheContract.COLUMN_USER_NAME,
                CacheContract.COLUMN_USER_ID,
                CacheContract.COLUMN_VIDEO_DURATION,
                CacheContract.COLUMN_VIDEO_REQUEST_URL,
                CacheContract.COLUMN_VIDEO_WATCH_COUNT,
                CacheContract.COLUMN_REF,
                CacheContract.COLUMN_TEXT_ZAN,
                CacheContract.COLUMN_TEXT_CAI
        ));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug(TAG, "onUpgrade " + oldVersion + ", " + newVersion + ",table:" + tableName);
    }
}
