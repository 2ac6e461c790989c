/*
 * Keeps the app's single YouTube sign-in state: the chosen Google account name, the channel name
 * and the tokens, mirrored in the default shared preferences, plus an OAuth2
 * GoogleAccountCredential built for the profile and YouTube scopes. Construction loads the saved
 * values and checks the saved name against the device's Google accounts, replacing or clearing it
 * as needed. Play services checks show a resolvable error dialog. The results of that dialog, of
 * authorization and of the account picker all return through onActivityResult, which picks an
 * account, records it, or reports completion through the base class messages. Resetting the
 * account also wipes the last saved broadcast data.
 */
package com.sec.lvb.internal.impl.youtube;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.BackOff;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.LVBAccountBase;
import com.sec.lvb.manager.ILVBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *************************************************
 * Encapsulates the details of a youtube account
 *************************************************
 */
final class YouTubeAccount extends LVBAccountBase {

    public static final String YOUTUBE_CURRENT_ACCOUNT_KEY = "YOUTUBE_CURRENT_ACCOUNT";

    /**
     * Single shared instance, created lazily by getInstance and dropped by resetInstance; both
     * guard it with the class lock.
     */
    private static YouTubeAccount mInstance = null;

    private GoogleAccountCredential credential;

    private String mChannelName;

    private String mAccessToken;

    private String mRefreshToken;

    /**
     * Google accounts found by the last deviceHasGoogleAccount call; compareGoogleAccount and
     * getAccountName read this cached array rather than querying the device again.
     */
    private Account[] mAccArray;

    private static String TAG = Util.getLogTag(YouTubeAccount.class);

    private YouTubeAccount(Context context, String appName) {
        super(context, appName);
        mCurrentAccountPreferenceKey = YOUTUBE_CURRENT_ACCOUNT_KEY;

        final String[] SCOPES = {
                "profile",
                "https://www.googleapis.com/auth/youtube"
        };

        // The credential must exist before loadAccounts runs below, because loadAccounts can reach
        // setAccount, which dereferences it.
        credential = GoogleAccountCredential.usingOAuth2(mAppContext,
                Arrays.asList(SCOPES));

        // Retry policy for the credential's token calls: two waits of 1000 ms, then -1 on the
        // third call, which the Google client library treats as stop.
        credential.setBackOff(new BackOff() {

            private int retryCnt = 0;

            @Override
            public long nextBackOffMillis() {
                long backOff = 0;

                // Trace: the calls return 1000 (count goes 0 to 1), then 1000 (1 to 2), then -1,
                // and keep returning -1 until reset sets the count back to 0.
                if (retryCnt == 2) {
                    Log.i(TAG, "LVBCustomBackoff - stop");
                    backOff = -1;
                } else {
                    Log.i(TAG, "LVBCustomBackoff - retry");
                    retryCnt++;
                    backOff = 1000;
                }

                return backOff;
            }

            @Override
            public void reset() {
                retryCnt = 0;
            }
        });

        // Reads the saved name and then validates it against the device, so the name passed to the
        // credential on the next line is the checked one, possibly null.
        this.loadAccounts();
        credential.setSelectedAccountName(mChosenAccountName);
    }

    /**
     * Only the first call's context and app name are used; later arguments are ignored until
     * resetInstance clears the instance.
     */
    public static synchronized YouTubeAccount getInstance(Context context, String appName) {
        if (mInstance == null) {
            mInstance = new YouTubeAccount(context, appName);
        }

        return mInstance;
    }

    static synchronized void resetInstance() {
        mInstance = null;
    }

    private void resetChannelInfo() {
        mChannelName = null;
        mAccessToken = null;
        mRefreshToken = null;
    }

