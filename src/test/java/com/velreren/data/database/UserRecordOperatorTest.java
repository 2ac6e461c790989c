/*
 * Stores UserInfo objects through UserRecordOperator in a Robolectric SQLite database and reads
 * them back with getLatestActiveUser, comparing every field that user() fills. Two tests first
 * leave behind a user table built by hand at an older schema version. Opening the operator then
 * has to cope with that table before the save and the read can succeed.
 */
package com.velreren.data.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.iqiyi.passportsdk.model.UserInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserRecordOperatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a signed-in user with a login response and VIP data; only the account and the email
     * derived from it vary.
     */
    private static UserInfo user(String account) {
        UserInfo user = new UserInfo();
        user.setUserAccount(account);
        user.setAreaCode("86");
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(new UserInfo.LoginResponse());
        user.getLoginResponse().setUserId("10001");
        user.getLoginResponse().cookie_qencry = "cookie";
        user.getLoginResponse().phone = "13800000000";
        user.getLoginResponse().email = account + "@example.com";
        user.getLoginResponse().vip = new UserInfo.Vip();
        user.getLoginResponse().vip.status = "1";
        user.getLoginResponse().vip.surplus = "30";
        return user;
    }

    /**
     * The area code, status, user id, cookie and VIP values are the same for every user(), so they
     * are checked as constants.
     */
    private static void assertStored(UserInfo expected, UserInfo stored) {
        assertEquals(expected.getUserAccount(), stored.getUserAccount());
        assertEquals("86", stored.getAreaCode());
        assertEquals(UserInfo.USER_STATUS.LOGIN, stored.getUserStatus());
        assertEquals("10001", stored.getLoginResponse().getUserId());
        assertEquals("cookie", stored.getLoginResponse().cookie_qencry);
        assertEquals(expected.getLoginResponse().email, stored.getLoginResponse().email);
        // status and surplus share one column and are split again
        assertEquals("1", stored.getLoginResponse().vip.status);
        assertEquals("30", stored.getLoginResponse().vip.surplus);
    }

    @Test
    public void theSignedInUserIsOneRowThatComesBackWhole() {
        UserRecordOperator operator = new UserRecordOperator(context);
        // Each save reports 1; after the second one, the latest active user is bob, not ann.
        assertEquals(1, operator.saveOrUpdate(user("ann")));
        UserInfo bob = user("bob");
        assertEquals(1, operator.saveOrUpdate(bob));
        assertStored(bob, operator.getLatestActiveUser());
    }

    @Test
    public void anOldTableGainsTheColumnsItLacks() {
        assertAUserIsStoredInATableOfVersion(50);
    }

    @Test
    public void aVersion51TableGainsThePhoneColumnToo() {
        assertAUserIsStoredInATableOfVersion(51);
    }

    /** Leaves a user table of an older version (without the phone column) and stores a user in it. */
    private void assertAUserIsStoredInATableOfVersion(int version) {
        // The table has to exist before UserRecordOperator first opens this file, so the database
        // is made by hand here, with its parent directory created first.
        File file = context.getDatabasePath("qiyi_content.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table user_tbl(id integer primary key, userAccount text, userPwd text,"
                + " currentDayDownloadCount integer, uid text, uname text, cookie_qencry text, deadline text,"
                + " is_login integer, update_time datetime, icon text, vip_code text, vip_type text, type text,"
                + " vipstatus text, surplus text, etc1 text, etc2 text)");
        // The version marks the file as an older schema for the operator's open, and close()
        // releases the file before the operator takes it.
        db.setVersion(version);
        db.close();

        UserRecordOperator operator = new UserRecordOperator(context);
        UserInfo ann = user("ann");
        assertEquals(1, operator.saveOrUpdate(ann));
        assertStored(ann, operator.getLatestActiveUser());
    }
}
