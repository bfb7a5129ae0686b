package com.dalvavex.video.mediapublisher.columns;

import android.provider.BaseColumns;

/**
 * Column names of the media publisher table.
 */
public class MediaColumns implements BaseColumns {
    /**
     * 源ID
     */
    public static final String MEDIA_ID = "mediaID";
    public static final String NAME = "name";
    public static final String LOGO_URL = "logoUrl";
    public static final String TITLE = "title";
    public static final String UPDATE_TIME = "updateTime";
    public static final String UPDATE_COUNT = "updateCount";
    public static final String DETAIL_URL = "detailUrl";
    public static final String DESCRIPTION = "description";

    /**
     * All columns of the table, starting with _id.
     */
    public static final String[] COLUMNS = {_ID, MEDIA_ID, NAME, LOGO_URL,
            TITLE, UPDATE_TIME, UPDATE_COUNT, DETAIL_URL, DESCRIPTION};

}