    /**
     * The test is a substring match on each Account's string form, so it is true as soon as the
     * chosen name appears anywhere in one of them; it is false when either the cache or the name
     * is null.
     */
    private boolean compareGoogleAccount() {
        // check if the chosen account name is among the device's Google accounts
        boolean ret = false;

        if ((mAccArray != null) && (mChosenAccountName != null)) {
            for (int i = 0; i < mAccArray.length; i++) {
                if (mAccArray[i].toString().contains(mChosenAccountName)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Also refreshes mAccArray as a side effect, which compareGoogleAccount depends on, so this
     * must run before that method.
     */
    private boolean deviceHasGoogleAccount() {
        boolean ret = false;
        AccountManager accMgr = AccountManager.get(mAppContext);

        if (accMgr != null) {
            mAccArray = accMgr.getAccountsByType("com.google");
            if (mAccArray.length >= 1) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode
                + " resultCode=" + resultCode);

        switch (requestCode) {
            // On success, asks for an account only if the credential has none. Otherwise it
            // re-runs the availability check with no activity, which falls back to the app context
            // and throws if that is not an Activity.
            case ILVBManager.REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "onActivityResult REQUEST_GOOGLE_PLAY_SERVICES");
                    haveGooglePlayServices();
                } else {
                    checkGooglePlayServicesAvailable(null);
                }
                break;
            case ILVBManager.REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "onActivityResult REQUEST_AUTHORIZATION is success");
                    sendCompleteMessage(true);
                } else {
                    Log.d(TAG, "onActivityResult REQUEST_AUTHORIZATION Failed");
                    Bundle args = new Bundle();
                    args.putInt("errortype", ILVBManager.ERROR_AUTHORIZATION);
                    sendCompleteMessage(ILVBManager.STATUS_SELECT_ACCOUNT, false, args);
                }
                break;
            // A picked account is stored and saved, and a cancel reports failure. Any other result
            // code, or an OK without extras, does nothing.
            case ILVBManager.REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    Log.d(TAG, "onActivityResult REQUEST_ACCOUNT_PICKER");
                    String accountName = data.getExtras().getString(
                            AccountManager.KEY_ACCOUNT_NAME);
                    setAccount(accountName, true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    sendCompleteMessage(false);
                }
                break;
            case ILVBManager.REQUEST_GMS_ERROR_DIALOG:
                Log.d(TAG, "onActivityResult REQUEST_GMS_ERROR_DIALOG");
                break;
            default:
                Log.d(TAG, "Unhandled request code " + requestCode);
                break;
        }
    }

