/*
 * Keeps a per-package classification table in SQLite through a single process-wide helper. Each
 * row holds a package name (the primary key), a category code, a game genre and a categorized-by
 * integer. PkgData supplies rows through toContentValues and is rebuilt from query results, so its
 * column names must match the table made in onCreate. Every call opens the database with
 * getReadableDatabase or getWritableDatabase. Disk I/O errors are logged and turned into null,
 * false, 0 or an empty list instead of being thrown.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class PackageDatabaseHelper extends SQLiteOpenHelper {
    private static String TAG = "libaosp-" + "DatabaseHelper";
    private static PackageDatabaseHelper instance = null;

    private PackageDatabaseHelper(Context context) {
        // Database version 1; raising this number makes SQLiteOpenHelper call onUpgrade on
        // existing files, lowering it calls onDowngrade.
        super(context, "pkgData_database", null, 1);
    }

    public static PackageDatabaseHelper getInstance(Context context) {
        // Double-checked locking builds the helper once, and it is built with the application
        // context, so the singleton holds that rather than the caller's context.
        if (instance == null) {
            synchronized (PackageDatabaseHelper.class) {
                if (instance == null) {
                    instance = new PackageDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        GameLog.logDebug(TAG, "onCreate");
        // Runs in its own transaction; when resetDatabase calls it inside an open transaction, the
        // Android SQLite API nests the two.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE package (package_name TEXT PRIMARY KEY, category_code TEXT, game_genre TEXT, categorized_by INTEGER );");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GameLog.logDebug(TAG, "onUpgrade, "+ oldVersion +"->"+ newVersion);
        // Migrates only databases older than version 2 that are being raised; for example 1 to 3
        // runs upgradeFrom1To2 once.
        if (oldVersion < newVersion && oldVersion < 2) {
            upgradeFrom1To2(db);
        }
    }

    private void upgradeFrom1To2(SQLiteDatabase db) {
        db.beginTransaction();
        GameLog.logInfo(TAG, "upgradeFrom1To2(), beginTransaction()");
        // Creates the same package table and columns as onCreate.
        db.execSQL("CREATE TABLE package (package_name TEXT PRIMARY KEY, category_code TEXT, game_genre TEXT, categorized_by INTEGER );");
        db.setTransactionSuccessful();
        GameLog.logInfo(TAG, "upgradeFrom1To2(), setTransactionSuccessful()");
        db.endTransaction();
        GameLog.logInfo(TAG, "upgradeFrom1To2(), endTransaction()");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GameLog.logDebug(TAG, "onDowngrade," + oldVersion + " -> " + newVersion);
        // Any downgrade discards all stored rows: the table is dropped and recreated empty.
        if (newVersion < oldVersion) {
            resetDatabase(db);
        }
    }

    private void resetDatabase(SQLiteDatabase db) {
        GameLog.logDebug(TAG, "resetting Database");
        db.beginTransaction();
        // IF EXISTS keeps the drop from failing when the table is already gone.
        db.execSQL("DROP TABLE IF EXISTS package");
        onCreate(db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public PkgData getPackageData(String pkgName) {
        PkgData pkgData = null;
        if (pkgName != null) {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = null;
            try {
                // Looks up by package_name; as the primary key it matches at most one row.
                cursor = database.query("package", null, "package_name=?", new String[]{pkgName}, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    pkgData = null;
                } else {
                    try {
                        // Any exception while reading the four columns is logged and yields null,
                        // as does a query with no matching row.
                        pkgData = new PkgData(cursor.getString(cursor.getColumnIndex("package_name")), cursor.getString(cursor.getColumnIndex("category_code")),
                                cursor.getString(cursor.getColumnIndex("game_genre")), cursor.getInt(cursor.getColumnIndex("categorized_by")));
                    } catch (Exception e) {
                        GameLog.logException(TAG, e);
                        pkgData = null;
                    }
                }
            } catch (SQLiteDiskIOException e) {
                GameLog.logException(TAG, e);
            }
            // The cursor is closed after both the normal and disk-error paths; other exceptions
            // from query are not caught here and reach the caller.
            if (cursor != null) {
                cursor.close();
            }
        }
        return pkgData;
    }

    public boolean updateOrAddPkgData2(PkgData data, boolean rewrite) {
        Cursor cursor = null;
        boolean foundPackage = false;
        SQLiteDatabase database = getWritableDatabase();
        if (data != null) {
            ContentValues values = data.toContentValues();
            String packageName = data.getPkgName();
            try {
                // A separate query through hasPackage chooses between update and insert.
                foundPackage = hasPackage(data);
                if (foundPackage) {
                    database.update("package", values, "package_name=?", new String[]{packageName});
                    GameLog.logInfo(TAG, "updateOrAddPkgData(), update " + packageName);
                } else {
                    // When the insert fails (returns -1), an update is tried, so a row added
                    // between the check and the insert is still written; false comes only when the
                    // insert fails and the update touches 0 rows.
                    if (database.insert("package", null, values) == -1
                            && database.update("package", values, "package_name=?", new String[]{packageName}) == 0) {
                        return false;
                    }
                    GameLog.logInfo(TAG, "updateOrAddPkgData(), add " + packageName);
                }
                return true;
            } catch (SQLiteDiskIOException e) {
                GameLog.logException(TAG, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }
        return false;
    }

    public boolean hasPackage(PkgData data) {
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null package name into the text "null", so the query still
            // runs; data itself must not be null.
            cursor = database.query("package", new String[]{"package_name"}, "package_name=?", new String[]{String.valueOf(data.getPkgName())}, null, null, null);
            // A count above zero means the row exists; the cursor is closed before the early
            // return.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public List<String> getAllPackageNames() {
        Cursor cursor = null;
        List<String> pkgNameList = new ArrayList();
        SQLiteDatabase database = getReadableDatabase();
        try {
            // Names come back sorted by package_name ascending; an empty table gives an empty
            // list, not null.
            cursor = database.query("package", new String[]{"package_name"}, null, null, null, null, "package_name ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    pkgNameList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            GameLog.logInfo(TAG, "getAllPkgNameList() size: " + pkgNameList.size());
        } catch (SQLiteDiskIOException e) {
            GameLog.logException(TAG, e);
        }
        if (cursor != null) {
            cursor.close();
        }
        return pkgNameList;
    }

    public List<String> getGameList2() {
        Cursor cursor = null;
        List<String> gameList = new ArrayList();
        SQLiteDatabase database = getReadableDatabase();
        try {
            // Selects rows whose category_code is exactly 'game', the same test PkgData.isGame
            // applies; with no ORDER BY the order is not fixed.
            cursor = database.query("package", new String[]{"package_name"}, "category_code='game'", null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    gameList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            GameLog.logInfo(TAG, "getGameList() size: " + gameList.size());
        } catch (SQLiteDiskIOException e) {
            GameLog.logException(TAG, e);
        }
        if (cursor != null) {
            cursor.close();
        }
        return gameList;
    }

    public int removePackage(String pkgName) {
        int retValue = 0;
        if (pkgName != null) {
            SQLiteDatabase database = getWritableDatabase();
            try {
                // Returns the number of rows deleted: 1 if the package was stored, 0 if absent, if
                // pkgName is null or on a disk error.
                retValue = database.delete("package", "package_name=?", new String[]{pkgName});
                GameLog.logInfo(TAG, "removePkg(), pkgName: " + pkgName);
            } catch (SQLiteDiskIOException e) {
                GameLog.logException(TAG, e);
            }
        }
        return retValue;
    }
}
