/*
 * A WebView that loads either the new-device verification page or the bind-phone page, and gives
 * each page its own JavaScript bridge object. Page script calls bindResult on the bridge named
 * "newDevice" or "bindPhone". The bridge posts the work to the view's thread, updates the current
 * login on success, and then passes the outcome to the optional BindResultListener. If no listener
 * is set, the login state is still updated, but nobody is told the result.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.iface.IfaceVerifyNewDeviceTask;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * 绑定手机号的H5
 */
public class BindPhoneWebView extends EzWebView {

    /**
     * Receives the final boolean for both bridges. It may stay null, and every call site checks
     * for that.
     */
    private BindResultListener bindResultListener;

    public BindPhoneWebView(Context context) {
        super(context);
        init();
    }

    public BindPhoneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BindPhoneWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so both bridges exist before either page is loaded. The page
     * script must use these exact names to reach them.
     */
    private void init() {
        addJavascriptInterface(new NewDeviceInterface(), "newDevice");
        addJavascriptInterface(new BindPhoneInterface(), "bindPhone");
    }

    public void loadVerifyNewDevice() {
        this.loadUrl(PassportUtil.getNewDeviceH5Url());
    }

    public void loadBindPhone() {
        this.loadUrl(PassportUtil.getBindPhoneH5Url());
    }

    public void setBindResultListener(BindResultListener bindResultListener) {
        this.bindResultListener = bindResultListener;
    }

    class BindPhoneInterface {
        @JavascriptInterface
        public void bindResult(final boolean success, final String msg) {
            // JavascriptInterface methods run on a WebView background thread, so touching the user
            // and the listener is deferred to this view's UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        // 标记手机号已绑定
                        Passport.getCurrentUser().getLoginResponse().bind_type = "3";
                        // The cached response is marked bound before the re-login with the current
                        // auth cookie. The re-login gets no callback, so the listener below fires
                        // without waiting for it.
                        Passport.loginByAuth(PassportUtil.getAuthcookie(), null);
                    }
                    if (bindResultListener != null) {
                        bindResultListener.onBindResult(success);
                    }
                }
            });
        }
    }

    class NewDeviceInterface {
        @JavascriptInterface
        public void bindResult(final boolean success, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        IfaceVerifyNewDeviceTask task = new IfaceVerifyNewDeviceTask();
                        // On success, msg carries the login response JSON, which the new-device
                        // task parses. If parsing returns null, the page's success is reported as
                        // false and no login is installed.
                        UserInfo.LoginResponse response = task.parseObj(msg);
                        if (response == null) {
                            if (bindResultListener != null) {
                                bindResultListener.onBindResult(false);
                            }
                            return;
                        }
                        // The parsed response becomes the current login, with an empty string as
                        // the second argument.
                        LoginManager.getInstance().onLoginSuccess(response, "");
                    }
                    // Reached when the page reported failure, in which case nothing else was done,
                    // or after a successful login install.
                    if (bindResultListener != null) {
                        bindResultListener.onBindResult(success);
                    }
                }
            });
        }
    }

    public interface BindResultListener {
        void onBindResult(boolean success);
    }
}
