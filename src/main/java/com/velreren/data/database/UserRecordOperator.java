/*
 * Keeps one user's login state in the SQLite table user_tbl, reached through QiyiContentProvider,
 * which this object joins as an ITable when constructed. saveOrUpdate turns a UserInfo into
 * ContentValues with user2ContentValues, always with id 1 and update_time set to now, and inserts
 * them. getLatestActiveUser reads the row with the newest update_time and rebuilds a UserInfo with
 * cursor2User. The ITable callbacks create or extend the schema and give an update selection
 * matched on userAccount. The userPwd column carries VIP status and surplus as one
 * "status,surplus" text, built by setStatusAndSurplus and split by getVipStatus and getVipSurplus.
 */
package com.velreren.data.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.iqiyi.passportsdk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.velreren.basecore.utils.StringUtils;

public class UserRecordOperator implements QiyiContentProvider.ITable {

    protected static final String TAG = UserRecordOperator.class.getSimpleName();

    /**
     * Zero-padded, year-first pattern, so update_time text sorts in time order, which the "desc"
     * ordering in getLatestActiveUser depends on.
     */
    public  static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TABLE_NAME = "user_tbl";

    /**
     * Columns are always addressed by index into this array, so the order here is part of the
     * schema contract: inserting or moving a name shifts every TABLE_COLUMNS[n] used below,
     * including the indices onUpgrade adds.
     */
    private static final String[] TABLE_COLUMNS = new String[] {
            "id",
            "userAccount",
            "userPwd",
            "currentDayDownloadCount",
            "uid",
            "uname",
            "cookie_qencry",
            "deadline",
            "is_login",
            "update_time",
            "icon",
            "vip_code",
            "vip_type",
            "type",
            "vipstatus",
            "surplus",
            "etc1",
            "etc2",
            "phone",
            "email",
            "area_code",
    };
    /**
     * A fresh database gets all columns here. onUpgrade adds phone and email (18, 19) for
     * databases at version 51 or below and area_code (20) at 52 or below, so both paths must end
     * with the same columns.
     */
    private static final String CREATE_TABLE_SQL = new StringBuffer().append("create table ").append(TABLE_NAME)
            .append("(").append(TABLE_COLUMNS[0]).append(" integer primary key, ")
            .append(TABLE_COLUMNS[1]).append(" text, ").append(TABLE_COLUMNS[2]).append(" text, ")
            .append(TABLE_COLUMNS[3]).append(" integer, ").append(TABLE_COLUMNS[4]).append(" text, ")
            .append(TABLE_COLUMNS[5]).append(" text, ").append(TABLE_COLUMNS[6]).append(" text,")
            .append(TABLE_COLUMNS[7]).append(" text,")
            .append(TABLE_COLUMNS[8]).append(" integer, ").append(TABLE_COLUMNS[9]).append(" datetime,")
            .append(TABLE_COLUMNS[10]).append(" text,").append(TABLE_COLUMNS[11]).append(" text,")
            .append(TABLE_COLUMNS[12]).append(" text,").append(TABLE_COLUMNS[13]).append(" text,")
            .append(TABLE_COLUMNS[14]).append(" text,").append(TABLE_COLUMNS[15]).append(" text,")
            .append(TABLE_COLUMNS[16]).append(" text,").append(TABLE_COLUMNS[17]).append(" text,")
            .append(TABLE_COLUMNS[18]).append(" text,").append(TABLE_COLUMNS[19]).append(" text,")
            .append(TABLE_COLUMNS[20])
            .append(" text);").toString();
    private final Context mContext;

    /**
     * Registers this object for TABLE_NAME, the same name that getLatestActiveUser and
     * saveOrUpdate pass to createUri.
     */
    public UserRecordOperator(final Context context) {
        mContext = context;
        QiyiContentProvider.register(context, TABLE_NAME, this);
    }

