/*
 * Manages one process-wide login state for the VR service: known accounts are kept as a
 * Gson-serialized map in the default SharedPreferences, keyed by email, with the current account
 * name stored beside it. chooseAccount posts a login event to EventHandler, which initializes
 * UILib if needed and starts UILib.login. initializeSDK blocks on a latch until UILib's init
 * callback fires, after UILib.init has been posted to the UI thread. A login result arrives either
 * through mLoginUICallback.onLoggedIn or through onActivityResult, which posts the returned token
 * and user id back to the handler. There getUser fetches the User and setAccount is called, while
 * every failure path ends in sendCompleteMessage(false). initHandler must be called before
 * chooseAccount or onActivityResult, since both post to mEventHandler.
 */
package com.sec.lvb.internal.impl.samsungvr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.samsung.msca.samsungvr.sdk.User;
import com.samsung.msca.samsungvr.sdk.VR;
import com.samsung.msca.samsungvr.ui.UILib;
import com.sec.lvb.internal.LVBCustomException;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.LVBAccountBase;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.google.gson.Gson;
import com.sec.lvb.manager.ILVBManager;

/**
 * One instance per process through getInstance; later calls ignore their arguments until
 * resetInstance clears it.
 */
public final class SamsungvrAccount extends LVBAccountBase {
    private static String TAG = Util.getLogTag(SamsungvrAccount.class);

    public static final String SAMSUNGVR_ACCOUNT_DETAILS_KEY = "SAMSUNGVR_ACCOUNT_DETAILS";
    public static final String SAMSUNGVR_CURRENT_ACCOUNT_KEY = "SAMSUNGVR_CURRENT_ACCOUNT";
    private static final String SAMSUNG_VR_PROD_SERVER_URL = "https://samsungvr.com/api";
    private final String SAMSUNG_VR_STAGE_SERVER_URL = "https://stage.vrservice.example/api";

    /**
     * Email to stored account; null until loadAccounts finds saved JSON or saveAccount creates it.
     */
    private Map<String, SamsungvrUserAccount> mUserAccountsMap;

    private SamsungvrUserAccount mCurrentUserAccount;

    /**
     * Cached service user: getUser refills it, the login-result path clears it first, and
     * saveAccount copies it into the stored map.
     */
    private User mUser;

    /**
     * The two init callbacks record the outcome under mVariablesLock and both count down
     * mCountdownLatch, so initializeSDK wakes on success or failure alike.
     */
    private final UILib.Callback mLoginUICallback = new UILib.Callback() {
        public void onLibInitSuccess(Object aO) {
            Log.d(TAG, "samung vr sdk init success");
            synchronized (mVariablesLock) {
                mIsSDKInitialized = true;
            }
            mCountdownLatch.countDown();
        }

        public void onLibInitFailed(Object aO) {
            Log.d(TAG, "samung vr sdk init failed ");
            synchronized (mVariablesLock) {
                mIsSDKInitialized = false;
            }
            mCountdownLatch.countDown();
        }

        // A null user is treated as a failed login; otherwise the account is switched to the
        // user's email.
        public void onLoggedIn(User aUser, Object aO) {
            Log.d(TAG, "LoginUICallback on Success ");
            mUser = aUser;
            if (mUser != null){
            setAccount(mUser.getEmail(), true);
            } else {
                Log.d(TAG, "Failed to get user details");
                sendCompleteMessage(false);
            }

        }

        public void onFailure(Object aO) {
            Log.d(TAG, "LoginUICallback onFailure ");
            sendCompleteMessage(false);
        }
    };

    private EventHandler mEventHandler;

    /**
     * Runs the login steps on the looper given to initHandler, so the latch wait in initializeSDK
     * and the user fetch block that looper's thread rather than the caller.
     */
    class EventHandler extends Handler {

