/*
 * Helpers for SQLite on Android: opening and closing databases by name, reading typed Cursor
 * columns with fallback values, and wrappers around query, replace, update, delete and execSQL
 * that catch SQLException, print it through logSqlError and return null or 0 instead of throwing.
 * The wrappers use an open SQLiteDatabase from the caller and never close it; getDatabaseVersion
 * and clearTable open their own handle and close it in finally. Cursors returned by selectAll,
 * queryBuilt and queryTable belong to the caller, who must check them for null and close them.
 */
package com.dalvavex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

public class SqlDatabaseUtils {
	
	/**
	 * 尝试打开一个数据库实例, 使用后应该手动关闭
	 */
	public static SQLiteDatabase openDatabase(String dbName, Context context){
		// Creates the file if absent in the app's private database directory, with no cursor
		// factory; the caller owns the handle and closes it, for example via closeQuietly.
		return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}
	
	/**
	 * 获取数据库版本号
	 */
	public static int getDatabaseVersion(String dbName){
		SQLiteDatabase db = null;
		// A new database reports version 0; if opening throws, closeQuietly runs on null and the
		// exception propagates instead of a value being returned.
		int version = 0;
		try{
			db = openDatabase(dbName, AppContextHolder.getContext());
			version = db.getVersion();
		}finally{
			closeQuietly(db);
		}
		return version;
	}
	