    /**
     * Never returns null: a query that throws, a null cursor, an empty table or a failing
     * conversion all yield a blank UserInfo.
     */
    public UserInfo getLatestActiveUser() {
        UserInfo mUserInfo = new UserInfo();
        Cursor cursor = null;
        try {
            // The sort order string carries "limit 1" after "update_time desc", so at most the
            // most recently saved row comes back.
            cursor = mContext.getContentResolver().query(
                    QiyiContentProvider.createUri(TABLE_NAME),
                    TABLE_COLUMNS,
                    null,//selection
                    null,//selectionArgs
                    TABLE_COLUMNS[9] + " desc limit 1");//sortOrder
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    // The assignment happens only after cursor2User returns, so if it throws, for
                    // example on a bad status ordinal, the blank default is what gets returned.
                    mUserInfo = cursor2User(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return mUserInfo;
    }

    @Override
    public String getSelectionForUpdate(ContentValues contentValues) {
        // Ignores its argument: every update is matched on userAccount alone.
        return new StringBuilder()
                .append(TABLE_COLUMNS[1])
                .append(" = ?")
                .toString();
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues contentValues) {
        // String.valueOf on a missing value gives the text "null", so values without userAccount
        // match only an account stored as that text.
        return new String[] {
                String.valueOf(contentValues.get(TABLE_COLUMNS[1]))
        };
    }

    /**
     * Returns the row id parsed from the inserted URI, or -1 when user is null or anything throws,
     * including a null URI or a user whose status is null reaching user2ContentValues.
     */
    public long saveOrUpdate(UserInfo userInfo) {
        long id = -1;
        try {
            if (userInfo != null) {
                id = ContentUris.parseId(mContext.getContentResolver().insert(
                        QiyiContentProvider.createUri(TABLE_NAME),
                        user2ContentValues(userInfo)
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.AppAdapter.BaseDBHelper baseDBHelper) {
        // Each column is added in its own try, so one failed alter is only logged and the rest
        // still run; for example oldVersion 51 adds phone, email and area_code, 52 adds only
        // area_code, and 53 adds none.
        if (oldVersion <= 51) {
            try {
                baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " +
                        TABLE_COLUMNS[18] + " text");
            } catch (Exception exception) {
                Log.e(TAG, "alter table" + TABLE_NAME + " error!");
            }
        }


        // Same threshold as above but a separate try, so a failure adding phone does not stop
        // email from being added.
        if (oldVersion <= 51) {
            try {
                baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " +
                        TABLE_COLUMNS[19] + " text");
            } catch (Exception exception) {
                Log.e(TAG, "alter table" + TABLE_NAME + " error!");
            }
        }

        if (oldVersion <= 52) {
            try {
                baseDBHelper.execSQL(db, "alter table " + TABLE_NAME + " add column " +
                        TABLE_COLUMNS[20] + " text");
            } catch (Exception exception) {
                Log.e(TAG, "alter table" + TABLE_NAME + " error!");
            }
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db, QiyiContentProvider.AppAdapter.BaseDBHelper baseDBHelper) {
        baseDBHelper.execSQL(db, CREATE_TABLE_SQL);
    }

    @Override
    public boolean endRegister() {
        return true;
    }

    /**
     * A null user gives empty ContentValues; saveOrUpdate never passes null.
     */
    protected ContentValues user2ContentValues(UserInfo user) {
        ContentValues cv = new ContentValues();
        if (user == null) {
            return cv;
        }

        // Every saved row gets primary key 1.
        cv.put(TABLE_COLUMNS[0], 1);
        cv.put(TABLE_COLUMNS[1], user.getUserAccount());
        // Set first from lastIcon, then overwritten by loginResponse.icon below when a login
        // response exists; cursor2User reads this one column back into both fields.
        cv.put(TABLE_COLUMNS[10], user.getLastIcon());
        cv.put(TABLE_COLUMNS[20], user.getAreaCode());
        // The userPwd column receives the packed VIP "status,surplus" text, not a password.
        cv.put(TABLE_COLUMNS[2], setStatusAndSurplus(user));
        cv.put(TABLE_COLUMNS[3], user.getCurrentDayDownloadCount());
        // Without a login response, the uid-to-email columns and the VIP columns are absent from
        // the values.
        if (null != user.getLoginResponse()) {
            cv.put(TABLE_COLUMNS[4], user.getLoginResponse().getUserId());
            cv.put(TABLE_COLUMNS[5], user.getLoginResponse().uname);
            cv.put(TABLE_COLUMNS[6], user.getLoginResponse().cookie_qencry);
            cv.put(TABLE_COLUMNS[10], user.getLoginResponse().icon);
            cv.put(TABLE_COLUMNS[18], user.getLoginResponse().phone);
            cv.put(TABLE_COLUMNS[19], user.getLoginResponse().email);
            if (null != user.getLoginResponse().vip) {
                cv.put(TABLE_COLUMNS[7], user.getLoginResponse().vip.deadline);
                cv.put(TABLE_COLUMNS[11], user.getLoginResponse().vip.code);
                cv.put(TABLE_COLUMNS[12], user.getLoginResponse().vip.v_type);
                cv.put(TABLE_COLUMNS[13], user.getLoginResponse().vip.type);

            }
        }
        // Stored as the enum ordinal and restored by index in cursor2User, so reordering
        // USER_STATUS changes the meaning of saved rows; a null status throws here.
        cv.put(TABLE_COLUMNS[8], user.getUserStatus().ordinal());
        cv.put(TABLE_COLUMNS[9], dateFormat.format(new Date()));
        return cv;
    }

    /**
     * Looks columns up by name and needs a cursor already positioned on a row; a null cursor gives
     * a blank UserInfo.
     */
    protected UserInfo cursor2User(Cursor cursor) {
        UserInfo mUserInfo = new UserInfo();
        if (cursor != null) {
            mUserInfo.setUserAccount(cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[1])));
            mUserInfo.setLastIcon(cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[10])));
            mUserInfo.setAreaCode(cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[20])));
            mUserInfo.setCurrentDayDownloadCount((cursor.getInt(cursor
                    .getColumnIndex(TABLE_COLUMNS[3]))));
            // An ordinal outside USER_STATUS.values() throws ArrayIndexOutOfBoundsException, which
            // getLatestActiveUser catches.
            mUserInfo.setUserStatus(UserInfo.USER_STATUS.values()[cursor.getInt(cursor
                    .getColumnIndex(TABLE_COLUMNS[8]))]);
            // LoginResponse and Vip are always created, even when their columns are null, so
            // readers of a loaded user get non-null objects.
            mUserInfo.setLoginResponse(new UserInfo.LoginResponse());
            mUserInfo.getLoginResponse().setUserId(cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[4])));
            mUserInfo.getLoginResponse().uname = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[5]));
            mUserInfo.getLoginResponse().cookie_qencry = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[6]));
            mUserInfo.getLoginResponse().icon = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[10]));
            mUserInfo.getLoginResponse().phone = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[18]));
            mUserInfo.getLoginResponse().email = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[19]));
            mUserInfo.getLoginResponse().vip = new UserInfo.Vip();
            mUserInfo.getLoginResponse().vip.deadline = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[7]));
            mUserInfo.getLoginResponse().vip.code = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[11]));
            mUserInfo.getLoginResponse().vip.v_type = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[12]));
            mUserInfo.getLoginResponse().vip.type = cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[13]));
            // Both VIP fields come from the one packed column, e.g. "1,30" gives status "1" and
            // surplus "30".
            mUserInfo.getLoginResponse().vip.status = getVipStatus(cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[2])));
            mUserInfo.getLoginResponse().vip.surplus = getVipSurplus(cursor.getString(cursor
                    .getColumnIndex(TABLE_COLUMNS[2])));
        }
        return mUserInfo;
    }

    /**
     * Returns the text before the first comma only when that comma is past index 0: "1,30" gives
     * "1", while ",30" and "1" give "".
     */
    private static String getVipStatus(String vipStatus) {
        String status = "";
        try {
            if (StringUtils.isEmpty(vipStatus)) {
                return status;
            }
            if (vipStatus.indexOf(",") > 0) {
                status = vipStatus.substring(0, vipStatus.indexOf(","));
            }
        } catch (Exception e) {
            return "";
        }
        return status;
    }

    /**
     * Returns the text after the first comma, e.g. "1,30" and ",30" give "30" and "1," gives "".
     * No comma gives "".
     */
    private static String getVipSurplus(String vipStatus) {
        String status = "";
        try {
            if (StringUtils.isEmpty(vipStatus)) {
                return status;
            }
            if (vipStatus.indexOf(",") >= 0
                    && vipStatus.indexOf(",") < vipStatus.length()) {
                status = vipStatus.substring(vipStatus.indexOf(",") + 1);
            }
        } catch (Exception e) {
            return "";
        }
        return status;
    }

    /**
     * Packs VIP status and surplus for the userPwd column as the inverse of the two getters: "1"
     * and "30" give "1,30", an empty status with "30" gives ",30", and both empty or no VIP gives
     * "".
     */
    private static String setStatusAndSurplus(UserInfo user) {
        if(null == user.getLoginResponse() || null == user.getLoginResponse().vip) {
            return "";
        }
        String status = user.getLoginResponse().vip.status;
        String surplus = user.getLoginResponse().vip.surplus;
        if(StringUtils.isEmpty(status) && StringUtils.isEmpty(surplus))
            return "";
        return status + "," + surplus;
    }
}
