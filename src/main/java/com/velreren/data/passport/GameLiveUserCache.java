/*
 * Adapts UserRecordOperator to the passport SDK's UserCache. load keeps the newest stored user
 * only when its status is LOGIN, attaching the current auth cookie; otherwise it returns a new
 * empty UserInfo. save writes on a fresh thread each call, so it returns before the write
 * completes, and two quick saves can finish in either order.
 */
package com.velreren.data.passport;

import android.content.Context;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.data.database.UserRecordOperator;

public class GameLiveUserCache implements UserCache {
    private UserRecordOperator mUserOp;


    public GameLiveUserCache(Context applicationContext) {
        mUserOp = new UserRecordOperator(applicationContext);
    }

    @Override
    public UserInfo load() {
        UserInfo userInfo = mUserOp.getLatestActiveUser();
        if (userInfo.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
            userInfo.setAuth(PassportUtil.getAuthcookie());
        } else {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    @Override
    public void save(final UserInfo user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUserOp.saveOrUpdate(user);
            }
        }).start();
    }
}
