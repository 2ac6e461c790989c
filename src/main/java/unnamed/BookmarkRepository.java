/*
 * Stores the app's local records in one SQLite database file through a single shared
 * SQLiteOpenHelper. The records are stream entries, video feed rows, game feed rows, two bookmark
 * tables that share one column layout, live screenshot entries and search feed rows. getInstance
 * builds the helper lazily, and clearInstance closes it so the next call builds a fresh one on the
 * same file. The schema is created by createTables on first open, brought forward step by step by
 * the migrate methods on upgrade, and dropped and rebuilt on downgrade. Each add method copies a
 * domain object into ContentValues and reports success by whether insertOrThrow produced a row id;
 * stream and bookmark adds first look for an existing row by start time or by video URL.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DiscoveryUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the table and column names as constants and reads them on both the write side
 * (ContentValues keys) and the read side (getColumnIndex). Renaming a constant therefore changes
 * both sides together, but it also changes the column a stored database is expected to have.
 */
public final class BookmarkRepository extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A lower stored version
     * runs onUpgrade, a higher one runs onDowngrade, and a missing one runs onCreate. For example,
     * a file at version 1 triggers onUpgrade(db, 1, 3).
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * The file name stays the same across clearInstance and getInstance cycles, so a new helper
     * reopens the same data.
     */
    private static final String DATABASE_NAME = "gamelive_database";
    /**
     * volatile makes the unlocked read in getInstance see a fully constructed helper once another
     * thread has published it.
     */
    private static volatile BookmarkRepository instance;

    // Streaming records
    private static final String STREAM_DB_TABLE = "mystreams";
    /**
     * Column names for the stream table. start_time is the column that duplicate checks, deletes,
     * updates and list ordering all key on.
     */
    private static final String STREAM_DB_COL_SERVER = "server_name";
    private static final String STREAM_DB_COL_TITLE = "title";
    private static final String STREAM_DB_COL_STREAM_URL = "url";
    private static final String STREAM_DB_COL_PKG_NAME = "game_pkg";
    private static final String STREAM_DB_COL_DURATION = "duration";
    private static final String STREAM_DB_COL_START_TIME = "start_time";
    private static final String STREAM_DB_COL_VIEWS_COUNT = "views_count";
    private static final String STREAM_DB_COL_LIKES_COUNT = "likes_count";
    private static final String STREAM_DB_COL_COMMENT_COUNT = "comments_count";
    private static final String STREAM_DB_COL_LOCAL_FILE_LOC = "local_file_location";
    private static final String STREAM_DB_COL_DESCRIPTION = "description";
    private static final String STREAM_DB_COL_SHARE_MSG = "share_msg";
    private static final String STREAM_DB_COL_IS_STREAM_URL_ALIVE = "is_url_alive";

    // Video feed
    private static final String VIDEO_FEED_DB_TABLE = "videofeed";
    /**
     * Column names for the video feed table. created_at is never written by addVideoFeedData and
     * is filled by its column default.
     */
    private static final String VIDEO_FEED_DB_COL_FEED_ID = "feed_id";
    private static final String VIDEO_FEED_DB_COL_CREATED_AT = "created_at";
    private static final String VIDEO_FEED_DB_COL_GAME_NAME = "game_name";
    private static final String VIDEO_FEED_DB_COL_CHANNEL_NAME = "channel_name";
    private static final String VIDEO_FEED_DB_COL_ID = "id";
    private static final String VIDEO_FEED_DB_COL_TITLE = "title";
    private static final String VIDEO_FEED_DB_COL_QUERY_TYPE = "query_type";
    private static final String VIDEO_FEED_DB_COL_VIEWS_COUNT = "views_count";
    private static final String VIDEO_FEED_DB_COL_LIKES_COUNT = "likes_count";
    private static final String VIDEO_FEED_DB_COL_COMMENTS_COUNT = "comments_count";
    private static final String VIDEO_FEED_DB_COL_AUDIO_LANGUAGE = "audio_language";

    // Game feed
    private static final String GAME_FEED_DB_TABLE = "gamefeed";
    /**
     * Column names for the game feed table. The table has no key, so every add appends a row.
     */
    private static final String GAME_FEED_DB_COL_PKG_NAME = "game_pkg";
    private static final String GAME_FEED_DB_COL_FEED_ID = "feed_id";
    private static final String GAME_FEED_DB_COL_CREATED_AT = "created_at";
    private static final String GAME_FEED_DB_COL_GAME_NAME = "game_name";
    private static final String GAME_FEED_DB_COL_GAME_CATEGORY = "game_category";

    // Book marks
    private static final String BOOKMARKS_MARKED_DB_TABLE = "bookmarks_marked";
    private static final String BOOKMARKS_RECENT_DB_TABLE = "bookmarks_recent";
    private static final String BOOKMARKS_DB_COL_PACKAGE_NAME = "package_name";
    private static final String BOOKMARKS_DB_COL_GAME_NAME = "game_name";
    private static final String BOOKMARKS_DB_COL_VIDEO_ID = "video_id";
    private static final String BOOKMARKS_DB_COL_VIDEO_URL = "video_url";
    private static final String BOOKMARKS_DB_COL_TITLE = "title";
    private static final String BOOKMARKS_DB_COL_THUMB_URL = "thumbnail_url";
    private static final String BOOKMARKS_DB_COL_PUBLISHED_AT = "published_at";
    private static final String BOOKMARKS_DB_COL_CHANNEL_TITLE = "channel_title";
    /**
     * Stored as INTEGER. addBookmarkToTable writes the boolean as 1 or 0, and
     * getBookmarksFromTable turns any value above 0 back into true.
     */
    private static final String BOOKMARKS_DB_COL_IS_LIVE = "is_live";
    private static final String BOOKMARKS_DB_COL_DURATION = "duration";
    private static final String BOOKMARKS_DB_COL_VIEW_COUNT = "view_count";
    private static final String BOOKMARKS_DB_COL_LIKE_COUNT = "like_count";
	private static final String BOOKMARKS_DB_COL_COMMENTS_COUNT = "comments_count";
    private static final String BOOKMARKS_DB_COL_CHANNEL_THUMB = "channel_thumb";
    private static final String BOOKMARKS_DB_COL_CATEGORY = "category";
    private static final String BOOKMARKS_DB_COL_USERNAME = "username";
    /**
     * priority and source_channel_id are INTEGER columns, read back with getInt into the bookmark
     * object.
     */
    private static final String BOOKMARKS_DB_COL_PRIORITY = "priority";
    private static final String BOOKMARKS_DB_COL_SOURCE_CHANNEL_ID = "source_channel_id";

    /**
     * Log tag passed to every AppLog call in this class.
     */
    private static String TAG = "GameLive-DatabaseHelper";

    // Mylivescreenshots
    private static final String MYLIVESCREENSHOTS_DB_TABLE = "mylivescreenshots";
    /**
     * Column names for the live screenshots table. addLiveScreenshot writes all four columns.
     */
    private static final String MYLIVESCREENSHOTS_DB_COL_PKG_NAME = "game_pkg";
    private static final String MYLIVESCREENSHOTS_DB_COL_DURATION = "duration";
    private static final String MYLIVESCREENSHOTS_DB_COL_START_TIME = "start_time";
    private static final String MYLIVESCREENSHOTS_DB_COL_LOCAL_FILE_LOC = "local_file_location";


    //SearchFeed
    private static final String SEARCH_FEED_DB_TABLE = "searchfeed";
    /**
     * Search feed columns: the query text, one BIT flag per search source and two count columns
     * per source. BIT is not a native SQLite type, so these columns get numeric affinity and hold
     * the 1 or 0 that a boolean is bound as.
     */
    private static final String SEARCH_FEED_DB_COL_CREATED_AT = "created_at";
    private static final String SEARCH_FEED_DB_COL_SEARCH_QUERY = "search_query";
    private static final String SEARCH_FEED_DB_COL_SEARCH_LOCAL = "search_local";
    private static final String SEARCH_FEED_DB_COL_SEARCH_YOUTUBE = "search_youtube";
    private static final String SEARCH_FEED_DB_COL_SEARCH_TWITCH = "search_twitch";
    private static final String SEARCH_FEED_DB_COL_SEARCH_FACEBOOK = "search_facebook";
    private static final String SEARCH_FEED_DB_COL_COUNT_LOCAL = "count_local";
    private static final String SEARCH_FEED_DB_COL_COUNT_YOUTUBE = "count_youtube";
    private static final String SEARCH_FEED_DB_COL_COUNT_TWITCH = "count_twitch";
    private static final String SEARCH_FEED_DB_COL_COUNT_FACEBOOK = "count_facebook";
    private static final String SEARCH_FEED_DB_COL_COUNT_LIVE_LOCAL = "count_live_local";
    private static final String SEARCH_FEED_DB_COL_COUNT_LIVE_YOUTUBE = "count_live_youtube";
    private static final String SEARCH_FEED_DB_COL_COUNT_LIVE_TWITCH = "count_live_twitch";
    private static final String SEARCH_FEED_DB_COL_COUNT_LIVE_FACEBOOK = "count_live_facebook";

    /**
     * Binds the helper to the application context rather than the caller's context, so the
     * long-lived singleton does not keep an Activity or Service alive.
     */
    public static BookmarkRepository getInstance(Context context) {
        // The first check runs without the lock, so calls after construction return without
        // synchronizing.
        if (instance == null) {
            synchronized (BookmarkRepository.class) {
                // The second check under the lock handles two threads that both passed the first
                // check: only the first one to take the lock constructs the helper.
                if (instance == null) {
                    instance = new BookmarkRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Closes the current helper's database and drops the reference. The next getInstance builds a
     * new helper on the same database file.
     */
    public static void clearInstance() {
        // Uses the same class lock as getInstance, so a close-and-clear cannot interleave with the
        // locked construction step.
        synchronized (BookmarkRepository.class) {
            if (instance != null) {
                // close() closes any database this helper has opened. A later getReadableDatabase
                // or getWritableDatabase on the same object would reopen it.
                instance.close();
            }
            instance = null;
        }
    }

    /**
     * Passing a null factory gives the default cursor. Nothing is opened here; the file is opened
     * and created or migrated on the first getReadableDatabase or getWritableDatabase call.
     */
    private BookmarkRepository(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLog.info(TAG, "onCreate");
        db.beginTransaction();
        try {
            createTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info(TAG, "onUpgrade, " + oldVersion + "->" + newVersion);
        // Guard for a call with no version increase; no step runs.
        if (oldVersion >= newVersion) {
            return;
        }
        // Each condition tests only oldVersion, so every step newer than the stored version runs,
        // not just the last one.
        if (oldVersion < 2) {
            migrateToV2(db);
        }
        if (oldVersion < 3) {
            migrateToV3(db);
        }
        if (oldVersion < 4) {
            migrateToV4(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.info(TAG, "onDowngrade," + oldVersion + " -> " + newVersion);
        if (newVersion >= oldVersion) {
            return;
        }
        // Drops and recreates all seven tables inside one transaction.
        resetTables(db);
    }

    /**
     * Builds the full current schema. It uses plain CREATE TABLE, so it relies on the tables being
     * absent: a new file in onCreate, or after the drops in resetTables.
     */
    private void createTables(SQLiteDatabase db) {
        // The stream table has no primary key or unique constraint. Uniqueness by start time is
        // kept only by the isStreamingDuplicate check in addStreamingData.
        final String CREATE_TABLE_MY_STREAMS = "CREATE TABLE " + STREAM_DB_TABLE + "( " +
                STREAM_DB_COL_SERVER + " TEXT, " +
                STREAM_DB_COL_TITLE + " TEXT, " +
                STREAM_DB_COL_STREAM_URL + " TEXT, " +
                STREAM_DB_COL_PKG_NAME + " TEXT, " +
                STREAM_DB_COL_DURATION + " INTEGER, " +
                STREAM_DB_COL_START_TIME + " TEXT, " +
                STREAM_DB_COL_VIEWS_COUNT + " INTEGER, " +
                STREAM_DB_COL_LIKES_COUNT + " INTEGER, " +
                STREAM_DB_COL_COMMENT_COUNT + " INTEGER, " +
                STREAM_DB_COL_LOCAL_FILE_LOC + " TEXT, " +
                STREAM_DB_COL_DESCRIPTION + " TEXT, " +
                STREAM_DB_COL_SHARE_MSG + " TEXT, " +
                STREAM_DB_COL_IS_STREAM_URL_ALIVE + " INTEGER );";
        db.execSQL(CREATE_TABLE_MY_STREAMS);

        // The created_at default stores the local insertion time as text such as '2000-01-31
        // 13:05:00' whenever an insert leaves the column out, which every insert in this class
        // does.
        final String CREATE_TABLE_VIDEO_FEED = "CREATE TABLE " + VIDEO_FEED_DB_TABLE + "( " +
                VIDEO_FEED_DB_COL_FEED_ID + " INTEGER, " +
                VIDEO_FEED_DB_COL_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" + ", " +
                VIDEO_FEED_DB_COL_GAME_NAME + " TEXT, " +
                VIDEO_FEED_DB_COL_CHANNEL_NAME + " TEXT, " +
                VIDEO_FEED_DB_COL_ID + " TEXT, " +
                VIDEO_FEED_DB_COL_TITLE + " TEXT, " +
                VIDEO_FEED_DB_COL_QUERY_TYPE + " TEXT, " +
                VIDEO_FEED_DB_COL_VIEWS_COUNT + " INTEGER, " +
                VIDEO_FEED_DB_COL_LIKES_COUNT + " INTEGER, " +
                VIDEO_FEED_DB_COL_COMMENTS_COUNT + " INTEGER, " +
                VIDEO_FEED_DB_COL_AUDIO_LANGUAGE + " TEXT);";
        db.execSQL(CREATE_TABLE_VIDEO_FEED);

        // The game feed table uses the same created_at default. Package name, game name and
        // category come from addGameFeedData.
        final String CREATE_TABLE_GAME_FEED = "CREATE TABLE " + GAME_FEED_DB_TABLE + "( " +
                GAME_FEED_DB_COL_FEED_ID + " INTEGER, " +
                GAME_FEED_DB_COL_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" + ", " +
                GAME_FEED_DB_COL_PKG_NAME + " TEXT " + ", " +
                GAME_FEED_DB_COL_GAME_NAME + " TEXT, " +
                GAME_FEED_DB_COL_GAME_CATEGORY + " TEXT );";
        db.execSQL(CREATE_TABLE_GAME_FEED);

        // The column order is the same in both bookmark tables. Reads use column names, so the
        // order matters only for keeping the two definitions in step.
        final String CREATE_TABLE_BOOKMARKS_MARKED = "CREATE TABLE " + BOOKMARKS_MARKED_DB_TABLE + "( " +
                BOOKMARKS_DB_COL_PACKAGE_NAME + " TEXT, " +
                BOOKMARKS_DB_COL_GAME_NAME + " TEXT, " +
                BOOKMARKS_DB_COL_VIDEO_ID + " TEXT, " +
                BOOKMARKS_DB_COL_VIDEO_URL + " TEXT, " +
                BOOKMARKS_DB_COL_TITLE + " TEXT, " +
                BOOKMARKS_DB_COL_THUMB_URL + " TEXT, " +
                BOOKMARKS_DB_COL_PUBLISHED_AT + " TEXT, " +
                BOOKMARKS_DB_COL_CHANNEL_TITLE + " TEXT, " +
                BOOKMARKS_DB_COL_IS_LIVE + " INTEGER, " +
                BOOKMARKS_DB_COL_DURATION + " TEXT, " +
                BOOKMARKS_DB_COL_VIEW_COUNT + " INTEGER, " +
                BOOKMARKS_DB_COL_LIKE_COUNT + " INTEGER, " +
                BOOKMARKS_DB_COL_COMMENTS_COUNT + " INTEGER, " +
                BOOKMARKS_DB_COL_CHANNEL_THUMB + " TEXT, " +
                BOOKMARKS_DB_COL_CATEGORY + " TEXT, " +
                BOOKMARKS_DB_COL_USERNAME + " TEXT, " +
                BOOKMARKS_DB_COL_PRIORITY + " INTEGER, " +
                BOOKMARKS_DB_COL_SOURCE_CHANNEL_ID + " INTEGER );";
        db.execSQL(CREATE_TABLE_BOOKMARKS_MARKED);

        // Identical to the marked table, so the shared add, remove and query helpers work on
        // either table by name.
        final String CREATE_TABLE_BOOKMARKS_RECENT = "CREATE TABLE " + BOOKMARKS_RECENT_DB_TABLE + "( " +
                BOOKMARKS_DB_COL_PACKAGE_NAME + " TEXT, " +
                BOOKMARKS_DB_COL_GAME_NAME + " TEXT, " +
                BOOKMARKS_DB_COL_VIDEO_ID + " TEXT, " +
                BOOKMARKS_DB_COL_VIDEO_URL + " TEXT, " +
                BOOKMARKS_DB_COL_TITLE + " TEXT, " +
                BOOKMARKS_DB_COL_THUMB_URL + " TEXT, " +
                BOOKMARKS_DB_COL_PUBLISHED_AT + " TEXT, " +
                BOOKMARKS_DB_COL_CHANNEL_TITLE + " TEXT, " +
                BOOKMARKS_DB_COL_IS_LIVE + " INTEGER, " +
                BOOKMARKS_DB_COL_DURATION + " TEXT, " +
                BOOKMARKS_DB_COL_VIEW_COUNT + " INTEGER, " +
                BOOKMARKS_DB_COL_LIKE_COUNT + " INTEGER, " +
                BOOKMARKS_DB_COL_COMMENTS_COUNT + " INTEGER, " +
                BOOKMARKS_DB_COL_CHANNEL_THUMB + " TEXT, " +
                BOOKMARKS_DB_COL_CATEGORY + " TEXT, " +
                BOOKMARKS_DB_COL_USERNAME + " TEXT, " +
                BOOKMARKS_DB_COL_PRIORITY + " INTEGER, " +
                BOOKMARKS_DB_COL_SOURCE_CHANNEL_ID + " INTEGER );";
        db.execSQL(CREATE_TABLE_BOOKMARKS_RECENT);

        //MY live Screenshots
        final String CREATE_TABLE_MY_LIVE_SCREENSHOTS = "CREATE TABLE " + MYLIVESCREENSHOTS_DB_TABLE + "( " +
                MYLIVESCREENSHOTS_DB_COL_PKG_NAME + " TEXT, " +
                MYLIVESCREENSHOTS_DB_COL_DURATION + " INTEGER, " +
                MYLIVESCREENSHOTS_DB_COL_START_TIME + " TEXT, " +
                MYLIVESCREENSHOTS_DB_COL_LOCAL_FILE_LOC + " TEXT);";
        db.execSQL(CREATE_TABLE_MY_LIVE_SCREENSHOTS);

        //SearchFeed
        final String CREATE_TABLE_SEARCH_FEED = "CREATE TABLE " + SEARCH_FEED_DB_TABLE + "( " +
                SEARCH_FEED_DB_COL_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" + ", " +
                SEARCH_FEED_DB_COL_SEARCH_QUERY + " TEXT, " +
                SEARCH_FEED_DB_COL_SEARCH_LOCAL + " BIT, " +
                SEARCH_FEED_DB_COL_SEARCH_YOUTUBE + " BIT, " +
                SEARCH_FEED_DB_COL_SEARCH_TWITCH + " BIT, " +
                SEARCH_FEED_DB_COL_SEARCH_FACEBOOK + " BIT, " +
                SEARCH_FEED_DB_COL_COUNT_LOCAL + " INTEGER, " +
                SEARCH_FEED_DB_COL_COUNT_YOUTUBE + " INTEGER, " +
                SEARCH_FEED_DB_COL_COUNT_TWITCH + " INTEGER, " +
                SEARCH_FEED_DB_COL_COUNT_FACEBOOK + " INTEGER," +
                SEARCH_FEED_DB_COL_COUNT_LIVE_LOCAL + " INTEGER, " +
                SEARCH_FEED_DB_COL_COUNT_LIVE_YOUTUBE + " INTEGER, " +
                SEARCH_FEED_DB_COL_COUNT_LIVE_TWITCH + " INTEGER, " +
                SEARCH_FEED_DB_COL_COUNT_LIVE_FACEBOOK + " INTEGER);";
        db.execSQL(CREATE_TABLE_SEARCH_FEED);

    }

    /**
     * Adds the two feed tables for files older than version 2. IF NOT EXISTS turns each statement
     * into a no-op when the table is already present.
     */
    private void migrateToV2(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            final String CREATE_TABLE_VIDEO_FEED = "CREATE TABLE IF NOT EXISTS " + VIDEO_FEED_DB_TABLE + "( " +
                    VIDEO_FEED_DB_COL_FEED_ID + " INTEGER, " +
                    VIDEO_FEED_DB_COL_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" + ", " +
                    VIDEO_FEED_DB_COL_GAME_NAME + " TEXT, " +
                    VIDEO_FEED_DB_COL_CHANNEL_NAME + " TEXT, " +
                    VIDEO_FEED_DB_COL_ID + " TEXT, " +
                    VIDEO_FEED_DB_COL_TITLE + " TEXT, " +
                    VIDEO_FEED_DB_COL_QUERY_TYPE + " TEXT, " +
                    VIDEO_FEED_DB_COL_VIEWS_COUNT + " INTEGER, " +
                    VIDEO_FEED_DB_COL_LIKES_COUNT + " INTEGER, " +
                    VIDEO_FEED_DB_COL_COMMENTS_COUNT + " INTEGER, " +
                    VIDEO_FEED_DB_COL_AUDIO_LANGUAGE + " TEXT);";
            db.execSQL(CREATE_TABLE_VIDEO_FEED);

            final String CREATE_TABLE_GAME_FEED = "CREATE TABLE IF NOT EXISTS " + GAME_FEED_DB_TABLE + "( " +
                    GAME_FEED_DB_COL_FEED_ID + " INTEGER, " +
                    GAME_FEED_DB_COL_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" + ", " +
                    GAME_FEED_DB_COL_PKG_NAME + " TEXT " + ", " +
                    GAME_FEED_DB_COL_GAME_NAME + " TEXT, " +
                    GAME_FEED_DB_COL_GAME_CATEGORY + " TEXT );";
            db.execSQL(CREATE_TABLE_GAME_FEED);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the bookmark, screenshot and search feed tables for files older than version 3. These
     * statements have no IF NOT EXISTS, so an existing table makes execSQL throw, and the nested
     * transaction then ends without being marked successful.
     */
    private void migrateToV3(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            final String CREATE_TABLE_BOOKMARKS_MARKED = "CREATE TABLE " + BOOKMARKS_MARKED_DB_TABLE + "( " +
                    BOOKMARKS_DB_COL_PACKAGE_NAME + " TEXT, " +
                    BOOKMARKS_DB_COL_GAME_NAME + " TEXT, " +
                    BOOKMARKS_DB_COL_VIDEO_ID + " TEXT, " +
                    BOOKMARKS_DB_COL_VIDEO_URL + " TEXT, " +
                    BOOKMARKS_DB_COL_TITLE + " TEXT, " +
                    BOOKMARKS_DB_COL_THUMB_URL + " TEXT, " +
                    BOOKMARKS_DB_COL_PUBLISHED_AT + " TEXT, " +
                    BOOKMARKS_DB_COL_CHANNEL_TITLE + " TEXT, " +
                    BOOKMARKS_DB_COL_IS_LIVE + " INTEGER, " +
                    BOOKMARKS_DB_COL_DURATION + " TEXT, " +
                    BOOKMARKS_DB_COL_VIEW_COUNT + " INTEGER, " +
                    BOOKMARKS_DB_COL_LIKE_COUNT + " INTEGER, " +
                    BOOKMARKS_DB_COL_COMMENTS_COUNT + " INTEGER, " +
                    BOOKMARKS_DB_COL_CHANNEL_THUMB + " TEXT, " +
                    BOOKMARKS_DB_COL_CATEGORY + " TEXT, " +
                    BOOKMARKS_DB_COL_USERNAME + " TEXT, " +
                    BOOKMARKS_DB_COL_PRIORITY + " INTEGER, " +
                    BOOKMARKS_DB_COL_SOURCE_CHANNEL_ID + " INTEGER );";
            db.execSQL(CREATE_TABLE_BOOKMARKS_MARKED);

            final String CREATE_TABLE_BOOKMARKS_RECENT = "CREATE TABLE " + BOOKMARKS_RECENT_DB_TABLE + "( " +
                    BOOKMARKS_DB_COL_PACKAGE_NAME + " TEXT, " +
                    BOOKMARKS_DB_COL_GAME_NAME + " TEXT, " +
                    BOOKMARKS_DB_COL_VIDEO_ID + " TEXT, " +
                    BOOKMARKS_DB_COL_VIDEO_URL + " TEXT, " +
                    BOOKMARKS_DB_COL_TITLE + " TEXT, " +
                    BOOKMARKS_DB_COL_THUMB_URL + " TEXT, " +
                    BOOKMARKS_DB_COL_PUBLISHED_AT + " TEXT, " +
                    BOOKMARKS_DB_COL_CHANNEL_TITLE + " TEXT, " +
                    BOOKMARKS_DB_COL_IS_LIVE + " INTEGER, " +
                    BOOKMARKS_DB_COL_DURATION + " TEXT, " +
                    BOOKMARKS_DB_COL_VIEW_COUNT + " INTEGER, " +
                    BOOKMARKS_DB_COL_LIKE_COUNT + " INTEGER, " +
                    BOOKMARKS_DB_COL_COMMENTS_COUNT + " INTEGER, " +
                    BOOKMARKS_DB_COL_CHANNEL_THUMB + " TEXT, " +
                    BOOKMARKS_DB_COL_CATEGORY + " TEXT, " +
                    BOOKMARKS_DB_COL_USERNAME + " TEXT, " +
                    BOOKMARKS_DB_COL_PRIORITY + " INTEGER, " +
                    BOOKMARKS_DB_COL_SOURCE_CHANNEL_ID + " INTEGER );";
            db.execSQL(CREATE_TABLE_BOOKMARKS_RECENT);

            //MY live Screenshots
            final String CREATE_TABLE_MY_LIVE_SCREENSHOTS = "CREATE TABLE " + MYLIVESCREENSHOTS_DB_TABLE + "( " +
                    MYLIVESCREENSHOTS_DB_COL_PKG_NAME + " TEXT, " +
                    MYLIVESCREENSHOTS_DB_COL_DURATION + " INTEGER, " +
                    MYLIVESCREENSHOTS_DB_COL_START_TIME + " TEXT PRIMARY KEY," +
                    MYLIVESCREENSHOTS_DB_COL_LOCAL_FILE_LOC + " TEXT);";
            db.execSQL(CREATE_TABLE_MY_LIVE_SCREENSHOTS);

            //SearchFeed
            final String CREATE_TABLE_SEARCH_FEED = "CREATE TABLE " + SEARCH_FEED_DB_TABLE + "( " +
                    SEARCH_FEED_DB_COL_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" + ", " +
                    SEARCH_FEED_DB_COL_SEARCH_QUERY + " TEXT, " +
                    SEARCH_FEED_DB_COL_SEARCH_LOCAL + " BIT, " +
                    SEARCH_FEED_DB_COL_SEARCH_YOUTUBE + " BIT, " +
                    SEARCH_FEED_DB_COL_SEARCH_TWITCH + " BIT, " +
                    SEARCH_FEED_DB_COL_SEARCH_FACEBOOK + " BIT, " +
                    SEARCH_FEED_DB_COL_COUNT_LOCAL + " INTEGER, " +
                    SEARCH_FEED_DB_COL_COUNT_YOUTUBE + " INTEGER, " +
                    SEARCH_FEED_DB_COL_COUNT_TWITCH + " INTEGER, " +
                    SEARCH_FEED_DB_COL_COUNT_FACEBOOK + " INTEGER," +
                    SEARCH_FEED_DB_COL_COUNT_LIVE_LOCAL + " INTEGER, " +
                    SEARCH_FEED_DB_COL_COUNT_LIVE_YOUTUBE + " INTEGER, " +
                    SEARCH_FEED_DB_COL_COUNT_LIVE_TWITCH + " INTEGER, " +
                    SEARCH_FEED_DB_COL_COUNT_LIVE_FACEBOOK + " INTEGER);";
            db.execSQL(CREATE_TABLE_SEARCH_FEED);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void migrateToV4(SQLiteDatabase db) {

    }

    /**
     * Drops every table this class creates, then rebuilds them with createTables. IF EXISTS keeps
     * the drops from failing on files that never had some of the tables, such as a version 1 file
     * without bookmarks.
     */
    private void resetTables(SQLiteDatabase db) {
        AppLog.info(TAG, "resetting Database");
        db.beginTransaction();
        //drop down and re-create tables
        db.execSQL("DROP TABLE IF EXISTS " + STREAM_DB_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_FEED_DB_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + GAME_FEED_DB_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + BOOKMARKS_MARKED_DB_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + BOOKMARKS_RECENT_DB_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MYLIVESCREENSHOTS_DB_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_FEED_DB_TABLE);
        // The rebuild has to follow the drops, because createTables uses plain CREATE TABLE and
        // would fail on any table still present.
        createTables(db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Empties the video feed, game feed and search feed tables while leaving streams, bookmarks
     * and screenshots alone. A null where clause deletes every row, and the shared transaction
     * makes the three deletes succeed or fail together.
     */
    public void clearContentFeedTables() {
        AppLog.debug(TAG, "resetContentFeedTables");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(VIDEO_FEED_DB_TABLE, null, null);
            db.delete(GAME_FEED_DB_TABLE, null, null);
            db.delete(SEARCH_FEED_DB_TABLE, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns false without writing when a row with the same start time already exists. Otherwise
     * it inserts, and any SQLException or NullPointerException thrown while building or inserting
     * is logged and turned into false.
     */
    public boolean addStreamingData(VideoInfo streamItem) {
        AppLog.debug(TAG, "addNewSteamingData, " + streamItem.toString());
        if (isStreamingDuplicate(streamItem)) {
            AppLog.debug(TAG, "addNewSteamingData, duplicate entry, return");
            return false;
        }

        // insertOrThrow either returns the new row id or throws, so this value stays -1 only when
        // an exception skipped the assignment.
        long feedId = -1;
        try {
            ContentValues values = new ContentValues();
            // The server is stored as text and parsed back with STREAM_SERVER.valueOf in
            // getStreamingDataList. The text must therefore match a constant name, or reading the
            // list fails with IllegalArgumentException.
            values.put(STREAM_DB_COL_SERVER, streamItem.getServer().toString());
            values.put(STREAM_DB_COL_TITLE, streamItem.getTitle());
            values.put(STREAM_DB_COL_STREAM_URL, streamItem.getUrl());
            values.put(STREAM_DB_COL_PKG_NAME, streamItem.getPkgName());
            values.put(STREAM_DB_COL_DURATION, streamItem.getDuration());
            // The start time is the identity of a stream row: removeStreamingData,
            // modifyStreamingData and isStreamingDuplicate all match on it.
            values.put(STREAM_DB_COL_START_TIME, streamItem.getStartTime());
            values.put(STREAM_DB_COL_VIEWS_COUNT, streamItem.getViewCount());
            values.put(STREAM_DB_COL_LIKES_COUNT, streamItem.getLikeCount());
            values.put(STREAM_DB_COL_COMMENT_COUNT, streamItem.getCommentsCount());
            values.put(STREAM_DB_COL_LOCAL_FILE_LOC, streamItem.getLocalFileLocation());
            values.put(STREAM_DB_COL_DESCRIPTION, streamItem.getDescription());
            values.put(STREAM_DB_COL_SHARE_MSG, streamItem.getShareMsg());
            values.put(STREAM_DB_COL_IS_STREAM_URL_ALIVE, streamItem.getIsUrlAlive());

            feedId = getWritableDatabase().insertOrThrow(
                    STREAM_DB_TABLE,
                    null,
                    values);
        } catch (SQLException e) {
            AppLog.error(TAG, "SQLException!!!" + e);
        } catch (NullPointerException e) {
            AppLog.error(TAG, "NullPointerException!!!" + e);
        }

        return (feedId == -1) ? false : true;
    }

    /**
     * Deletes every row whose start_time equals the item's start time and returns true if at least
     * one was removed. Only SQLiteDiskIOException is caught; other SQLExceptions reach the caller.
     */
    public boolean removeStreamingData(VideoInfo streamItem) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted = 0;

        try {
            AppLog.debug(TAG, "removeStreamingData : " + streamItem.getStartTime());
            // String.valueOf turns the start time into the text that the TEXT-affinity column is
            // compared against.
            deleted = db.delete(STREAM_DB_TABLE,
                    STREAM_DB_COL_START_TIME + "=?", new String[]{String.valueOf(streamItem.getStartTime())});
        } catch (SQLiteDiskIOException sqliteDiskIOException) {
            AppLog.exception(TAG, sqliteDiskIOException);
        }
        return (deleted > 0) ? true : false;
    }

    /**
     * Rewrites every column except start_time, which is the match key and stays unchanged. It
     * returns true only when at least one row matched. No row is inserted when none exists, so a
     * missing row gives false.
     */
    public boolean modifyStreamingData(VideoInfo streamItem) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // A NullPointerException from a null server is not caught here, unlike in
            // addStreamingData, so it reaches the caller.
            values.put(STREAM_DB_COL_SERVER, streamItem.getServer().toString());
            values.put(STREAM_DB_COL_TITLE, streamItem.getTitle());
            values.put(STREAM_DB_COL_STREAM_URL, streamItem.getUrl());
            values.put(STREAM_DB_COL_PKG_NAME, streamItem.getPkgName());
            values.put(STREAM_DB_COL_DURATION, streamItem.getDuration());
            values.put(STREAM_DB_COL_VIEWS_COUNT, streamItem.getViewCount());
            values.put(STREAM_DB_COL_LIKES_COUNT, streamItem.getLikeCount());
            values.put(STREAM_DB_COL_COMMENT_COUNT, streamItem.getCommentsCount());
            values.put(STREAM_DB_COL_LOCAL_FILE_LOC, streamItem.getLocalFileLocation());
            values.put(STREAM_DB_COL_DESCRIPTION, streamItem.getDescription());
            values.put(STREAM_DB_COL_SHARE_MSG, streamItem.getShareMsg());
            values.put(STREAM_DB_COL_IS_STREAM_URL_ALIVE, streamItem.getIsUrlAlive());

            // Every row sharing this start time receives the same values, so duplicates created
            // outside addStreamingData would all be overwritten.
            int ret = db.update(STREAM_DB_TABLE, values,
                    STREAM_DB_COL_START_TIME + "=?", new String[]{String.valueOf(streamItem.getStartTime())});
            if (ret > 0) {
                AppLog.debug(TAG, "modifyStreamingData db update success");
                return true;
            }
        } catch (SQLException e) {
            AppLog.debug(TAG, "SQLException at modifyStreamingData, " + e);
        }
        return false;
    }

    /**
     * Answers whether any stream row already has this start time, by counting matches on that one
     * column.
     */
    private boolean isStreamingDuplicate(VideoInfo streamItem) {
        AppLog.debug(TAG, "checkForDuplicate, ");
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.query(STREAM_DB_TABLE,
                    new String[]{STREAM_DB_COL_START_TIME},
                    STREAM_DB_COL_START_TIME + " = ?",
                    new String[]{String.valueOf(streamItem.getStartTime())}, null, null, null);

            // The cursor is closed on both the match and no-match paths before returning.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (SQLException e) {
            // A failed query is treated as "no duplicate", so addStreamingData goes on and
            // attempts the insert.
            AppLog.error(TAG, "SQLException!!!" + e);
        }
        return false;
    }

    /**
     * A limit of 0 or below leaves limitQuery null, which means no LIMIT clause and every row. A
     * limit of 5 becomes the clause text "5".
     */
    public List<VideoInfo> getStreamingDataList(int limit) {
        List<VideoInfo> streamItemsList = new ArrayList<>();
        String limitQuery = null;
        if (limit > 0) {
            limitQuery = Integer.toString(limit);
        }

        Cursor cursor = getReadableDatabase().query(STREAM_DB_TABLE,
                null,
                null,
                null,
                null,
                null,
                STREAM_DB_COL_START_TIME + " DESC",
                limitQuery);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Arguments are read by column name, so the table's column order does not
                    // matter. Their order here has to match the VideoInfo constructor's parameter
                    // order: server, title, description, share message, URL, alive flag, package,
                    // duration, start time, then the view, like and comment counts, then the file
                    // location.
                    VideoInfo streamItemTmp = new VideoInfo(
                            Constants.STREAM_SERVER.valueOf(cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_SERVER))),
                            cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_TITLE)),
                            cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_DESCRIPTION)),
                            cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_SHARE_MSG)),
                            cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_STREAM_URL)),
                            cursor.getInt(cursor.getColumnIndex(STREAM_DB_COL_IS_STREAM_URL_ALIVE)),
                            cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_PKG_NAME)),
                            cursor.getLong(cursor.getColumnIndex(STREAM_DB_COL_DURATION)),
                            cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_START_TIME)),
                            cursor.getLong(cursor.getColumnIndex(STREAM_DB_COL_VIEWS_COUNT)),
                            cursor.getLong(cursor.getColumnIndex(STREAM_DB_COL_LIKES_COUNT)),
                            cursor.getLong(cursor.getColumnIndex(STREAM_DB_COL_COMMENT_COUNT)),
                            cursor.getString(cursor.getColumnIndex(STREAM_DB_COL_LOCAL_FILE_LOC)));

                    streamItemsList.add(streamItemTmp);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return streamItemsList;
    }

    /************* Video Feed *************/

    public boolean addVideoFeedData(SearchResult2 videoFeedData) {
        AppLog.debug(TAG, "addNewVideoFeedData, " + videoFeedData.toString());
        long feedId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(VIDEO_FEED_DB_COL_FEED_ID, videoFeedData.getFeedId());
            values.put(VIDEO_FEED_DB_COL_GAME_NAME, videoFeedData.getGameName());
            values.put(VIDEO_FEED_DB_COL_CHANNEL_NAME, videoFeedData.getChannelName());
            values.put(VIDEO_FEED_DB_COL_ID, videoFeedData.getId());
            values.put(VIDEO_FEED_DB_COL_TITLE, videoFeedData.getTitle());
            // The query type is stored through toString.
            values.put(VIDEO_FEED_DB_COL_QUERY_TYPE, videoFeedData.getQueryType().toString());
            // The counts are BigInteger values. longValue keeps only the low 64 bits, so a count
            // above Long.MAX_VALUE wraps. A null count throws a NullPointerException, which is
            // caught below, and the method returns false.
            values.put(VIDEO_FEED_DB_COL_VIEWS_COUNT, videoFeedData.getViewsCount().longValue());
            values.put(VIDEO_FEED_DB_COL_LIKES_COUNT, videoFeedData.getLikesCount().longValue());
            values.put(VIDEO_FEED_DB_COL_COMMENTS_COUNT, videoFeedData.getCommentsCount().longValue());
            values.put(VIDEO_FEED_DB_COL_AUDIO_LANGUAGE, videoFeedData.getDefaultAudioLanguage());

            feedId = getWritableDatabase().insertOrThrow(
                    VIDEO_FEED_DB_TABLE,
                    null,
                    values);
        } catch (SQLException e) {
            AppLog.error(TAG, "SQLException!!!" + e);
        } catch (NullPointerException e) {
            AppLog.error(TAG, "NullPointerException!!!" + e);
        }

        return (feedId == -1) ? false : true;
    }

    /************* Game Feed *************/

    public boolean addGameFeedData(FeedItem gameFeedData) {
        AppLog.debug(TAG, "addNewGameFeedData, " + gameFeedData.toString());
        long feedId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(GAME_FEED_DB_COL_PKG_NAME, gameFeedData.getPkgName());
            values.put(GAME_FEED_DB_COL_FEED_ID, gameFeedData.getFeedId());
            values.put(GAME_FEED_DB_COL_GAME_NAME, gameFeedData.getGameName());
            values.put(GAME_FEED_DB_COL_GAME_CATEGORY, gameFeedData.getCategory());

            feedId = getWritableDatabase().insertOrThrow(
                    GAME_FEED_DB_TABLE,
                    null,
                    values);
        } catch (SQLException e) {
            AppLog.error(TAG, "SQLException!!!" + e);
        } catch (NullPointerException e) {
            AppLog.error(TAG, "NullPointerException!!!" + e);
        }
        return (feedId == -1) ? false : true;
    }

    /************* BookMarks *************/

    private boolean addBookmarkToTable(String tableName, GameInfo videoInfo) {
        AppLog.debug(TAG, "addNewBookMarkMarked, tableName=" + tableName + "+videoInfo");
        if (isBookmarkDuplicate(tableName, videoInfo)) {
            AppLog.debug(TAG, "addNewSteamingData, duplicate entry, return");
            removeBookmarkFromTable(tableName, videoInfo);
        }

        long feedId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(BOOKMARKS_DB_COL_PACKAGE_NAME, videoInfo.getPackageName());
            values.put(BOOKMARKS_DB_COL_GAME_NAME, videoInfo.getGameName());
            values.put(BOOKMARKS_DB_COL_VIDEO_ID, videoInfo.getVideoId());
            // DiscoveryUtil.getVideoUrl is also what isBookmarkDuplicate and
            // removeBookmarkFromTable match on, so the URL it derives is the bookmark's identity.
            values.put(BOOKMARKS_DB_COL_VIDEO_URL, DiscoveryUtil.getVideoUrl(videoInfo));
            values.put(BOOKMARKS_DB_COL_TITLE, videoInfo.getTitle());
            values.put(BOOKMARKS_DB_COL_THUMB_URL, videoInfo.getThumbnailUrl());
            values.put(BOOKMARKS_DB_COL_PUBLISHED_AT, videoInfo.getPublishedAt());
            values.put(BOOKMARKS_DB_COL_CHANNEL_TITLE, videoInfo.getChannelTitle());
            // The boolean is bound as 1 or 0 in the INTEGER column.
            values.put(BOOKMARKS_DB_COL_IS_LIVE, videoInfo.isLive());
            values.put(BOOKMARKS_DB_COL_DURATION, videoInfo.getDuration());
            // A null count is stored as 0. Reading it back gives BigInteger zero, so null does not
            // survive a round trip. For example, a null like count becomes 0 after
            // getBookmarksFromTable.
            values.put(BOOKMARKS_DB_COL_VIEW_COUNT, (videoInfo.getViewCount() != null)?
                    videoInfo.getViewCount().longValue() : 0);
            values.put(BOOKMARKS_DB_COL_LIKE_COUNT,(videoInfo.getLikeCount() != null)?
                    videoInfo.getLikeCount().longValue() : 0);
            values.put(BOOKMARKS_DB_COL_COMMENTS_COUNT,(videoInfo.getCommentsCount() != null)?
                    videoInfo.getCommentsCount().longValue() : 0);
            values.put(BOOKMARKS_DB_COL_CHANNEL_THUMB, videoInfo.getChannelThumb());
            values.put(BOOKMARKS_DB_COL_CATEGORY, videoInfo.getCategory());
            values.put(BOOKMARKS_DB_COL_USERNAME, videoInfo.getUsername());
            values.put(BOOKMARKS_DB_COL_PRIORITY, videoInfo.getPriority());
            values.put(BOOKMARKS_DB_COL_SOURCE_CHANNEL_ID, videoInfo.getSourceChannelId());

            feedId = getWritableDatabase().insertOrThrow(tableName, null, values);
        } catch (SQLException e) {
            AppLog.error(TAG, "SQLException!!!" + e);
        } catch (NullPointerException e) {
            AppLog.error(TAG, "NullPointerException!!!" + e);
        }

        return (feedId == -1) ? false : true;
    }

    /**
     * Counts rows in the given table whose video_url equals the URL derived for this object. Any
     * match means the video is already present.
     */
    private boolean isBookmarkDuplicate(String tableName, GameInfo videoInfo) {
        AppLog.debug(TAG, "checkForDuplicate, tableName=" + tableName);
        SQLiteDatabase db = getReadableDatabase();
        String url = DiscoveryUtil.getVideoUrl(videoInfo);
        try {
            Cursor cursor = db.query(tableName, new String[]{BOOKMARKS_DB_COL_VIDEO_URL},
                    BOOKMARKS_DB_COL_VIDEO_URL + " = ?", new String[]{String.valueOf(url)}, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (SQLException e) {
            // A failed query is reported as "not present". In addBookmarkToTable the old row is
            // then not removed before the insert.
            AppLog.error(TAG, "SQLException!!!" + e);
        }
        return false;
    }

    /**
     * Deletes every row in the given table with the derived video URL and returns true if any was
     * removed. Only SQLiteDiskIOException is caught.
     */
    private boolean removeBookmarkFromTable(String tableName, GameInfo videoInfo) {
        SQLiteDatabase db = getWritableDatabase();
        int deleted = 0;

        try {
            AppLog.debug(TAG, "removeBookMarkMarked : " + videoInfo);
            deleted = db.delete(tableName,
                    BOOKMARKS_DB_COL_VIDEO_URL + "=?", new String[]{String.valueOf(DiscoveryUtil.getVideoUrl(videoInfo))});
        } catch (SQLiteDiskIOException sqliteDiskIOException) {
            AppLog.exception(TAG, sqliteDiskIOException);
        }
        return (deleted > 0) ? true : false;
    }

    /**
     * Reads every row and column of the given table with no ORDER BY, and builds one bookmark
     * object per row through setters. The video_url column is not copied back into the object.
     */
    private List<GameInfo> getBookmarksFromTable(String tableName, int limit) {
        List<GameInfo> gameInfoList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(tableName, null, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    GameInfo gameInfoTmp = new GameInfo();
                    gameInfoTmp.setPackageName(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_PACKAGE_NAME)));
                    gameInfoTmp.setGameName(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_GAME_NAME)));
                    gameInfoTmp.setVideoId(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_VIDEO_ID)));
                    gameInfoTmp.setPublishedAt((cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_PUBLISHED_AT))));
                    gameInfoTmp.setTitle(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_TITLE)));
                    gameInfoTmp.setThumbnailUrl(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_THUMB_URL)));
                    gameInfoTmp.setChannelTitle(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_CHANNEL_TITLE)));
                    // Any stored value above 0 reads back as live, matching the 1 or 0 that
                    // addBookmarkToTable writes.
                    gameInfoTmp.setLive(cursor.getInt(cursor.getColumnIndex(BOOKMARKS_DB_COL_IS_LIVE)) > 0);
                    gameInfoTmp.setDuration(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_DURATION)));
                    // Counts come back as BigInteger built from the stored long, so a null count
                    // written as 0 reads back as zero.
                    gameInfoTmp.setViewCount(BigInteger.valueOf(cursor.getLong(cursor.getColumnIndex(BOOKMARKS_DB_COL_VIEW_COUNT))));
                    gameInfoTmp.setLikeCount(BigInteger.valueOf(cursor.getLong(cursor.getColumnIndex(BOOKMARKS_DB_COL_LIKE_COUNT))));
                    gameInfoTmp.setCommentsCount(BigInteger.valueOf(cursor.getLong(cursor.getColumnIndex(BOOKMARKS_DB_COL_COMMENTS_COUNT))));
                    gameInfoTmp.setChannelThumb((cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_CHANNEL_THUMB))));
                    gameInfoTmp.setCategory(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_CATEGORY)));
                    gameInfoTmp.setUsername(cursor.getString(cursor.getColumnIndex(BOOKMARKS_DB_COL_USERNAME)));
                    gameInfoTmp.setPriority(cursor.getInt(cursor.getColumnIndex(BOOKMARKS_DB_COL_PRIORITY)));
                    gameInfoTmp.setSourceChannelId(cursor.getInt(cursor.getColumnIndex(BOOKMARKS_DB_COL_SOURCE_CHANNEL_ID)));

                    gameInfoList.add(gameInfoTmp);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return gameInfoList;
    }

    /**
     * Adds to the marked table, replacing any marked entry with the same video URL.
     */
    public boolean addBookmarkMarked(GameInfo videoInfo) {
        AppLog.debug(TAG, "addBookmarkMarked videoInfo=" + videoInfo);
        return addBookmarkToTable(BOOKMARKS_MARKED_DB_TABLE, videoInfo);
    }

    /**
     * Removes marked entries by derived video URL and returns true if any existed.
     */
    public boolean removeBookmarkMarked(GameInfo videoInfo) {
        AppLog.debug(TAG, "removeBookmarkMarked videoInfo=" + videoInfo);
        return removeBookmarkFromTable(BOOKMARKS_MARKED_DB_TABLE, videoInfo);
    }

    /**
     * True when the marked table holds a row with this object's derived video URL.
     */
    public boolean isBookmarkMarked(GameInfo videoInfo) {
        return isBookmarkDuplicate(BOOKMARKS_MARKED_DB_TABLE, videoInfo);
    }

    /**
     * Returns every marked bookmark.
     */
    public List<GameInfo> getBookmarkMarkedList() {
        return getBookmarksFromTable(BOOKMARKS_MARKED_DB_TABLE, -1);
    }

    /**
     * Adds to the recent table with the same replace-on-re-add behaviour, so revisiting a video
     * leaves one row for it.
     */
    public boolean addBookmarkRecent(GameInfo videoInfo) {
        return addBookmarkToTable(BOOKMARKS_RECENT_DB_TABLE, videoInfo);
    }

    /**
     * Removes recent entries matching the derived video URL.
     */
    public boolean removeBookmarkRecent(GameInfo videoInfo) {
        return removeBookmarkFromTable(BOOKMARKS_RECENT_DB_TABLE, videoInfo);
    }

    /**
     * Returns every recent bookmark as stored, in the table's natural read order.
     */
    public List<GameInfo> getBookmarkRecentList() {
        return getBookmarksFromTable(BOOKMARKS_RECENT_DB_TABLE, -1);
    }

    /**
     * Appends one screenshot row. On files where start_time is the primary key, a repeated start
     * time throws SQLiteConstraintException, a subclass of SQLException, and the method returns
     * false.
     */
    public boolean addLiveScreenshot(LocalVideo liveScreenshotData) {
        AppLog.debug(TAG, "addNewSteamingData, " + liveScreenshotData.toString());
        long feedId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(MYLIVESCREENSHOTS_DB_COL_PKG_NAME, liveScreenshotData.getPkgName());
            values.put(MYLIVESCREENSHOTS_DB_COL_DURATION, liveScreenshotData.getDuration());
            values.put(MYLIVESCREENSHOTS_DB_COL_START_TIME, liveScreenshotData.getStartTime());
            values.put(MYLIVESCREENSHOTS_DB_COL_LOCAL_FILE_LOC, liveScreenshotData.getLocalFileLocation());

            feedId = getWritableDatabase().insertOrThrow(
                    MYLIVESCREENSHOTS_DB_TABLE,
                    null,
                    values);
        } catch (SQLException e) {
            AppLog.error(TAG, "SQLException!!!" + e);
        } catch (NullPointerException e) {
            AppLog.error(TAG, "NullPointerException!!!" + e);
        }

        return (feedId == -1) ? false : true;
    }


    /************* Search Feed *************/
    public boolean addSearchFeedData(SearchCriteria searchFeedData) {
        AppLog.debug(TAG, "addNewSearchFeedData, " + searchFeedData.toString());
        long feedId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(SEARCH_FEED_DB_COL_SEARCH_QUERY, searchFeedData.getQuery());
            values.put(SEARCH_FEED_DB_COL_SEARCH_LOCAL, searchFeedData.isLocalEnabled());
            values.put(SEARCH_FEED_DB_COL_SEARCH_YOUTUBE, searchFeedData.isYouTubeEnabled());
            values.put(SEARCH_FEED_DB_COL_SEARCH_TWITCH, searchFeedData.isTwitchEnabled());
            values.put(SEARCH_FEED_DB_COL_SEARCH_FACEBOOK, searchFeedData.isFacebookEnabled());
            values.put(SEARCH_FEED_DB_COL_COUNT_LOCAL, searchFeedData.getCountLocal());
            values.put(SEARCH_FEED_DB_COL_COUNT_YOUTUBE, searchFeedData.getCountYouTube());
            values.put(SEARCH_FEED_DB_COL_COUNT_TWITCH, searchFeedData.getCountTwitch());
            values.put(SEARCH_FEED_DB_COL_COUNT_FACEBOOK, searchFeedData.getCountFacebook());
            values.put(SEARCH_FEED_DB_COL_COUNT_LIVE_LOCAL, searchFeedData.getCountLiveLocal());
            values.put(SEARCH_FEED_DB_COL_COUNT_LIVE_YOUTUBE, searchFeedData.getCountLiveYouTube());
            values.put(SEARCH_FEED_DB_COL_COUNT_LIVE_TWITCH, searchFeedData.getCountLiveTwitch());
            values.put(SEARCH_FEED_DB_COL_COUNT_LIVE_FACEBOOK, searchFeedData.getCountLiveFacebook());

            feedId = getWritableDatabase().insertOrThrow(
                    SEARCH_FEED_DB_TABLE,
                    null,
                    values);
        } catch (SQLException e) {
            AppLog.error(TAG, "SQLException!!!" + e);
        } catch (NullPointerException e) {
            AppLog.error(TAG, "NullPointerException!!!" + e);
        }
        return (feedId == -1) ? false : true;
    }
}
