/*
 * Wraps the passport client's password, cookie and sign-out calls so their outcomes reach the
 * SDK's own callbacks with numeric error codes. Each login call hands its callback to a
 * PassportLoginCallback, which maps every passport outcome to onSuccess, onFailed or onNeedVCode
 * and turns passport code strings into numbers through errCode. The device's QC005 value is
 * fetched once and shared by password login and the verification-code image, so a code read from
 * that image can be sent back with the next loginByPwd.
 */
package com.velreren.game.live.sdk.account;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.iface.IfaceLoginVcodeTask;
import com.iqiyi.passportsdk.iface.IfaceLogoutTask;
import com.iqiyi.passportsdk.internal.Encrypt;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Sign-in and sign-out of the iQiyi account, run on the passport client.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();
    /** Names this device to the passport's verification code, for the code shown and the one sent. */
    private String mQC005;

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that concurrent first calls fetch the value once and every caller sees the
     * same one.
     */
    private synchronized String qc005() {
        if (mQC005 == null) {
            mQC005 = Encrypt.getQC005();
        }
        return mQC005;
    }

    public void loginByPwd(String account, String password, String vcode, LoginCallback callback) {
        com.iqiyi.passportsdk.login.LoginManager.getInstance().loginByPassword(account, password, vcode, qc005(),
                new PassportLoginCallback(callback));
    }

    public void loginByCookie(String cookie, LoginCallback callback) {
        // Signs in again with a stored authcookie instead of an account and password.
        Passport.loginByAuth(cookie, new PassportLoginCallback(callback));
    }

    /**
     * Signs out here whatever the passport answers; the callback tells whether it agreed.
     */
    public void logout(final LogoutCallback callback) {
        final IfaceLogoutTask task = new IfaceLogoutTask();
        HttpRequest.create(String.class)
                .url(task.getUrl(PassportUtil.getAuthcookie()))
                .parser(task)
                .request(new ICallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The task parses the answer into the passport's result code string.
                        String code = (String) task.paras(result);
                        // The local account is cleared before the callback runs, on both the
                        // success and the failure path.
                        com.iqiyi.passportsdk.login.LoginManager.getInstance().logout();
                        if ("A00000".equals(code)) {
                            callback.onSuccess(0);
                        } else {
                            callback.onFailed(errCode(code));
                        }
                    }

                    @Override
                    public void onFailed(Object obj) {
                        com.iqiyi.passportsdk.login.LoginManager.getInstance().logout();
                        // No answer from the passport gives -1, as a network error does at
                        // sign-in.
                        callback.onFailed(-1);
                    }
                });
    }

    /** The verification code image for this device. */
    public String getLoginVCodeUrl() {
        return Encrypt.getVcodeUrl(qc005(), false);
    }

    /** "P00107" gives 107; no code, or one without digits, gives -1. */
    static int errCode(String code) {
        // Every non-digit is removed before parsing: "A00000" gives 0, and null becomes the empty
        // string and so -1.
        String digits = code == null ? "" : code.replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }

    private static LoginResponse toResponse(UserInfo.LoginResponse response) {
        LoginResponse result = new LoginResponse();
        result.cookie = response.cookie_qencry;
        result.name = response.uname;
        result.icon = response.icon;
        result.phone = response.phone;
        return result;
    }

    private static class PassportLoginCallback implements com.iqiyi.passportsdk.login.LoginCallback {

        private final LoginCallback mCallback;

        PassportLoginCallback(LoginCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onNetworkError() {
            mCallback.onFailed(-1);
        }

        @Override
        public void onFailed(UserInfo.LoginResponse response) {
            mCallback.onFailed(errCode(response.code));
        }

        @Override
        public void onNeedVcode(UserInfo.LoginResponse response) {
            // The partial response goes along, so the caller can show the code image from
            // getLoginVCodeUrl and call loginByPwd again with the typed code.
            mCallback.onNeedVCode(errCode(response.code), toResponse(response));
        }

        @Override
        public void onNewDevice() {
            // A new device comes with no response object, so the passport's fixed constant for
            // that case is turned into the number.
            mCallback.onFailed(errCode(IfaceLoginVcodeTask.NEWDEVICE_NEED_VERIFY_PHONE));
        }

        @Override
        public void onNewDeviceH5() {
            mCallback.onFailed(errCode(IfaceLoginVcodeTask.NEWDEVICE_NEED_VERIFY_H5));
        }

        @Override
        public void onInsecure(UserInfo.LoginResponse response) {
            mCallback.onFailed(errCode(response.code));
        }

        @Override
        public void onSuccess(UserInfo.LoginResponse response) {
            // Success always reports error code 0.
            mCallback.onSuccess(0, toResponse(response));
        }
    }
}
