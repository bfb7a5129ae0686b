/*
 * Holds the database file name, the column names and two SQL templates that the cache classes fill
 * in with String.format. The table name is always the first format argument, so one template
 * serves every cache table.
 */
package com.dalvavex.video.datamanager.cache;

public class CacheContract {
    public static final String DATABASE_NAME = "videolist.db";

    public static final String COLUMN_VIDEO_ID = "video_id";
    public static final String COLUMN_VIDEO_TITLE = "video_title";
    public static final String COLUMN_VIDEO_DESC = "video_desc";
    public static final String COLUMN_VIDEO_URL = "video_url";
    public static final String COLUMN_VIDEO_IV_COVER = "video_iv_cover";
    public static final String COLUMN_TEXT_COMMENT = "text_comment";
    public static final String COLUMN_TEXT_ZAN = "text_zan";
    public static final String COLUMN_TEXT_CAI = "text_cai";
    public static final String COLUMN_DETAIL_URL = "detail_url";
    public static final String COLUMN_SHARE_URL = "share_url";
    public static final String COLUMN_USER_AVATAR = "user_avatar";
    public static final String COLUMN_USER_NAME = "user_name";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_VIDEO_DURATION = "video_duration";
    public static final String COLUMN_VIDEO_REQUEST_URL = "video_request_url";
    public static final String COLUMN_VIDEO_WATCH_COUNT = "video_watch_count";
    public static final String COLUMN_REF = "ref";

    /**
     * Placeholders are matched only by position. CacheDbHelper.onCreate passes the table name as 1
     * and video_id as 2, then the other columns in order. That order puts text_comment at 7,
     * video_watch_count at 15, text_zan at 17 and text_cai at 18. Reordering either side silently
     * changes which column gets which type.
     */
    public static String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS %1$s(" +
            "%2$s TEXT PRIMARY KEY, " +
            "%3$s TEXT, " +
            "%4$s TEXT, " +
            "%5$s TEXT, " +
            "%6$s TEXT, " +
            "%7$s INTEGER, " +    // 评论
            "%8$s TEXT, " +
            "%9$s TEXT, " +
            "%10$s TEXT, " +
            "%11$s TEXT, " +
            "%12$s TEXT, " +
            "%13$s TEXT, " +
            "%14$s TEXT, " +
            "%15$s TEXT, " +      // 观看次数
            "%16$s TEXT, " +
            "%17$s INTEGER, " +   // 顶
            "%18$s INTEGER " +    // 踩
        ");";

    /**
     * Argument 1 is the table and argument 2 is the video id inside single quotes.
     * CacheProvider.delete doubles any quote in each value before formatting.
     */
    public static String SQL_DELETE_RECORD = "delete from %1$s where " + COLUMN_VIDEO_ID + " = '%2$s';";

}
