/*
 * Drives a third-party account login. login sends the third-party token through the
 * save-auth-token task, and handleResponse turns the parsed result into one of three outcomes. On
 * the success code it logs in again with the cookie kept in LoginFlow's third-party response. It
 * then copies that response's non-empty fields over the fresh login result before reporting
 * success. ThirdpartyWebView also calls handleResponse, so both entry points share this routing.
 * beforeLogin is called first, then one of onSuccess, onFailed or onNewDevice.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.iqiyi.passportsdk.http.ICallback;
import com.iqiyi.passportsdk.iface.IfaceSaveAuthTokenTask;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.SimpleLoginCallback;
import com.iqiyi.passportsdk.model.UserInfo;

public class ThirdpartyLogin {

    /**
     * The callback must be non-null, because beforeLogin is called before any request is made. The
     * other arguments go unchanged to the task's parameter builder.
     */
    public static void login(int loginType, String ouid, String ouname, String atoken, String expire, String icon,
                             final ThirdpartyLoginCallback thirdpartyLoginCallback) {

        thirdpartyLoginCallback.beforeLogin();

        final IfaceSaveAuthTokenTask task = new IfaceSaveAuthTokenTask();
        // The task supplies both the URL and parameters and acts as the parser, so onSuccess
        // receives the task's parsed string rather than raw JSON. One retry is allowed.
        HttpRequest.create(String.class)
                .url(task.getUrl())
                .method(1)
                .params(task.getNameValue(loginType, ouid, ouname, atoken, expire, icon))
                .parser(task)
                .maxRetry(1)
                .disableAddOtherParams()
                .request(new ICallback<String>() {
                    @Override
                    public void onSuccess(String obj) {
                        handleResponse(obj, thirdpartyLoginCallback);
                    }

                    @Override
                    public void onFailed(Object obj) {
                        thirdpartyLoginCallback.onFailed();
                    }
                });
    }

    public static void handleResponse(String obj, final ThirdpartyLoginCallback thirdpartyLoginCallback) {
        // A null obj falls through safely, since equals is called on the literal. The success code
        // wins even if LoginFlow also flags device verification, because that flag is read only in
        // the else branches.
        if ("A00000".equals(obj)) {   // 1. 登录成功
            qiyiLogin(thirdpartyLoginCallback);
        } else if (LoginFlow.get().isNeedVerifyDevice()) {      // 2. 需要验证新设备
            thirdpartyLoginCallback.onNewDevice();
        } else {   // 失败
            thirdpartyLoginCallback.onFailed();
        }
    }

    /**
     * 使用authcookie登录
     */
    private static void qiyiLogin(final ThirdpartyLoginCallback thirdpartyLoginCallback) {
        // Uses the cookie stored in LoginFlow's third-party response, so the parse that produced
        // the success code must have filled that response first.
        Passport.loginByAuth(LoginFlow.get().getThirdLoginResponse().cookie_qencry, new SimpleLoginCallback() {

            @Override
            public void onNetworkError() {
                // A network error and a login failure both end in onFailed, so the caller cannot
                // tell them apart.
                thirdpartyLoginCallback.onFailed();
            }

            @Override
            public void onSuccess(UserInfo.LoginResponse loginResponse) {
                // 用三方登录返回的非空字段覆盖登录结果
                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().choose_content)) {
                    // For example, if the third-party bind_type is "" and the login returned "3",
                    // loginResponse keeps "3". A non-empty third-party value would replace it.
                    loginResponse.choose_content = LoginFlow.get().getThirdLoginResponse().choose_content;
                }
                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().privilege_content)) {
                    loginResponse.privilege_content = LoginFlow.get().getThirdLoginResponse().privilege_content;
                }
                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().accept_notice)) {
                    loginResponse.accept_notice = LoginFlow.get().getThirdLoginResponse().accept_notice;
                }

                if (!TextUtils.isEmpty(LoginFlow.get().getThirdLoginResponse().bind_type)) {
                    loginResponse.bind_type = LoginFlow.get().getThirdLoginResponse().bind_type;
                }

                // Reported only after the overrides, so anything reading the login result sees the
                // merged fields.
                thirdpartyLoginCallback.onSuccess();
            }

            @Override
            public void onFailed(UserInfo.LoginResponse loginResponse) {
                // The failed response is discarded; the caller only learns that login failed.
                thirdpartyLoginCallback.onFailed();
            }
        });
    }
}