    /**
     * Shown only on a live activity; the dialog's result comes back to onActivityResult as
     * REQUEST_GOOGLE_PLAY_SERVICES.
     */
    private void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        if (mAppCurrentActivity != null
                && !mAppCurrentActivity.isDestroyed()
                && !mAppCurrentActivity.isFinishing()) {
            GoogleApiAvailability.getInstance().showErrorDialogFragment(mAppCurrentActivity,
                    connectionStatusCode, ILVBManager.REQUEST_GOOGLE_PLAY_SERVICES);
        } else {
            Log.d(TAG, "Activity is either destroyed or is finishing");
        }
    }

    /**
     * Also updates mAppCurrentActivity, preferring the given activity and then the app context
     * when it is an Activity; with neither it throws ActivityNotFoundException. Returns true only
     * when services are available; a user-resolvable status shows the dialog and returns false.
     */
    boolean checkGooglePlayServicesAvailable(Activity activity) {

        if (activity != null) {
            mAppCurrentActivity = activity;
        } else if (mAppContext != null && (mAppContext instanceof Activity)) {
            mAppCurrentActivity = (Activity) mAppContext;
        } else {
            throw new ActivityNotFoundException();
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        final int connectionStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(mAppCurrentActivity);
        Log.d(TAG, "checkGooglePlayServicesAvailable : " + connectionStatusCode);

        // 0 means Google Play services is available
        if (connectionStatusCode == 0) {
            return true;
        } else if (googleApiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        } else {
            Log.d(TAG, "Google play services unhandled error");
            return false;
        }
    }

    /* Checks whether google play service is disabled and shows the error dialog if so */
    boolean checkGooglePlayServicesDisabled(Activity activity) {

        // Picks the activity the same way as checkGooglePlayServicesAvailable, throwing when
        // neither the argument nor the app context is an Activity.
        if (activity != null) {
            mAppCurrentActivity = activity;
        } else if (mAppContext != null && (mAppContext instanceof Activity)) {
            mAppCurrentActivity = (Activity) mAppContext;
        } else {
            throw new ActivityNotFoundException();
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        final int connectionStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(mAppCurrentActivity);
        Log.d(TAG, "checkGooglePlayServicesDisabled : " + connectionStatusCode);

        // 3 means Google Play services is disabled
        if (3 == connectionStatusCode) {
            // Returns true only after showing the dialog; every other status, including available,
            // returns false.
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return true;
        } else {
            Log.d(TAG, "Google play services is not disabled");
            return false;
        }
    }

    private void haveGooglePlayServices() {
        if (credential.getSelectedAccountName() == null) {
            chooseAccount(null);
        }
    }

    @Override
    public void setAccount(String accountName, boolean saveData) {
        super.setAccount(accountName, saveData);
        // A null name still goes to the base class, but the credential keeps its previous
        // selection.
        if (accountName != null) {
            credential.setSelectedAccountName(accountName);
        }
    }

    @Override
    public List<String> getAccounts() {
        // Builds a fresh list of names on each call without touching mAccArray; the list is empty
        // when there are no Google accounts or no AccountManager.
        Log.v(TAG, "getAccounts");
        Account[] accArray;
        AccountManager accMgr = AccountManager.get(mAppContext);

        List<String> accountList = new ArrayList<String>();

        if (accMgr != null) {
            accArray = accMgr.getAccountsByType("com.google");
            for (Account acc : accArray) {
                accountList.add(acc.name);
            }
        }
        Log.d(TAG, "No of Acc " + accountList.size());

        return accountList;
    }

    @Override
    public void chooseAccount(Activity activity) {
        super.chooseAccount(activity);

        // Dereferences mAppCurrentActivity, so it must already be set, by the base call or an
        // earlier Play services check. The picked account arrives in onActivityResult as
        // REQUEST_ACCOUNT_PICKER.
        mAppCurrentActivity.startActivityForResult(
                credential.newChooseAccountIntent(),
                ILVBManager.REQUEST_ACCOUNT_PICKER);
    }

    @Override
    public void loadAccounts() {
        SharedPreferences accPref = PreferenceManager
                .getDefaultSharedPreferences(mAppContext);
        mChosenAccountName = accPref.getString(YOUTUBE_CURRENT_ACCOUNT_KEY, null);
        mChannelName = accPref.getString("channelname", null);
        mAccessToken = accPref.getString("accesstoken", null);
        mRefreshToken = accPref.getString("refreshtoken", null);

        // The stored name is overwritten by the validated one; this can reset everything just
        // loaded when the name is not on the device.
        mChosenAccountName = getAccountName();

    }

    GoogleAccountCredential getCredential() {
        return credential;
    }

    @Override
    public void saveAccount() {
        Log.d(TAG, " SaveAccount ");
        SharedPreferences accPref = PreferenceManager
                .getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = accPref.edit();
        // Keys match those read in loadAccounts; apply writes in the background without blocking
        // the caller.
        editor.putString(YOUTUBE_CURRENT_ACCOUNT_KEY, mChosenAccountName);
        editor.putString("channelname", mChannelName);
        editor.putString("accesstoken", mAccessToken);
        editor.putString("refreshtoken", mRefreshToken);
        editor.apply();
    }

    @Override
    public void resetAccount() {
        // Runs the base reset first, then clears the channel name and tokens, then clears the last
        // broadcast in its separate preference file.
        super.resetAccount();
        resetChannelInfo();
        if (mAppContext != null) {
            YouTubeEventData.clearLastEventDataFromPreference(mAppContext);
        }

    }

    @Override
    public String getAccountName() {
        // deviceHasGoogleAccount runs first and refreshes the cache; if the device has no Google
        // account, compareGoogleAccount is skipped and the account is reset.
        if (!(deviceHasGoogleAccount() && compareGoogleAccount())) {
            resetAccount();
        }

        // Example: the saved name "a@x" is absent but the device has "b@y". The first check
        // resets, and if that leaves the name null, "b@y" is chosen without saving.
        if (mChosenAccountName == null && deviceHasGoogleAccount()) {
            setAccount(mAccArray[0].name, false);
        }

        return mChosenAccountName;
    }

    void setChannelName(String channelname) {
        mChannelName = channelname;
    }

    public String getChannelName() {
        return mChannelName;
    }

    void setAccessToken(String accesstoken) {
        mAccessToken = accesstoken;
    }

    String getAccessToken() {
        return mAccessToken;
    }

    void setRefreshToken(String refreshtoken) {
        mRefreshToken = refreshtoken;
    }

    String getRefreshToken() {
        return mRefreshToken;
    }

}
