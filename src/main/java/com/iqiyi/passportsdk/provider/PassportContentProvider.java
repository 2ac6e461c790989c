package com.iqiyi.passportsdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.ClientDelegate;
import com.iqiyi.passportsdk.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.velreren.basecore.utils.StringUtils;

/**
 * VIP Content Provider
 */
public class PassportContentProvider extends ContentProvider {
    /**
     * SimpleDateFormat is not thread-safe, so query formats under a lock on this shared instance.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * query and cursor2User address columns by these index numbers, so reordering the array breaks
     * both; etc1 and etc2 are never filled.
     */
    protected static final String[] TABLE_COLUMNS = new String[] {
            "id",// 0
            "userAccount",// 1
            "userPwd",// 2 vipstatus,surplus
            "currentDayDownloadCount",// 3
            "uid",// 4
            "uname",// 5
            "cookie_qencry",// 6
            "deadline",// 7
            "is_login",// 8
            "update_time",// 9
            "icon",// 10
            "vip_code",// 11
            "vip_type",// 12
            "type",// 13
            "vipstatus",// 14
            "surplus",// 15
            "etc1",// 16
            "etc2",// 17
            "phone", //18
            "email",//19
            "activated"//20
    };

    @Override
    public boolean onCreate() {
        // nothing
        return false;
    }

    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        MatrixCursor myCursor = new MatrixCursor(TABLE_COLUMNS);
        // Initializes Passport through ClientDelegate when a query arrives before initialization.
        if (!Passport.isInit()) ClientDelegate.getInstance().initPassport();
        UserInfo userInfo = Passport.getCurrentUser();
        Object[] valueRow = new Object[TABLE_COLUMNS.length];
        // The id is always 1, and the cursor holds only this row.
        valueRow[0] = 1;
        valueRow[1] = userInfo.getUserAccount();
        valueRow[2] = setStatusAndSurplus(userInfo);
        valueRow[3] = userInfo.getCurrentDayDownloadCount();
        // Without a login response, columns 4–7, 10–13 and 18–20 stay null; without vip, columns 7
        // and 11–13 stay null.
        if(userInfo.getLoginResponse() != null){
            valueRow[4] = userInfo.getLoginResponse().getUserId();
            valueRow[5] = userInfo.getLoginResponse().uname;
            valueRow[6] = userInfo.getLoginResponse().cookie_qencry;
            valueRow[10] = userInfo.getLoginResponse().icon;
            valueRow[18] = userInfo.getLoginResponse().phone;
            valueRow[19] = userInfo.getLoginResponse().email;
            valueRow[20] = userInfo.getLoginResponse().activated;
            if(userInfo.getLoginResponse().vip != null){
                valueRow[7] = userInfo.getLoginResponse().vip.deadline;
                valueRow[11] = userInfo.getLoginResponse().vip.code;
                valueRow[12] = userInfo.getLoginResponse().vip.v_type;
                valueRow[13] = userInfo.getLoginResponse().vip.type;
            }
        }
        // Stored as the enum ordinal; cursor2User maps it back with values()[n], so reordering
        // USER_STATUS changes the status read.
        valueRow[8] = userInfo.getUserStatus().ordinal();
        synchronized (dateFormat) {
            // update_time is the time of this query, not of any change to the user.
            valueRow[9] = dateFormat.format(new Date());
        }

