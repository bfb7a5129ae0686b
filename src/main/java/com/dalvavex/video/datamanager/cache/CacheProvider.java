package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SqlDatabaseUtils;

public class CacheProvider {
    private static final String TAG = "CacheProvider";

    private static final String baseUriString = "content://hotrizon_video_cache/" + "video_list";
    public static final Uri CONTENT_URI = Uri.parse(baseUriString);

    private static final int MATCH_LIST = 1;
    private static final int MATCH_LIST_ITEM = 2;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("hotrizon_video_cache", "video_list", MATCH_LIST);
        uriMatcher.addURI("hotrizon_video_cache", "video_list/*", MATCH_LIST_ITEM);
    }

    private CacheDbHelper dbHelper;

    public static Uri buildTableUri(String table) {
        return Uri.parse(baseUriString + "/" + table);
    }

    public CacheProvider(String table) {
        initTable(AppContextHolder.getContext(), table);
    }

    private boolean initTable(Context context, String table) {
        Logger2.debug(TAG, "onCreate sdk:" + Build.VERSION.SDK_INT + ",table:" + table);

        if (dbHelper == null)
            dbHelper = CacheDbHelper.getInstance();

        SQLiteDatabase db = SqlDatabaseUtils.getWritableDb(dbHelper);
        dbHelper.createTable(db, table);
        return true;
    }

    public String getType(Uri uri) {
        return null;
    }

    /*
     * Handle a query. The query variant requests, and returns data
     * from the table.
     */
    public Cursor query (
            String table,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder ) {
        Logger2.debug(TAG, "query");
        SQLiteDatabase db = SqlDatabaseUtils.getReadableDb(dbHelper);
        if (db == null) {
            return null;
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MATCH_LIST:
                qb.setTables(table);
                break;

            case MATCH_LIST_ITEM:
                qb.setTables(table);
                qb.appendWhere(CacheContract.COLUMN_VIDEO_ID + " = ");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return SqlDatabaseUtils.queryBuilt(qb, db, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * Inserts a single row into a database table.
     *
     * @param table the name of the table
     * @param values a {@link ContentValues} object containing the row to insert.
     * @return the primary ID of the row that was inserted
     */
    public long insert(String table, ContentValues values) {
        Logger2.debug(TAG, "insert");
        long rowId = 0;
        try {
            SQLiteDatabase db = SqlDatabaseUtils.getWritableDb(dbHelper);
            if (db != null) {
                rowId = SqlDatabaseUtils.replaceRow(db, table, null, values);
                Logger2.debug(TAG, "insert finish " + rowId);
            }
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        }
        return rowId;
    }
    /**
     * Updates the rows of a table that match the selection.
     *
     * @param table the name of the table
     * @param values a {@link ContentValues} object containing the updated values
     *        for one or more rows
     * @param selection the WHERE clause
     * @param selectionArgs the arguments for the WHERE clause
     * @return the number of rows updated
     */

    public int update(
            String table,
            ContentValues values,
            String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = SqlDatabaseUtils.getWritableDb(dbHelper);

        /*
         * The database performs the update and returns the number of affected rows
         */
        if (db == null) {
            return 0;
        }
        int rowsaffected = SqlDatabaseUtils.updateRows(db, table, values, selection, selectionArgs);
        Logger2.debug(TAG, "update() count: " + rowsaffected);

        // return the number of rows affected
        return rowsaffected;
    }

    public int deleteRecord(String sql) {
        SQLiteDatabase db = SqlDatabaseUtils.getWritableDb(dbHelper);
        if (db != null) {
            Logger2.debug(TAG, "deleteRecord " + sql);
            SqlDatabaseUtils.execSqlSafely(db, sql);
        }
        return 0;
    }

    /**
     * 用 matchObject 填充 format 后执行删除
     */
    public int delete(String format, String[] matchObject) {
        return deleteFormatted(format, matchObject);
    }

    public int clearTable(String tableName) {
        try {
            SQLiteDatabase db = SqlDatabaseUtils.getWritableDb(dbHelper);
            db.execSQL("DELETE FROM " + tableName);
        } catch (Exception e) {
            Logger2.error(TAG, "clearTable error", e);
        }
        return 0;
    }

    private int deleteFormatted(String format, String[] matchObject) {
        SQLiteDatabase db = SqlDatabaseUtils.getWritableDb(dbHelper);
        if (db != null && matchObject != null && matchObject.length > 0) {
            // single quotes are doubled so a value cannot leave its quoted SQL literal
            Object[] escaped = new Object[matchObject.length];
            for (int i = 0; i < matchObject.length; i++) {
                escaped[i] = matchObject[i] == null ? null : matchObject[i].replace("'", "''");
            }
            String sql = String.format(format, escaped);
            Logger2.debug(TAG, "deleteRecord " + sql);
            SqlDatabaseUtils.execSqlSafely(db, sql);
        }
        return 0;
    }

}
