/*
 * Runs one process-wide Iqiyi account object that logs in by password or saved cookie through
 * LoginManager and then uses PushManager to fetch game labels, anchor info and a share URL. Public
 * setters such as setLoginResult, setAuthResult, setLoginErrCode and setVCodeBack take in login
 * outcomes and turn them into status bundles for a single ILVBManagerListener. chooseAccount opens
 * the picker activity, and a REQUEST_ACCOUNT_PICKER result in onActivityResult starts the login.
 * The chosen account name, last cookie, share URL and login-method flag are kept in the default
 * SharedPreferences.
 */
package com.sec.lvb.internal.impl.iqiyi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.iqiyi.passportsdk.PassportUtil;
import com.sec.lvb.manager.ILVBManager;
import com.velreren.data.result.live.GameLabel;
import com.velreren.game.live.sdk.account.LoginManager;
import com.velreren.game.live.sdk.push.LiveAnchorInfo;
import com.velreren.game.live.sdk.push.PushManager;
import com.velreren.game.live.sdk.push.ShareInfo;
import com.velreren.game.live.sdk.util.GameLiveCallback;
import com.sec.lvb.internal.impl.LVBAccountBase;
import com.sec.lvb.manager.ILVBManagerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class IqiyiAccount extends LVBAccountBase {
    /**
     * Extra keys read from the picker's result intent: IQIPWD carries the password and VODE the
     * verification code.
     */
    public static final String IQIPWD = "LVB_PWD";
    public static final String VODE = "V_CODE";
    private static final String IQIYI_ACCOUNT_NAME = "IQIYI";
    /**
     * Holds the cookie of the last login result. It is read back when the picker returns neither
     * OK nor canceled.
     */
    private static final String SP_IQIYI_SELECTED_COOKIE = "SP_IQIYI_SELECTED_COOKIE";
    /**
     * Set to "YES" only when a cookie login turns out to need authorization. It is set back to
     * "NO" in the constructor and once the anchor is authentic.
     */
    private static final String SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN = "SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN";
    private static final String SP_IQIYI_COOKIE_NONAUTH_FLAG = "SP_IQIYI_COOKIE_NONAUTH_FLAG";
    private static final String SP_IQIYI_SHARED_URL_FLAG = "SP_IQIYI_SHARED_URL_FLAG";
    /**
     * Single shared instance created by getInstance and dropped by reset.
     */
    private static IqiyiAccount instance = null;
    private static String TAG = "IqiyiAccount";
    /**
     * Static, so each getInstance call replaces the context used by the single instance.
     */
    protected static Context mAppContext = null;
    private ILVBManagerListener mListener = null;
    private String mHistory = null;

    String mAccessToken = null;
    String mRefreshToken = null;
    String mChannelName = null;
    private String mCookie = null;
    private String mPassword = null;
    private String mName = null;
    private String mIcon = null;
    private String mPhone = null;
    private int mLoginErrCode = 0;
    private boolean mAuthorized = false;
    private int mLoginbyCookieCounter = 0;
    /**
     * True after IqiyiLoginByCookie and false after chooseAccount. It decides which path
     * sendAuthMsg takes.
     */
    private boolean mLoginbyCookiee = false;
    private String mAuthUrl = null;
    public LiveAnchorInfo mAnchorInfo;
    private LoginManager mLoginManager = null;

    private String mShareUrl = null;

    public String mLoginName = null;
    public String mLoginPwd = null;

    public IqiyiLoginCallbackManager mCallback = null;

    /**
     * Maps label names to values, filled by getGameLabels. Entries build up across logins, and a
     * repeated name overwrites its earlier value.
     */
    public Map<String, Integer> mGameLabelMap = null;

    private IqiyiAccount(Context context, String clientId) {
        super(context, clientId);
        mAppContext = context;
        mGameLabelMap = new HashMap<String, Integer>();
        mChosenAccountName = getAccountName();
        mLoginManager = LoginManager.getInstance();
        mCallback = IqiyiLoginCallbackManager.getInstance(context);
        mCallback.setClientId(clientId);
        mCurrentAccountPreferenceKey = IQIYI_ACCOUNT_NAME;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
        // Writing null removes the key. commit writes synchronously, unlike apply.
        editor.putString(SP_IQIYI_COOKIE_NONAUTH_FLAG, null);
        editor.commit();
        reSetLoginMethod();
        loadAccounts();

    }

    /**
     * Stores the code and forwards it to the listener, or only logs when no listener is set.
     */
    public void setLoginErrCode(int err) {
        mLoginErrCode = err;
        sendLoginErrCodeMsg(err);
    }

    /**
     * Records the logged-in user, saves the name without notifying the listener and starts two
     * asynchronous requests. The success or auth message comes later from the anchor-info
     * callback, not from here.
     */
    public void setLoginResult(String cookie, String name, String icon, String phone) {
        mCookie = cookie;
        mName = name;
        mIcon = icon;
        mPhone = phone;

        setAccount(mName, false);

        getGameLabels();
        IqiyiGetAuthInfo(mCookie, mCallback);

        saveCookie();
    }

    public void reSetLoginMethod() {
        SharedPreferences.Editor preferences
                = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
        preferences.putString(SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN, "NO");
        preferences.commit();
    }

    private void setLoginMethod() {
        SharedPreferences.Editor preferences
                = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
        preferences.putString(SP_IQIYI_USER_LIKE_ACCOUNT_LOGIN, "YES");
        preferences.commit();
    }

    private void saveCookie() {
        SharedPreferences.Editor preferences
                = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
        preferences.putString(SP_IQIYI_SELECTED_COOKIE, mCookie);
        preferences.commit();
    }

    /**
     * Asynchronous. The map may still be empty when the login completes.
     */
    private void getGameLabels() {
        PushManager.getInstance().getGameLabelList(new GameLiveCallback<List<GameLabel>>() {
            @Override
            public void onSuccess(List<GameLabel> labels) {
                for (GameLabel item : labels) {
                    // Runs on the callback, so mGameLabelMap is written from whatever thread
                    // PushManager delivers on.
                    mGameLabelMap.put(item.getName(), item.getValue());
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "---getGameLabels onerror= " + i + " err message is " + s);
            }
        });
    }

    /**
     * When not authorized it calls sendAuthMsg, which reads mAnchorInfo, so anchor info must
     * already have been fetched.
     */
    public void setAuthResult(String cookie, String name, boolean auth, String authurl) {
        mCookie = cookie;
        mName = name;
        mAuthorized = auth;
        mAuthUrl = authurl;
        if (!mAuthorized) {
            Log.e(TAG, "not Authorized");
            sendAuthMsg();
        } else {
            Log.e(TAG, "Authorized");
        }
    }

    public void setVCodeBack(String vcode) {
        sendVCodeMsg(vcode);
    }

    /**
     * clientId is used only when the instance is first built; later calls just swap the context.
     */
    public static IqiyiAccount getInstance(Context context, String clientId) {
        if (instance == null) {
            instance = new IqiyiAccount(context, clientId);
        }
        instance.setContext(context);
        return instance;
    }

    public void IqiyiLoginByPwd(String account, String pwd, String vcode, IqiyiLoginCallbackManager cm) {
        mLoginManager.loginByPwd(account, pwd, vcode, mCallback.mIqiyiLoginCallback);
    }

    /**
     * Always returns 1. The login result arrives later through the callback manager.
     */
    public int IqiyiLoginByCookie(String cookie, IqiyiLoginCallbackManager cb) {
        mLoginManager.loginByCookie(cookie, mCallback.mIqiyiLoginCallback);
        mLoginbyCookiee = true;
        return 1;
    }

    public void IqiyiLogout() {
        mLoginManager.logout(mCallback.mIqiyiLogoutCallback);
    }

    public void IqiyiLogoutByCookie(String cookie, IqiyiLoginCallbackManager cb) {
    }

    /**
     * Fetches anchor info. On success it stores the info, asks for the room's share URL in
     * parallel, then branches on the anchor status. The share URL can therefore arrive after the
     * listener has already been told the login is complete.
     */
    public void IqiyiGetAuthInfo(String cookie, IqiyiLoginCallbackManager cb) {
        PushManager.getInstance().getAnchorInfo(new GameLiveCallback<LiveAnchorInfo>() {
            @Override
            public void onSuccess(LiveAnchorInfo info) {
                mAnchorInfo = info;

                //get share url
                PushManager.getInstance().getShareInfo(mAnchorInfo.getRoomId(), new GameLiveCallback<ShareInfo>() {
                    @Override
                    public void onSuccess(ShareInfo info) {
                        Log.i(TAG, "share url: " + info.getUrl());
                        mShareUrl = info.getUrl();
                        SharedPreferences.Editor preferences
                                = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
                        preferences.putString(SP_IQIYI_SHARED_URL_FLAG, mShareUrl);
                        preferences.commit();
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "get shardUrl error with code: " + i + s);
                    }
                });

                // Any status other than AUTHENTIC leads to the authorization path.
                if (mAnchorInfo.getAnchorStatus() != LiveAnchorInfo.AnchorStatus.AUTHENTIC) {
                    Log.i(TAG, "not Authorized");
                    //Need auth
                    sendAuthMsg();
                } else {
                    Log.d(TAG, "Authorized");
                    // Clears the cookie-auth flag before reporting success.
                    reSetLoginMethod();
                    sendCompleteMsg();

                }
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "getAnchorInfo error with code: " + i + s);
                // An anchor-info failure is reported to the listener as a login error carrying
                // PushManager's code.
                sendLoginErrCodeMsg(i);
            }
        });
    }

    @Override
    public void setContext(Context c) {
        mAppContext = c;
        // Keeps the callback manager's context in step with this object's context.
        IqiyiLoginCallbackManager.getInstance(mAppContext).setContext(c);
    }

    public static void reset() {
        instance = null;
    }

    public void resetChannelInfo() {
        mChannelName = null;
        mAccessToken = null;
        mRefreshToken = null;
    }

    @Override
    public void setListener(ILVBManagerListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // REQUEST_GOOGLE_PLAY_SERVICES
            case ILVBManager.REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "onActivityResult REQUEST_GOOGLE_PLAY_SERVICES");
                }
                break;
            // REQUEST_GMS_ERROR_DIALOG
            case ILVBManager.REQUEST_GMS_ERROR_DIALOG:
                Log.d(TAG, "onActivityResult REQUEST_GMS_ERROR_DIALOG");
                break;
            // REQUEST_ACCOUNT_PICKER
            case ILVBManager.REQUEST_ACCOUNT_PICKER:
                // An OK result with extras starts a password login with the picked name, password
                // and optional verification code.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    Log.d(TAG, "onActivityResult REQUEST_ACCOUNT_PICKER");
                    mLoginName = data.getExtras().getString("authAccount");
                    mLoginPwd = data.getExtras().getString(IQIPWD);
                    String vcode = data.getExtras().getString(VODE);
                    loadAccount(mLoginName, mLoginPwd, vcode);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    sendCompleteMsg();
                } else if (data != null && data.getExtras() != null) {
                    mCookie = PreferenceManager.getDefaultSharedPreferences(mAppContext)
                            .getString(SP_IQIYI_SELECTED_COOKIE, null);
                    IqiyiLoginByCookie(mCookie, mCallback);
                }
                break;
            // REQUEST_AUTHORIZATION
            case ILVBManager.REQUEST_AUTHORIZATION:
                if (resultCode != Activity.RESULT_OK) {
                    Log.d(TAG, "onActivityResult REQUEST_AUTHORIZATION is not ok");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setAccount(String account, boolean notifyListener) {
        if (account != null) {
            if (!account.equals(mChosenAccountName)) {
                //RETURNED A DIFFERENT ACCOUNT THEN ONE WE SET EARLY
            }
            mChosenAccountName = account;
            saveAccount();
            addToHistory(account);
            if (notifyListener)
                sendCompleteMsg();
        }
    }

    public void setPassword(String password, boolean notifyListener) {
        if (password != null) {
            if (!password.equals(mChosenAccountName)) {
                //RETURNED A DIFFERENT ACCOUNT THEN ONE WE SET EARLY
            }
            mPassword = password;
            // saveAccount writes only the account name, so the password stays in memory only.
            saveAccount();
            if (notifyListener)
                sendCompleteMsg();
        }
    }

    /**
     * Does nothing without a listener. The bundle carries the account name and cookie under
     * "accountName" and "cookie".
     */
    public void sendCompleteMsg() {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("accountName", mChosenAccountName);
            bundle.putString("cookie", mCookie);
            mListener.onReceiveEventStatus(ILVBManager.STATUS_SELECT_ACCOUNT, ILVBManager.SUCCESS, bundle);
        }
    }

    public void sendAuthMsg() {
        if (mListener != null) {
            String userId = PassportUtil.getUserId();
            String authcookie = PassportUtil.getAuthcookie();
            // The status is the enum position plus one, so the first AnchorStatus constant maps to
            // 1. This needs mAnchorInfo to be non-null.
            int status = mAnchorInfo.getAnchorStatus().ordinal() + 1;
            Bundle bundle = new Bundle();
            bundle.putBoolean("LoginByCookie", mLoginbyCookiee);
            bundle.putString("accountName", mChosenAccountName);
            bundle.putString("cookie", mCookie);
            // Example: status 2, auth cookie "abc" and user id "42" give "javascript:
            // initPeopleInfo(2,'abc','42')".
            String authurl = "javascript: initPeopleInfo(" + status + ",'" + authcookie + "','" + userId + "')";
            bundle.putString("authUrl", authurl);
            // After a cookie login, the flag is set, an auth error goes to the listener and the
            // auth activity is opened directly. After a picker login, the listener only gets
            // STATUS_SET_AUTHORITY with the URL.
            if (mLoginbyCookiee) {
                setLoginMethod();
                mListener.onReceiveEventStatus(ILVBManager.STATUS_IQIYI_AUTH_ERR, ILVBManager.ERROR, bundle);
                Intent broadCastIntent
                        = new Intent("com.samsung.android.game.gamelive.AUTH_IQIYI_ACCOUNT");
                // setPackage limits the intent to this app's own package.
                broadCastIntent.setPackage(mAppContext.getPackageName());
                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on a Context
                // that may not be an Activity.
                broadCastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                broadCastIntent.putExtra("AUTH_URL", authurl);
                mAppContext.startActivity(broadCastIntent);
            } else {
                mListener.onReceiveEventStatus(ILVBManager.STATUS_SET_AUTHORITY, ILVBManager.SUCCESS, bundle);
            }
        }
    }

    public void sendLoginErrCodeMsg(int code) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("LoginErrCode", code);
            mListener.onReceiveEventStatus(ILVBManager.STATUS_SET_LOGIN_ERR_CODE, ILVBManager.ERROR, bundle);
        } else {
            Log.e(TAG, "send v code msg listener is null");
        }
    }

    public void sendVCodeMsg(String vcode) {
        if (mListener != null) {
            Bundle bundle = new Bundle();
            bundle.putString("vcode", vcode);
            mListener.onReceiveEventStatus(ILVBManager.STATUS_SET_NEED_V_CODE, ILVBManager.SUCCESS, bundle);
        } else {
            Log.e(TAG, "send v code msg listener is null");
        }
    }

    /**
     * Clears the cookie-login flag so a later auth prompt takes the listener path. It passes the
     * comma-separated history to the picker.
     */
    public void chooseAccount() {
        try {
            mLoginbyCookiee = false;
            Intent intent = new Intent("com.samsung.android.game.gamelive.SELECT_IQIYI_ACCOUNT");
            intent.setPackage(mAppContext.getPackageName());
            intent.putExtra("ACCOUNT_HISTORY", mHistory);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Activity was disabled!!");
        } catch (ClassCastException e) {
            Log.e(TAG, "can not cast to activity " + e.toString());
        }
    }

    /**
     * A missing verification code is sent as an empty string.
     */
    private void loadAccount(String account, String pwd, String vcode) {
        if (vcode == null) {
            IqiyiLoginByPwd(account, pwd, "", mCallback);
        } else {
            IqiyiLoginByPwd(account, pwd, vcode, mCallback);
        }
    }

    @Override
    public void saveAccount() {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
        preferences.putString(IQIYI_ACCOUNT_NAME, mChosenAccountName);
        preferences.commit();
    }

    /**
     * Only logs out through LoginManager. Stored preferences and in-memory fields stay as they
     * are.
     */
    public void resetAccount(boolean autoconnect) {
        IqiyiLogout();
    }

    @Override
    public String getAccountName() {
        return mChosenAccountName;
    }

    public void setChannelName(String channel) {
        mChannelName = channel;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setRefreshToken(String token) {
        mRefreshToken = token;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public String getCookie(){
        return mCookie;
    }
    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getHistory() {
        return mHistory;
    }

    /**
     * Puts the newest name first. For example, adding "a" and then "b" gives "b,a".
     */
    public void addToHistory(String account) {
        Log.i(TAG, "addToHistory");
        if (mHistory == null) {
            mHistory = account;
        } else {
            mHistory = account + "," + mHistory;
        }
    }

    public String getShareUrl() {
        return mShareUrl;
    }
}
