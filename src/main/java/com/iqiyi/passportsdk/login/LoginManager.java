package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.iface.IfaceLoginVcodeTask;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Password sign-in and the change of the current user that a sign-in or sign-out makes.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    /**
     * Signs in with account and password (vcode when the passport asked for one; QC005 names the
     * device the vcode was shown to). The answer goes to the callback method that fits its code.
     */
    public void loginByPassword(final String account, String password, String vcode, String qc005,
                                final LoginCallback callback) {
        final IfaceLoginVcodeTask task = new IfaceLoginVcodeTask();
        HttpRequest.create(String.class)
                .url(task.getUrl())
                .method(HttpRequest.METHOD_POST)
                .params(task.getNameValue(account, password, vcode, qc005))
                .parser(task)
                .maxRetry(1)
                .disableAddOtherParams()
                .request(new ICallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        UserInfo.LoginResponse response = task.parseObj(result);
                        if (response == null) {
                            callback.onNetworkError();
                        } else if (response.insecure_account == 1) {
                            callback.onInsecure(response);
                        } else if ("A00000".equals(response.code)) {
                            onLoginSuccess(response, account);
                            callback.onSuccess(response);
                        } else if (IfaceLoginVcodeTask.NEED_ENTER_VCODE.equals(response.code)) {
                            callback.onNeedVcode(response);
                        } else if (IfaceLoginVcodeTask.NEWDEVICE_NEED_VERIFY_PHONE.equals(response.code)) {
                            LoginFlow.get().setNewdevice_token(response.newdevice_token, true);
                            callback.onNewDevice();
                        } else if (IfaceLoginVcodeTask.NEWDEVICE_NEED_VERIFY_H5.equals(response.code)) {
                            LoginFlow.get().setNewdevice_token(response.newdevice_token, true);
                            callback.onNewDeviceH5();
                        } else {
                            callback.onFailed(response);
                        }
                    }

                    @Override
                    public void onFailed(Object obj) {
                        callback.onNetworkError();
                    }
                });
    }

    /**
     * The account signed in with this response becomes the current user.
     */
    public void onLoginSuccess(UserInfo.LoginResponse response, String account) {
        UserInfo user = new UserInfo();
        user.setUserAccount(account);
        user.setLoginResponse(response);
        user.setLastIcon(response.icon);
        user.setAreaCode(Passport.getCurrentUser().getAreaCode());
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        LoginFlow.get().setNewdevice_token(null, false);
        Passport.setCurrentUser(user);
    }

    /**
     * The current user is signed out; the account and last icon are kept.
     */
    public void logout() {
        UserInfo current = Passport.getCurrentUser();
        UserInfo user = new UserInfo();
        user.setUserAccount(current.getUserAccount());
        user.setLastIcon(current.getLastIcon());
        user.setAreaCode(current.getAreaCode());
        Passport.setCurrentUser(user);
    }
}