	/**
	 * 查询所有内容
	 * 
	 * @param db 数据库
	 * @param tableName 查询的表的名字
	 */
	public static Cursor selectAll(SQLiteDatabase db,
			String tableName){
		
		// query string
		String sql = "select * from " + tableName + ";";
		// On a SQLite error the cursor stays null, so the caller must check before use and close
		// it afterwards.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (SQLiteException e) {
			logSqlError(db, e);
		} 
		return cursor;
	}

	/**
	 * 删除表中所有内容
	 * 
	 * @param dbName 数据库的名字
	 * @param tableName 要清空的表的名字
	 */
	public static void clearTable(String dbName, String tableName,
			Context context){
		SQLiteDatabase db = null;
		try{
			db = openDatabase(dbName, context);
			// A null whereClause deletes every row in the table; the handle is closed even if
			// delete throws.
			db.delete(tableName, null, null);	
		}finally{
			closeQuietly(db);
		}
	}

	/**
	 * 安全地关闭一个SQLite的数据库
	 * 
	 * @param db the database to close
	 */
	public static void closeQuietly(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * 获取一个SQLite查询结果中指定int字段的值
	 */
	public static int getIntColumn(Cursor cursor, String columnName) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, which
		// maps to -1; a stored -1 looks the same to the caller.
		int  result = -1;
		try{
			int typeColumnIndex = cursor.getColumnIndexOrThrow(columnName);
			result = cursor.getInt(typeColumnIndex);
		}catch(IllegalArgumentException e){
			result = -1;
			// 该字段不存在
		}
		return result;
	}	
	
    /**
     * 从数据库列中读取long型值.
     * @param cursor
     * @param columnName
     * @return 读取到的数据
     */
    public static long getLongColumn(Cursor cursor, String columnName){
		// A missing column yields 0, indistinguishable from a stored 0.
		long result = 0;
		try{
			int typeColumnIndex = cursor.getColumnIndexOrThrow(columnName);
			result = cursor.getLong(typeColumnIndex);
		}catch(IllegalArgumentException e){
			result = 0;
		}
		return result;
	}
	
	/**
	 * 从数据库列中读取String值.
	 * @param cursor
	 * @param columnName
	 * @return 读取到的数据
	 */
	public static String getStringColumn(Cursor cursor, String columnName) {
		String result = "";
		try {
		    int typeColumnIndex = cursor.getColumnIndexOrThrow(columnName);
			// A missing column yields "", while a SQL NULL in an existing column yields whatever
			// getString returns for it, normally null.
			result = cursor.getString(typeColumnIndex);
		} catch (IllegalArgumentException e) {
		    result = "";
		}
		return result;
	}

	/**
	 * 从数据库列中读取Double值.
	 * @param cursor
	 * @param columnName
	 * @return 读取到的数据
	 */
	public static double getDoubleColumn(Cursor cursor, String columnName) {
	    double result = 0;
	    try {
	        int typeColumnIndex = cursor.getColumnIndexOrThrow(columnName);
	        // A missing column leaves the result at 0.0 through the empty catch.
	        result = cursor.getDouble(typeColumnIndex);
	    } catch (IllegalArgumentException e) {
	    }
	    return result;
	}

	/**
	 * 获取只读权限的SQLitedatabase
	 */
	public static SQLiteDatabase getReadableDb(SQLiteOpenHelper helper) {
        SQLiteDatabase db = null;
        try {
            // SQLException is printed and leaves db null. A NullPointerException instead triggers
            // a retry: open the writable database, and only if that succeeds ask for the readable
            // one again. A null result is still returned after the assert.
            db = helper.getReadableDatabase();
        } catch (SQLException e) {
            logSqlError(null, e);
        } catch (NullPointerException e) {
            try {
                db = helper.getWritableDatabase();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (db != null) {
                try {
                    db = helper.getReadableDatabase();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        Logger2.assertTrue(db != null);
        return db;
    }

	/**
	 * 获取可读写权限的SQLitedatabase
	 * @param helper
	 * @return
	 */
	public static SQLiteDatabase getWritableDb(SQLiteOpenHelper helper){
	    SQLiteDatabase writableDb = null;
	    try {
            // On SQLException the result is null, so callers must check before using it.
            writableDb = helper.getWritableDatabase();
        } catch (SQLException e) {
            // 由于该异常存在该方法内部，当该方法抛出异常时不做处理，直接返回null 
            logSqlError(null, e);
        }
	    Logger2.assertTrue(writableDb != null);
	    return writableDb;
	}

	/**
	 * execSQL 安全模式，对空指针和SQLException进行捕获处理，使其不会中断程序的正常执行
	 * @param db
	 * @param sql
	 */
	public static void execSqlSafely(SQLiteDatabase db, String sql) {
	    // A null database or empty SQL is a silent no-op rather than an error.
	    if (db == null || TextUtils.isEmpty(sql)) {
	        return;
	    }
	    try {
            db.execSQL(sql);
        } catch (SQLException e) {
            logSqlError(db, e);
        }
	}

	/**
	 * SQLiteQueryBuilder.query 安全模式，对空指针和SQLException进行捕获处理，使其不会中断程序的正常执行
	 * @param builder
	 * @param db
	 * @param projectionIn
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param sortOrder
	 * @return
	 */
	public static Cursor queryBuilt(SQLiteQueryBuilder builder,
            SQLiteDatabase db, String[] projectionIn, String selection,
            String[] selectionArgs, String groupBy, String having,
            String sortOrder) {
        Logger2.assertTrue(builder != null && db != null);
        // A null builder or database returns null without querying.
        if (builder == null || db == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = builder.query(db, projectionIn, selection, selectionArgs,
                    groupBy, having, sortOrder);
        } catch (SQLException e) {
            logSqlError(db, e);
        }
        return c;
    }

	/**
	 * replaceOrThrow 安全模式，对空指针和SQLException进行捕获处理，使其不会中断程序的正常执行
	 * @param db
	 * @param table
	 * @param nullColumnHack
	 * @param initialValues
	 * @return
	 */
	public static long replaceRow(SQLiteDatabase db, String table,
            String nullColumnHack, ContentValues initialValues) {
        Logger2.assertTrue(db != null);
        if (db == null) {
            return 0;
        }
        long rows = 0;
        try {
            // replaceOrThrow returns the row ID of the inserted row, not a count; 0 is returned
            // for a null database or after an error.
            rows = db.replaceOrThrow(table, nullColumnHack, initialValues);
        } catch (SQLException e) {
            logSqlError(db, e);
        }
        return rows;
    }


	/**
	 * updateRows 安全模式，对空指针和SQLException进行捕获处理，使其不会中断程序的正常执行
	 * @param db
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public static int updateRows(SQLiteDatabase db, String table,
            ContentValues values, String whereClause, String[] whereArgs) {		
        Logger2.assertTrue(db != null);
        if (db == null) {
            return 0;
        }
        int rows = 0;
        try {
            // Returns the number of rows changed; 0 after an error looks the same as no matching
            // row.
            rows = db.update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            logSqlError(db, e);
        }
        return rows;
	}

    /**
     * delete 安全模式，对空指针和SQLException进行捕获处理，使其不会中断程序的正常执行
     * @param db
     * @param table
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public static int deleteRows(SQLiteDatabase db, String table,
            String whereClause, String[] whereArgs) {
        Logger2.assertTrue(db != null);
        if (db == null) {
            return 0;
        }
        int rows = 0;
        try {
            // A null whereClause deletes every row, and the count of deleted rows is returned;
            // errors give 0.
            rows = db.delete(table, whereClause, whereArgs);
        } catch (SQLException e) {
            logSqlError(db, e);
        }
        return rows;
    }

    /**
     * queryTable 安全模式，对空指针和SQLException进行捕获处理，使其不会中断程序的正常执行
     * @param db
     * @param table
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @return
     */
    public static Cursor queryTable(SQLiteDatabase db, String table,
            String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        Logger2.assertTrue(db != null);
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            // A null table name or bad selection throws SQLException inside, which turns into a
            // null cursor here.
            c = db.query(table, columns, selection, selectionArgs, groupBy,
                    having, orderBy);
        } catch (SQLException e) {
            logSqlError(db, e);
        }
        return c;
    }

	private static void logSqlError(SQLiteDatabase db, SQLException e) {
	    // Only the stack trace is printed; the database argument does not affect the output.
	    e.printStackTrace();
    }
}
