/*
 * Stand-in for the Samsung VR SDK's sign-in UI library (a sign-in service, not rebuilt): init
 * points the SDK at the given Samsung VR server; login asks for no credentials and signs in as
 * the account the server offers (POST /login).
 */
package com.samsung.msca.samsungvr.ui;

import android.content.Context;

import com.samsung.msca.samsungvr.sdk.User;
import com.samsung.msca.samsungvr.sdk.VR;

public final class UILib {

    public interface Callback {
        void onLibInitSuccess(Object closure);

        void onLibInitFailed(Object closure);

        void onLoggedIn(User user, Object closure);

        void onFailure(Object closure);
    }

    private static Callback sCallback;
    private static Object sClosure;

    private UILib() {
    }

    public static synchronized void init(Context context, String serverUrl, String clientId, String appId,
            String appSecret, Callback callback, Object closure) {
        sCallback = callback;
        sClosure = closure;
        VR.setServer(serverUrl);
        callback.onLibInitSuccess(closure);
    }

    public static void login() {
        final Callback callback = sCallback;
        final Object closure = sClosure;
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = VR.login();
                if (user != null) {
                    callback.onLoggedIn(user, closure);
                } else {
                    callback.onFailure(closure);
                }
            }
        }, "samsungvr-login").start();
    }

    public static void logout() {
    }

    public static synchronized void destroy() {
        sCallback = null;
        sClosure = null;
    }
}