        EventHandler (Looper loop){
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Received message " + msg.what);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case EVENT_SAMSUNGVR_PROCESS_LOGIN:
                    try {
                        // A failed init still proceeds to login. Exceptions here, including the
                        // InterruptedException that initializeSDK rethrows unchecked, end the flow
                        // with a failed completion.
                        if (!mIsSDKInitialized) {
                            initializeSDK();
                        }
                        UILib.logout();
                        UILib.login();
                    } catch (Exception e) {
                        Log.e(TAG, "Initialization Failed " + e);
                        sendCompleteMessage(false);
                    }
                    break;
                case EVENT_SAMSUNGVR_LOGIN_RESULT:
                    // Holds only the id and token from the intent, which is just what getUser
                    // needs for its lookup.
                    mCurrentUserAccount = new SamsungvrUserAccount();
                    mCurrentUserAccount.setUserId(bundle.getString(EVENT_DATA_SAMSUNGVR_LOGIN_USERID));
                    mCurrentUserAccount.setSessionToken(bundle.getString(EVENT_DATA_SAMSUNGVR_LOGIN_TOKEN));
                    try {
                        // Forces a reload with the token just received. mUser is cleared first, so
                        // on either exception it stays null, and the null check below decides the
                        // outcome.
                        mUser = null;
                        getUser(true);
                    } catch (InterruptedException e) {
                        Log.e(TAG, " InterruptedException while getting user details " + e);
                        Thread.currentThread().interrupt();
                    }catch (LVBCustomException e) {
                        Log.e(TAG, " LVBCustomException while getting user details " + e);
                    }
                    if (mUser != null){
                        setAccount(mUser.getEmail(), true);
                    } else {
                        Log.d(TAG, "Failed to get user details");
                        sendCompleteMessage(false);
                    }
                    break;

                default:
                    Log.d(TAG, "Event not supported " + msg.what);
            }
        }
    };

    /**
     * Written under mVariablesLock by the init callbacks; false until an init succeeds.
     */
    private boolean mIsSDKInitialized;
    
    private final Object mVariablesLock = new Object();
    /**
     * Replaced with a new count-1 latch on every initializeSDK call, so each init waits only for
     * its own callback.
     */
    private CountDownLatch mCountdownLatch;
    /**
     * Chooses the production or staging URL at the next init; it defaults to false, which means
     * staging.
     */
    private boolean isProdServer;

    /**
     * Bundle keys for passing the login token and user id from onActivityResult to the handler.
     */
    private static final String EVENT_DATA_SAMSUNGVR_LOGIN_TOKEN = "MSG_TOKEN";
    private static final String EVENT_DATA_SAMSUNGVR_LOGIN_USERID = "MSG_USERID";

    /**
     * Intent extra names read from the login activity's result.
     */
    private static final String INTENT_DATA_TOKEN = "com.samsung.android.video360.AUTH_TOKEN";
    private static final String INTENT_DATA_USERID = "com.samsung.android.video360.AUTH_ID";

    private static final int EVENT_SAMSUNGVR_PROCESS_LOGIN  = 100;
    private static final int EVENT_SAMSUNGVR_LOGIN_RESULT  = 101;
    
    private String mAppId;
    private String mAppSecret;

    private static SamsungvrAccount mInstance;

    private SamsungvrAccount(Context context, String clientId, String aid, String secret) {
        super(context, clientId);
        mAppId = aid;
        mAppSecret = secret;
        mCurrentAccountPreferenceKey = SAMSUNGVR_CURRENT_ACCOUNT_KEY;
        init();
    }

    /**
     * Synchronized so concurrent first calls build one instance; only the first call's arguments
     * are used.
     */
    public static synchronized SamsungvrAccount getInstance(Context context, String clientId,String aid,String secret) {
        if (mInstance == null) {
            mInstance = new SamsungvrAccount(context, clientId, aid, secret);
        }

        return mInstance;
    }

    private void init() {
        loadAccounts();
    }

    void initHandler(Looper loop){
        mEventHandler = new EventHandler(loop);
    }

    /**
     * Tears down UILib and drops the singleton; the next getInstance builds a new object that
     * reloads accounts from preferences and starts with mIsSDKInitialized false.
     */
    static synchronized void resetInstance() {
        UILib.destroy();
        mInstance = null;
    }

    synchronized void setAppId(String id) {
        mAppId = id;
    }

    synchronized void setAppSecret(String secret) {
        mAppSecret = secret;
    }

    @Override
    public String getAccountName() {
        // Resets when there are no saved accounts or the chosen name is not a key of the map.
        if (!deviceHasSamsungvrAccount() || !compareSamsungvrAccount()) {
            resetAccount();
        }
        // If no name is chosen yet but accounts exist, the first key in the map's iteration order
        // becomes current, and setAccount is called with false.
        if (mChosenAccountName == null && deviceHasSamsungvrAccount()) {
            Iterator<String> iterator = mUserAccountsMap.keySet().iterator();
            mCurrentUserAccount = mUserAccountsMap.get(iterator.next());
            setAccount(mCurrentUserAccount.getEmail(), false);
        }
        return mChosenAccountName;
    }

    @Override
    public List<String> getAccounts() {
        // Returns a new list of the stored emails, empty when no map was loaded or saved.
        List<String> accList = new ArrayList<String>();
        if (mUserAccountsMap != null) {
            accList.addAll(mUserAccountsMap.keySet());
        }
        return accList;
    }

    private boolean deviceHasSamsungvrAccount() {
        Log.d(TAG, "deviceHasSamsungvrAccount");
        return mUserAccountsMap != null && !mUserAccountsMap.isEmpty();
    }

    private boolean compareSamsungvrAccount() {
        Log.d(TAG, "compareSamsungvrAccount " );
        // False when either the map or the chosen name is null.
        return (mUserAccountsMap != null && mChosenAccountName != null) ? mUserAccountsMap
                .containsKey(mChosenAccountName) : false;
    }

    @Override
    public void loadAccounts() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        String currentAccountName = preferences.getString(SAMSUNGVR_CURRENT_ACCOUNT_KEY, null);
        String lastCachedAccounts = preferences.getString(SAMSUNGVR_ACCOUNT_DETAILS_KEY, null);
        if (lastCachedAccounts != null) {
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
            // the map values as SamsungvrUserAccount objects.
            Type type = new TypeToken<Map<String, SamsungvrUserAccount>>() {
            }.getType();
            mUserAccountsMap = (new Gson()).fromJson(lastCachedAccounts, type);
            if (mUserAccountsMap != null) {
                if (currentAccountName != null) {
                    mCurrentUserAccount = mUserAccountsMap.get(currentAccountName);
                } else {
                    Iterator<String> iterator = mUserAccountsMap.keySet().iterator();
                    mCurrentUserAccount = mUserAccountsMap.get(iterator.next());
                }
                mChosenAccountName = mCurrentUserAccount.getEmail();
            }
            Log.d(TAG, "Loaded account ");
        } else {
            Log.d(TAG, "No Saved accounts found");
        }

    }

    @Override
    public void saveAccount() {
        Log.d(TAG, " SaveAccount ");
        if (mUser != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
            final SharedPreferences.Editor editor = preferences.edit();

            if (mUserAccountsMap == null) {
                mUserAccountsMap = new HashMap<String, SamsungvrUserAccount>();
            }
            mCurrentUserAccount = new SamsungvrUserAccount();
            mCurrentUserAccount.setUserId(mUser.getUserId());
            mCurrentUserAccount.setName(mUser.getName());
            mCurrentUserAccount.setEmail(mUser.getEmail());
            mCurrentUserAccount.setProfilePicUrl(mUser.getProfilePicLightUrl());
            mCurrentUserAccount.setSessionToken(mUser.getSessionToken());
            mUserAccountsMap.put(mCurrentUserAccount.getEmail(), mCurrentUserAccount);
            String accounts = (new Gson()).toJson(mUserAccountsMap);
            editor.putString(SAMSUNGVR_CURRENT_ACCOUNT_KEY, mChosenAccountName);
            editor.putString(SAMSUNGVR_ACCOUNT_DETAILS_KEY, accounts);
            editor.apply();
        }
    }

    @Override
    public void chooseAccount(Activity act) {
        super.chooseAccount(act);
        mEventHandler.sendEmptyMessage(EVENT_SAMSUNGVR_PROCESS_LOGIN);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Log.d(TAG, " onActivityResult " + requestCode + " " + resultCode);
        switch (requestCode) {
            case ILVBManager.REQUEST_SAMSUNGVR_ACCOUNT_LOGIN:{
                // OK with extras forwards token and id to the handler, and a cancel reports
                // failure. Any other case, such as OK without extras, does nothing.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    Log.d(TAG, "onActivityResult REQUEST_SAMSUNGVR_ACCOUNT_LOGIN");
                    final String authToken = data.getStringExtra(INTENT_DATA_TOKEN);
                    final String userId = data.getStringExtra(INTENT_DATA_USERID);
                    Bundle b = new Bundle();
                    b.putString(EVENT_DATA_SAMSUNGVR_LOGIN_TOKEN, authToken);
                    b.putString(EVENT_DATA_SAMSUNGVR_LOGIN_USERID, userId);
                    Message msg = mEventHandler.obtainMessage(EVENT_SAMSUNGVR_LOGIN_RESULT);
                    msg.setData(b);
                    mEventHandler.sendMessage(msg);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    sendCompleteMessage(false);
                }
                break;
            }

            default:
                Log.d(TAG,"Unhandled requestCode " +requestCode);
        }
    }

    /**
     * Refetches when asked, when the cached user has zero upload credits, or when an account is
     * chosen but no user is cached. For example, credits 0 with reload false becomes reload true.
     * A fetch needs mCurrentUserAccount set, and the result may still be null.
     */
    User getUser(boolean reload) throws InterruptedException,LVBCustomException {
        Log.d(TAG, "Get User force " + reload);
        if (mUser != null && mUser.getUploadCredits() == 0) {
            Log.d(TAG, "No credits !!!");
            reload = true;
        }
        if (reload || (mChosenAccountName != null && mUser == null)) {
            if (!mIsSDKInitialized) {
                initializeSDK();
            }
            // Tries a lookup by session token first, then falls back to VR.getUserById on the SDK
            // side.
            mUser = SamsungvrApi.getUserBySessionToken(mCurrentUserAccount.getUserId(), mCurrentUserAccount.getSessionToken());
            if (mUser == null){
                Log.d(TAG,"Getting from SDK cache");
                mUser = VR.getUserById(mCurrentUserAccount.getUserId());
            }
            if (mUser != null){
                Log.d(TAG, "Got User " +mUser.getName());
            }
        }
        return mUser;
    }

    private void initializeSDK() {
        Log.d(TAG,"initializeSDK");
        synchronized (mVariablesLock) {
            // The latch is created before UILib.init is posted, so the init callback always counts
            // down this latch.
            mCountdownLatch = new CountDownLatch(1);
        }
        final Activity currentActivity;
        if (mAppCurrentActivity != null) {
            currentActivity = mAppCurrentActivity;
        } else {
            // With no current activity, mAppContext must be an Activity, or the cast throws
            // ClassCastException.
            currentActivity = (Activity) mAppContext;
        }
        // Reached only when both sources are null; it fails the login and returns without waiting,
        // so mIsSDKInitialized stays as it was.
        if (currentActivity == null) {
            Log.e(TAG, "Invalid activity ");
            sendCompleteMessage(false);
            return;
        }
        // UILib.init runs on the UI thread while this thread blocks on the latch below until one
        // of the init callbacks counts it down.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isProdServer) {
                    Log.d(TAG, "Live on PROD SERVER");
                    UILib.init(mAppContext, Util.url(SAMSUNG_VR_PROD_SERVER_URL), mClientId, mAppId,
                            mAppSecret, mLoginUICallback, null);
                } else {
                    Log.d(TAG, "Live on STAGE SERVER");
                    UILib.init(mAppContext, Util.url(SAMSUNG_VR_STAGE_SERVER_URL), mClientId, mAppId,
                            mAppSecret, mLoginUICallback, null);
                }
            }
        });
        try {
            mCountdownLatch.await();
        } catch (InterruptedException e) {
            // The InterruptedException is rethrown unchecked; the handler's catch of Exception
            // then turns it into a failed completion.
            throw sneakyThrow(e);
        }
    }

    /**
     * Takes effect only at the next initializeSDK call; an SDK that is already initialized keeps
     * its server.
     */
    public void setIsProdServer(boolean isProduction){
        isProdServer = isProduction;
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same unchecked rethrow as in the request class: the erased cast throws the original
        // exception unchanged.
        throw (T) thrown;
    }

}
