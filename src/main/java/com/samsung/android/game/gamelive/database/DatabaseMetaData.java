/*
 * Names the database file, its schema version and the table and column names that the helper uses
 * to build SQL and ContentValues, so both sides stay in step.
 */
package com.samsung.android.game.gamelive.database;

public class DatabaseMetaData
{
    public static final String DATABASE_NAME = "gamelive_database";
    /**
     * SQLiteOpenHelper compares this with the version stored on the device to choose onUpgrade or
     * onDowngrade.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * Table and column names of the stream history table.
     */
    public static class MyStreamsMetaData
    {
        public static final String TABLE_NAME = "mystreams";
        public static final String SERVER_NAME = "server_name";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String GAME_PKG = "game_pkg";
        public static final String DURATION = "duration";
        /**
         * Key column: the helper matches on it for duplicate checks, updates and deletes, and
         * sorts on it when listing.
         */
        public static final String START_TIME = "start_time";
        public static final String VIEWS_COUNT = "views_count";
        public static final String LIKES_COUNT = "likes_count";
        public static final String COMMENTS_COUNT = "comments_count";
        public static final String LOCAL_FILE_LOCATION = "local_file_location";
        public static final String DESCRIPTION = "description";
        public static final String SHARE_MSG = "share_msg";
        public static final String IS_URL_ALIVE = "is_url_alive";
    }
}
