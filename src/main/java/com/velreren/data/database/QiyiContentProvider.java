/*
 * Serves every registered table from one SQLite file through ContentProvider calls, taking the
 * table name from the URI's first path segment. Tables add themselves to a static map with
 * register. When the database is first opened, the helper asks each of them, in registration
 * order, to create or upgrade its schema. Query, delete and update pass straight to SQLite. Insert
 * first lets a table that asks for it update a matching row, and only adds a row when none
 * matched.
 */
package com.velreren.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SQLite database shared by the registered tables, reached through content URIs
 * content://&lt;package&gt;.qiyi/&lt;table&gt;. A table registers itself before its first use and
 * creates or upgrades its own schema.
 */
public class QiyiContentProvider extends ContentProvider {

    private static final String DATABASE_NAME = "qiyi_content.db";
    /** 53: user_tbl gained area_code. */
    private static final int DATABASE_VERSION = 53;

    /**
     * Keyed by table name in registration order, which is the order onCreate and onUpgrade visit
     * the tables; registering a name again swaps its table but keeps its place.
     */
    private static final Map<String, ITable> sTables = new LinkedHashMap<>();
    /**
     * Rebuilt from the context's package name on each register call; createUri reads it, so URIs
     * built before any table registered have no authority from this code.
     */
    private static String sAuthority;

    private AppAdapter mAdapter;

    public interface ITable {
        /** Selection that finds the stored row matching these values, so insert can update it. */
        String getSelectionForUpdate(ContentValues contentValues);

        String[] getSelectionArgsForUpdate(ContentValues contentValues);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, AppAdapter.BaseDBHelper baseDBHelper);

        void onCreate(SQLiteDatabase db, AppAdapter.BaseDBHelper baseDBHelper);

        /** true when insert should update a matching row rather than add another. */
        boolean endRegister();
    }

    public static class AppAdapter {

        /**
         * SQLiteOpenHelper opens the database lazily, on the first getReadableDatabase or
         * getWritableDatabase call, and that is when the registered tables create or upgrade their
         * schema.
         */
        final BaseDBHelper mHelper;

        AppAdapter(Context context) {
            mHelper = new BaseDBHelper(context);
        }

        public static class BaseDBHelper extends SQLiteOpenHelper {

            BaseDBHelper(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

            /**
             * Lets a table run its own statements on the database it was handed.
             */
            public void execSQL(SQLiteDatabase db, String sql) {
                db.execSQL(sql);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (ITable table : tables()) {
                    table.onCreate(db, this);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (ITable table : tables()) {
                    table.onUpgrade(db, oldVersion, newVersion, this);
                }
            }
        }
    }

    public static synchronized void register(Context context, String tableName, ITable table) {
        sAuthority = context.getPackageName() + ".qiyi";
        sTables.put(tableName, table);
    }

    public static Uri createUri(String tableName) {
        return Uri.parse("content://" + sAuthority + "/" + tableName);
    }

    /**
     * Copies the tables under the same lock as register, so the helper loops over a snapshot while
     * other tables may still register.
     */
    private static synchronized ITable[] tables() {
        return sTables.values().toArray(new ITable[0]);
    }

    @Override
    public boolean onCreate() {
        mAdapter = new AppAdapter(getContext());
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mAdapter.mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Updates the row the table's selection finds, or adds one; gives the row's URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = table(uri);
        ITable table = sTables.get(tableName);
        SQLiteDatabase db = mAdapter.mHelper.getWritableDatabase();
        if (table != null && table.endRegister()) {
            String selection = table.getSelectionForUpdate(values);
            String[] args = table.getSelectionArgsForUpdate(values);
            if (db.update(tableName, values, selection, args) > 0) {
                // Update reports only a count, so the row id for the returned URI is looked up
                // with the same selection; if several rows matched, the first row the cursor gives
                // is used.
                try (Cursor cursor = db.query(tableName, new String[] {"rowid"}, selection, args, null, null, null)) {
                    cursor.moveToFirst();
                    return ContentUris.withAppendedId(uri, cursor.getLong(0));
                }
            }
        }
        // Reached when the table is unregistered, does not ask for updates, or nothing matched; a
        // row clashing on a unique key is replaced, and a failed insert, which gives -1, returns
        // null.
        long id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mAdapter.mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mAdapter.mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