        myCursor.addRow(valueRow);
        return myCursor;

    }
    /**
     * Returns an empty UserInfo when the query throws, yields no cursor or has no rows; otherwise
     * only the first row is read, and the cursor is closed either way.
     */
    public static UserInfo getUserInfo() {
        UserInfo mUserInfo = new UserInfo();
        Cursor cursor = null;
        try {
            String packageName = Passport.getApplicationContext().getPackageName();
            Uri uri = Uri
                    .parse("content://" + packageName + ".passport");
            cursor = Passport.getApplicationContext().getContentResolver().query(uri, null, null,
                    null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    mUserInfo = cursor2User(cursor);
					break;
                }
            } finally {
                cursor.close();
            }
        }
        return mUserInfo;
    }

    /**
     * Always creates a LoginResponse and a Vip, even when their columns hold null, so callers get
     * non-null objects with null fields.
     */
    private static UserInfo cursor2User(Cursor mCursor) {
        UserInfo mUserInfo = new UserInfo();
        if (null != mCursor) {
            mUserInfo.setUserAccount(mCursor
                    .getString(mCursor
                            .getColumnIndex(TABLE_COLUMNS[1])));

            mUserInfo.setCurrentDayDownloadCount(mCursor.getInt(mCursor
                            .getColumnIndex(TABLE_COLUMNS[3])));

            // An ordinal outside USER_STATUS.values() throws ArrayIndexOutOfBoundsException.
            mUserInfo.setUserStatus(UserInfo.USER_STATUS.values()[mCursor.getInt(mCursor
                    .getColumnIndex(TABLE_COLUMNS[8]))]);

            mUserInfo.setLoginResponse(new UserInfo.LoginResponse());
            mUserInfo.getLoginResponse().setUserId(mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[4])));

            mUserInfo.getLoginResponse().uname = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[5]));
            mUserInfo.getLoginResponse().cookie_qencry = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[6]));
            mUserInfo.getLoginResponse().icon = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[10]));
            mUserInfo.getLoginResponse().phone = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[18]));
            mUserInfo.getLoginResponse().email = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[19]));
            mUserInfo.getLoginResponse().activated = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[20]));

            mUserInfo.getLoginResponse().vip = new  UserInfo.Vip();
            mUserInfo.getLoginResponse().vip.deadline = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[7]));
            mUserInfo.getLoginResponse().vip.code = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[11]));
            mUserInfo.getLoginResponse().vip.v_type = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[12]));
            mUserInfo.getLoginResponse().vip.type = mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[13]));

           //解析 VIP status && surplus
            mUserInfo.getLoginResponse().vip.status =  getVipStatus(mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[2])));
            mUserInfo.getLoginResponse().vip.surplus =  getVipSurplus(mCursor.getString(mCursor.getColumnIndex(TABLE_COLUMNS[2])));
        }
        return mUserInfo;
    }

    /**
     * Text before the first comma: "1,30" gives "1"; ",30", a value with no comma, and null or
     * empty input give "".
     */
    private static String getVipStatus(String vipInfo){
        String result = "";
        try{
            result =   StringUtils.isEmpty(vipInfo) ? "" :
                    (vipInfo.indexOf(",") > 0 ? vipInfo.substring(0, vipInfo.indexOf(",")) : "");
        }catch(Exception e){

        }
        return result;
    }

    /**
     * Text after the first comma: "1,30" gives "30" and "1," gives ""; no comma, null or empty
     * input give "".
     */
    private static String getVipSurplus(String vipInfo){
        String result = "";
        try{
            result =  StringUtils.isEmpty(vipInfo) ? "" :
                    ( vipInfo.indexOf(",") >= 0 && vipInfo.indexOf(",") < vipInfo.length() ? vipInfo.substring(vipInfo.indexOf(",") + 1) : "");
        }catch(Exception e){

        }
        return result;
    }

    /**
     * Packs vip status and surplus for column 2. It returns "" with no login response, no vip, or
     * both empty; otherwise nulls become "", e.g. status "1" with surplus null gives "1,", which
     * splits back into "1" and "".
     */
    private static String setStatusAndSurplus(UserInfo mUserInfo){
        String result = "";
        if(mUserInfo.getLoginResponse() == null || mUserInfo.getLoginResponse().vip == null){
            return result;
        }
        String status = mUserInfo.getLoginResponse().vip.status;
        String surplus = mUserInfo.getLoginResponse().vip.surplus;

        if(StringUtils.isEmpty(status) && StringUtils.isEmpty(surplus) ){
            result = "";
        }else{
            result = (status == null ? "" : status) + "," + (surplus == null ? "" : surplus);
        }
        return result;
    }

    /**
     * The provider is read-only: getType, insert, delete and update change nothing and return null
     * or 0.
     */
    @Override
    @Nullable
    public String getType(Uri uri) {
        // nothing
        return null;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        // nothing
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // nothing
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // nothing
        return 0;
    }

}
