/*
 * Stores stream records in one SQLite table, one row per MyStreamData, with the start_time text
 * acting as the row key. A single helper per process comes from getInstance, and each call opens
 * the database on demand through SQLiteOpenHelper. Adding first looks up start_time and skips the
 * insert when a row already has it, while update and delete act on every row with that start_time.
 * Listing reads rows newest-first by start_time and rebuilds MyStreamData objects from the columns
 * created in onCreate.
 */
package com.samsung.android.game.gamelive.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.database.DatabaseMetaData.MyStreamsMetaData;
import com.ixdeno.gamecastlib.logger.SLog;

import java.util.ArrayList;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper
{
    private static String TAG = "GameLive-DatabaseHelper";
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built helper written by
     * another thread.
     */
    private static volatile DatabaseHelper sDbInstance = null;

    private DatabaseHelper(Context context)
    {
        super(context, DatabaseMetaData.DATABASE_NAME,
                null, DatabaseMetaData.DATABASE_VERSION);
    }

    /**
     * Double-checked locking: only the first caller, or the first after deleteInstance, pays for
     * the lock and builds the helper. The application context is kept so a passed Activity is not
     * held for the life of the process.
     */
    public static DatabaseHelper getInstance(Context context)
    {
        if (sDbInstance == null)
        {
            synchronized (DatabaseHelper.class)
            {
                if (sDbInstance == null)
                {
                    sDbInstance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return sDbInstance;
    }

    /**
     * Clears the shared reference only; the next getInstance call builds a new helper.
     */
    public static void deleteInstance()
    {
        synchronized (DatabaseHelper.class)
        {
            sDbInstance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        SLog.i(TAG, "onCreate");
        // Runs inside the transaction that SQLiteOpenHelper already opened, and again inside
        // resetDatabase's transaction, so this one nests in either.
        db.beginTransaction();
        try
        {
            // No primary key or unique constraint is declared; uniqueness of start_time is kept
            // only by checkForDuplicate before insert.
            db.execSQL("CREATE TABLE " + MyStreamsMetaData.TABLE_NAME + "( "
                    + MyStreamsMetaData.SERVER_NAME + " TEXT, "
                    + MyStreamsMetaData.TITLE + " TEXT, "
                    + MyStreamsMetaData.URL + " TEXT, "
                    + MyStreamsMetaData.GAME_PKG + " TEXT, "
                    + MyStreamsMetaData.DURATION + " INTEGER, "
                    + MyStreamsMetaData.START_TIME + " TEXT, "
                    + MyStreamsMetaData.VIEWS_COUNT + " INTEGER, "
                    + MyStreamsMetaData.LIKES_COUNT + " INTEGER, "
                    + MyStreamsMetaData.COMMENTS_COUNT + " INTEGER, "
                    + MyStreamsMetaData.LOCAL_FILE_LOCATION + " TEXT, "
                    + MyStreamsMetaData.DESCRIPTION + " TEXT, "
                    + MyStreamsMetaData.SHARE_MSG + " TEXT, "
                    + MyStreamsMetaData.IS_URL_ALIVE + " INTEGER "
                    + ");");
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Only logs; the existing table and its rows are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        SLog.i(TAG, "onUpgrade, " + oldVersion + "->" + newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        SLog.i(TAG, "onDowngrade," + oldVersion + " -> " + newVersion);
        // Drops and recreates the table, so every stored stream record is lost when the version
        // goes down.
        if (newVersion < oldVersion)
        {
            resetDatabase(db);
        }
    }

    private void resetDatabase(SQLiteDatabase db)
    {
        SLog.i(TAG, "resetting Database");
        db.beginTransaction();
        // The drop and the recreate in onCreate share this transaction, so the schema is replaced
        // in one step.
        db.execSQL("DROP TABLE IF EXISTS " + MyStreamsMetaData.TABLE_NAME);
        onCreate(db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public boolean addNewSteamingData(MyStreamData mystreamdata)
    {
        SLog.d(TAG, "addNewSteamingData, " + mystreamdata.toString());
        // Example: with a row whose start_time is "A" already stored, a record with start_time "A"
        // returns false here and nothing is written.
        boolean found = checkForDuplicate(mystreamdata);
        long ret = -1;
        if (found)
        {
            SLog.d(TAG, "addNewSteamingData, duplicate entry, return");
        }
        else
        {
            try
            {
                ContentValues val = new ContentValues();
                // A null server throws NullPointerException here, which the catch below turns into
                // a false result.
                val.put(MyStreamsMetaData.SERVER_NAME, mystreamdata.server.toString());
                val.put(MyStreamsMetaData.TITLE, mystreamdata.title);
                val.put(MyStreamsMetaData.URL, mystreamdata.url);
                val.put(MyStreamsMetaData.GAME_PKG, mystreamdata.pkgName);
                val.put(MyStreamsMetaData.DURATION, mystreamdata.duration);
                val.put(MyStreamsMetaData.START_TIME, mystreamdata.startTime);
                val.put(MyStreamsMetaData.VIEWS_COUNT, mystreamdata.viewCount);
                val.put(MyStreamsMetaData.LIKES_COUNT, mystreamdata.likeCount);
                val.put(MyStreamsMetaData.COMMENTS_COUNT, mystreamdata.commentsCount);
                val.put(MyStreamsMetaData.LOCAL_FILE_LOCATION, mystreamdata.localFileLocation);
                val.put(MyStreamsMetaData.DESCRIPTION, mystreamdata.description);
                val.put(MyStreamsMetaData.SHARE_MSG, mystreamdata.shareMsg);
                val.put(MyStreamsMetaData.IS_URL_ALIVE, mystreamdata.isUrlAlive);
                SQLiteDatabase db = getWritableDatabase();
                // insertOrThrow returns the new row id; ret stays -1 for a duplicate or a caught
                // exception, so only a real insert yields true.
                ret = db.insertOrThrow(MyStreamsMetaData.TABLE_NAME, null, val);
            }
            catch (SQLException e)
            {
                SLog.e(TAG, "SQLException!!!" + e);
            }
            catch (NullPointerException e)
            {
                SLog.e(TAG, "NullPointerException!!!" + e);
            }
        }
        return (ret != -1);
    }

    public boolean removeStreamingData(MyStreamData myStreamData)
    {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        try
        {
            SLog.d(TAG, "removeStreamingData : " + myStreamData.startTime);
            // Deletes every row with this start_time and reports true if at least one went; a disk
            // I/O failure is logged and gives false.
            result = db.delete(MyStreamsMetaData.TABLE_NAME,
                                      MyStreamsMetaData.START_TIME + "=?",
                                      new String[] { String.valueOf(myStreamData.startTime) });
        }
        catch ( SQLiteDiskIOException e)
        {
            SLog.w(TAG, e);
        }
        return (result > 0);
    }

    public boolean modifyStreamingData(MyStreamData mystreamdata)
    {
        SQLiteDatabase db = getWritableDatabase();
        try
        {
            ContentValues val = new ContentValues();
            // All columns except START_TIME are rewritten, because start_time is what selects the
            // rows to change.
            val.put(MyStreamsMetaData.SERVER_NAME, mystreamdata.server.toString());
            val.put(MyStreamsMetaData.TITLE, mystreamdata.title);
            val.put(MyStreamsMetaData.URL, mystreamdata.url);
            val.put(MyStreamsMetaData.GAME_PKG, mystreamdata.pkgName);
            val.put(MyStreamsMetaData.DURATION, mystreamdata.duration);
            val.put(MyStreamsMetaData.VIEWS_COUNT, mystreamdata.viewCount);
            val.put(MyStreamsMetaData.LIKES_COUNT, mystreamdata.likeCount);
            val.put(MyStreamsMetaData.COMMENTS_COUNT, mystreamdata.commentsCount);
            val.put(MyStreamsMetaData.LOCAL_FILE_LOCATION, mystreamdata.localFileLocation);
            val.put(MyStreamsMetaData.DESCRIPTION, mystreamdata.description);
            val.put(MyStreamsMetaData.SHARE_MSG, mystreamdata.shareMsg);
            val.put(MyStreamsMetaData.IS_URL_ALIVE, mystreamdata.isUrlAlive);
            int ret = db.update(MyStreamsMetaData.TABLE_NAME, val,
                                       MyStreamsMetaData.START_TIME + "=?",
                                       new String[] { String.valueOf(mystreamdata.startTime) });
            // True only when at least one row matched start_time; no match or an SQLException
            // gives false.
            if (ret > 0)
            {
                SLog.d(TAG, "modifyStreamingData db update success");
                return true;
            }
        }
        catch (SQLException e)
        {
            SLog.d(TAG, "SQLException at modifyStreamingData, " + e);
        }
        return false;
    }

    private boolean checkForDuplicate(MyStreamData mystreamdata)
    {
        SLog.d(TAG, "checkForDuplicate, ");
        SQLiteDatabase db = getReadableDatabase();
        boolean found = false;
        try
        {
            // Fetches only the key column, since only the number of matching rows is used.
            Cursor cs = db.query(MyStreamsMetaData.TABLE_NAME,
                    new String[] { MyStreamsMetaData.START_TIME },
                    MyStreamsMetaData.START_TIME + " = ?",
                    new String[] { String.valueOf(mystreamdata.startTime) }, null, null, null);
            if (cs != null)
            {
                int streaminCount = cs.getCount();
                if (streaminCount > 0)
                {
                    found = true;
                }
                cs.close();
            }
        }
        catch (SQLException e)
        {
            SLog.e(TAG, "SQLException!!!" + e);
        }
        return found;
    }

    public List<MyStreamData> getStreamingDataAll(int count)
    {
        List<MyStreamData> mystreamList = new ArrayList<MyStreamData>();
        // A count of zero or less leaves limit null, which returns all rows; 3 returns the first
        // three after sorting.
        String limit = null;
        if (count > 0)
        {
            limit = Integer.toString(count);
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cs = db.query(MyStreamsMetaData.TABLE_NAME,
                null, null, null, null, null,
                MyStreamsMetaData.START_TIME + " DESC", limit);
        if (cs != null)
        {
            if (cs.moveToFirst())
            {
                do
                {
                    // Argument order follows the MyStreamData constructor; the server name stored
                    // as text by add or modify is turned back into the enum by valueOf.
                    MyStreamData item = new MyStreamData(
                            Constants.STREAM_SERVER.valueOf(cs.getString(cs.getColumnIndex(MyStreamsMetaData.SERVER_NAME))),
                            cs.getString(cs.getColumnIndex(MyStreamsMetaData.TITLE)),
                            cs.getString(cs.getColumnIndex(MyStreamsMetaData.DESCRIPTION)),
                            cs.getString(cs.getColumnIndex(MyStreamsMetaData.SHARE_MSG)),
                            cs.getString(cs.getColumnIndex(MyStreamsMetaData.URL)),
                            cs.getInt(cs.getColumnIndex(MyStreamsMetaData.IS_URL_ALIVE)),
                            cs.getString(cs.getColumnIndex(MyStreamsMetaData.GAME_PKG)),
                            cs.getLong(cs.getColumnIndex(MyStreamsMetaData.DURATION)),
                            cs.getString(cs.getColumnIndex(MyStreamsMetaData.START_TIME)),
                            cs.getLong(cs.getColumnIndex(MyStreamsMetaData.VIEWS_COUNT)),
                            cs.getLong(cs.getColumnIndex(MyStreamsMetaData.LIKES_COUNT)),
                            cs.getLong(cs.getColumnIndex(MyStreamsMetaData.COMMENTS_COUNT)),
                            cs.getString(cs.getColumnIndex(MyStreamsMetaData.LOCAL_FILE_LOCATION))
                    );
                    mystreamList.add(item);
                }
                while (cs.moveToNext());
            }
            cs.close();
        }
        return mystreamList;
    }
}
