/*
 * Lazily creates one shared manager that holds a login, a logout and an auth callback for the live
 * SDK's account API. Login and auth results are forwarded to the IqiyiAccount looked up from the
 * stored application context and client id. Logout outcomes and auth failures are only logged.
 * Each callback reads mAppContext and mClientId at the moment it fires, so setContext and
 * setClientId must be called before the SDK reports back.
 */
package com.sec.lvb.internal.impl.iqiyi;

import android.content.Context;
import android.util.Log;

import com.velreren.game.live.sdk.account.AuthCallback;
import com.velreren.game.live.sdk.account.AuthResponse;
import com.velreren.game.live.sdk.account.LoginCallback;
import com.velreren.game.live.sdk.account.LoginManager;
import com.velreren.game.live.sdk.account.LoginResponse;
import com.velreren.game.live.sdk.account.LogoutCallback;

class IqiyiLoginCallbackManager {
    private static String TAG = "IqiyiLogoutCallback";
    private static IqiyiLoginCallbackManager instance = null;

    public IqiyiLoginCallback mIqiyiLoginCallback;
    public IqiyiLogoutCallback mIqiyiLogoutCallback;
    public IqiyiAuthCallback mIqiyiAuthCallback;
    /**
     * Static, so setContext on any instance replaces the context that every callback uses.
     */
    protected static Context mAppContext = null;
    protected String mClientId = null;

    private IqiyiLoginCallbackManager(Context context)
    {
        mAppContext = context;
        mIqiyiLoginCallback = new IqiyiLoginCallback();
        mIqiyiLogoutCallback = new IqiyiLogoutCallback();
        mIqiyiAuthCallback = new IqiyiAuthCallback();
    }

    public void setContext(Context context)
    {
        mAppContext = context;
    }

    public void setClientId(String clientId)
    {
        mClientId = clientId;
    }

    public class IqiyiLoginCallback implements LoginCallback {
        public void onSuccess(int errCode, LoginResponse loginResponse) {
            Log.i(TAG, "Login Success");

            // Passes the response's cookie, name, icon and phone to the account in that order. The
            // error code is not used here.
            IqiyiAccount.getInstance(mAppContext,mClientId).setLoginResult(
                    loginResponse.cookie,
                    loginResponse.name,
                    loginResponse.icon,
                    loginResponse.phone
            );
        }

        public void onFailed(int errCode) {
            Log.e(TAG, "Login failed with err code " + errCode);
            IqiyiAccount.getInstance(mAppContext,mClientId).setLoginErrCode(errCode);
        }

        /**
         * The response is ignored. The verification-code URL is read from LoginManager and handed
         * to the account so it can ask the user for the code.
         */
        public void onNeedVCode(int errCode, LoginResponse loginResponse) {
            String vCodeUrl = LoginManager.getInstance().getLoginVCodeUrl();
            IqiyiAccount.getInstance(mAppContext,mClientId).setVCodeBack(vCodeUrl);
        }
    }

    public class IqiyiLogoutCallback implements LogoutCallback {
        public void onSuccess(int errCode) {
            Log.d(TAG, "Iqiyi Logout success");
        }

        public void onFailed(int errCode) {
            Log.e(TAG, "Iqiyi Logout failed wiht errCode: " + errCode);
        }
    }

    public class IqiyiAuthCallback implements AuthCallback {
        @Override
        public void onSuccess(int i, AuthResponse authResponse) {
            IqiyiAccount.getInstance(mAppContext,mClientId).setAuthResult(authResponse.cookie,
                    authResponse.name,
                    authResponse.authorized,
                    authResponse.authUrl);
        }

        public void onFailed(int i) {
            Log.e(TAG, "Auth failed with err code: " + i);
        }
    }

    /**
     * Not synchronized. The context is used only when the instance is first built, and later calls
     * ignore their argument.
     */
    public static IqiyiLoginCallbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new IqiyiLoginCallbackManager(context);
        }
        return instance;
    }
}
