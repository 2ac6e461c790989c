/*
 * Responds to passport login events by logging the current account when Passport reports a login,
 * or an error line when it does not; logout events are ignored.
 */
package com.velreren.data.passport;

import android.util.Log;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.model.UserInfo;

public class PassportCallbackImpl implements PassportCallback {
    @Override
    public void onLogin() {
        boolean isLogin = Passport.isLogin();
        if (isLogin) {
            UserInfo userInfo = Passport.getCurrentUser();
            Log.d("passport", "login account: " + userInfo.getUserAccount());
        }else {
            Log.e("passport", "not login");
        }
    }

    @Override
    public void onLogout() {

    }


    private void Logout_Thirdparty() {
        PassportUtil.setLoginType(-1);
    }

}
