/*
 * Signs a user in to Facebook through the SDK's web login, keeps the token through
 * FacebookAccessTokenUtil and the user's name, and stores the user's pages, groups and friends in
 * the default preferences as JSON arrays. chooseAccount starts a sign-in guarded by a
 * CountDownLatch; the login callback saves the token, the profile tracker supplies the name, and
 * finishSignIn ends the sign-in only once both are present, while getAccessToken blocks on that
 * latch. The list reads run on the Handler from initHandler and report to the listener. The chosen
 * name, matched as "id-name" against the stored lists, tells whether the target is a page, a group
 * or the user's own timeline.
 */
package com.sec.lvb.internal.impl.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.LVBAccountBase;
import com.sec.lvb.manager.ILVBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Facebook account a live video goes to: the signed-in user's own timeline, or one of the
 * pages the user manages or groups the user belongs to. Pages and groups are named "id-name";
 * the user's token is kept by FacebookAccessTokenUtil, the account names and the lists of pages,
 * groups and friends in the default preferences.
 */
public final class FacebookAccount extends LVBAccountBase {
    private static final String TAG = Util.getLogTag(FacebookAccount.class);
    private static final String KEY_ACCOUNT_NAME = "KEY_FB_ACCOUNT_NAME";
    private static final String KEY_USER_NAME = "KEY_FB_USER_NAME";
    private static final String KEY_PAGES = "KEY_FB_PAGES";
    private static final String KEY_GROUPS = "KEY_FB_GROUPS";
    private static final String KEY_FRIENDS = "KEY_FB_FRIENDS";
    private static final List<String> PERMISSIONS = Arrays.asList(
            "publish_video", "publish_actions", "manage_pages", "publish_pages", "publish_to_groups");
    /**
     * How long getAccessToken blocks on a running sign-in before it reads the stored token anyway,
     * which may then be null.
     */
    private static final long SIGN_IN_WAIT_SECONDS = 120;

    /**
     * Created by the first getInstance call; later calls ignore their context and app id until
     * resetInstance clears it.
     */
    private static FacebookAccount sInstance;

    private Handler mHandler;
    private CallbackManager mCallbackManager;
    private ProfileTracker mProfileTracker;
    /** Counted down when the sign-in in progress ends; null when none is running. */
    private CountDownLatch mSignIn;
    private int mSignInTask = ILVBManager.STATUS_SELECT_ACCOUNT;
    /**
     * Set by the login callback and cleared at each sign-in start; together with mUserName it
     * decides whether finishSignIn may complete.
     */
    private boolean mSignInTokenSaved;
    private String mUserName;

    private FacebookAccount(Context context, String appId) {
        super(context, appId);
        mCurrentAccountPreferenceKey = KEY_ACCOUNT_NAME;
        loadAccounts();
    }

    public static synchronized FacebookAccount getInstance(Context context, String appId) {
        if (sInstance == null) {
            sInstance = new FacebookAccount(context, appId);
        }
        return sInstance;
    }

    public static synchronized void resetInstance() {
        sInstance = null;
    }

    /**
     * The LVB error type of a Graph API error code.
     */
    public static int getFacebookErrorType(int errorCode) {
        // Example: 250 falls within 200 to 299 and gives insufficient permissions; a code matching
        // none of the cases, such as 1, gives unknown.
        if (errorCode == 102 || errorCode == 190 || errorCode == 2500) {
            return ILVBManager.ERROR_AUTHORIZATION;
        } else if (errorCode == 10 || (errorCode >= 200 && errorCode <= 299)) {
            return ILVBManager.ERROR_INSUFFIECIENT_PERMISSIONS;
        } else if (errorCode == 100) {
            return ILVBManager.ERROR_INVALID_VALUE;
        } else if (errorCode == 368) {
            return ILVBManager.ERROR_ACCOUNT_BLOCKED;
        }
        return ILVBManager.ERROR_UNKNOWN;
    }

    public void initHandler(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void loadAccounts() {
        super.loadAccounts();
        // The user's own name is kept apart from the chosen account name, which may instead be a
        // page or group entry.
        mUserName = prefs().getString(KEY_USER_NAME, null);
    }

    /**
     * The signed-in user's token; waits for a sign-in in progress to end first.
     */
    public AccessToken getAccessToken() throws InterruptedException {
        // Copied into a local so that a sign-in ending on another thread, which sets the field to
        // null, cannot change it between the check and the wait.
        CountDownLatch signIn = mSignIn;
        if (signIn != null) {
            // Returns either on countdown or when the wait runs out; both cases go on to read the
            // stored token.
            signIn.await(SIGN_IN_WAIT_SECONDS, TimeUnit.SECONDS);
        }
        return FacebookAccessTokenUtil.getAccessTokenFromPreference(mAppContext);
    }

    /**
     * Signs in and reports the account under the given task. Without the picker, an account
     * already signed in is reported at once.
     */
    public void chooseAccount(int task, boolean showPicker, Activity activity) {
        super.chooseAccount(activity);
        // Without the picker, reports success at once only if both a chosen name and a stored
        // token exist; otherwise a full sign-in follows.
        if (!showPicker && mChosenAccountName != null
                && FacebookAccessTokenUtil.getAccessTokenFromPreference(mAppContext) != null) {
            sendCompleteMessage(task, true);
            return;
        }
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mAppContext);
        }
        // The task, the token flag and a fresh latch are set before login starts because the
        // callbacks read them; the new latch also makes getAccessToken callers wait.
        mSignInTask = task;
        mSignInTokenSaved = false;
        mSignIn = new CountDownLatch(1);
        stopTrackers();
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // A null profile is ignored; a real one stores the name and tries to finish, which
                // succeeds only if the token has already been saved.
                if (currentProfile != null) {
                    mUserName = currentProfile.getName();
                    prefs().edit().putString(KEY_USER_NAME, mUserName).apply();
                    finishSignIn();
                }
            }
        };
        mProfileTracker.startTracking();
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FacebookAccessTokenUtil.saveAccessToken(mAppContext, loginResult.getAccessToken());
                Profile profile = Profile.getCurrentProfile();
                // If the SDK's current profile is missing or belongs to another user than the new
                // token, the old name is cleared so that finishSignIn waits for the tracker to
                // report the right profile.
                if (profile == null || !profile.getId().equals(loginResult.getAccessToken().getUserId())) {
                    mUserName = null;
                }
                mSignInTokenSaved = true;
                finishSignIn();
            }

            @Override
            public void onCancel() {
                // Cancel and error both end the sign-in as failed, which releases waiting callers
                // and reports ERROR under the sign-in task.
                endSignIn(false);
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Sign-in failed " + error.getMessage());
                endSignIn(false);
            }
        });
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        LoginManager.getInstance().logInWithPublishPermissions(activity, PERMISSIONS);
    }

    /** Ends the sign-in once both the token and the user's name have arrived. */
    private void finishSignIn() {
        // The latch check makes this complete only once. Example: the token arrives with no name
        // yet, so nothing happens; the tracker then sets the name, and that call saves the account
        // and ends the sign-in.
        if (mSignIn != null && mSignInTokenSaved && mUserName != null) {
            mChosenAccountName = mUserName;
            saveAccount();
            endSignIn(true);
        }
    }

    private void endSignIn(boolean success) {
        // Taking and clearing the latch first means only the first caller reports; any later call
        // finds null and sends nothing.
        CountDownLatch signIn = mSignIn;
        mSignIn = null;
        if (signIn != null) {
            signIn.countDown();
            sendCompleteMessage(mSignInTask, success);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The signed-in user's own account. */
    @Override
    public List<String> getAccounts() {
        // Returns the user's own name rather than the chosen account, which may be a page or
        // group.
        List<String> accounts = new ArrayList<String>();
        if (mUserName != null) {
            accounts.add(mUserName);
        }
        return accounts;
    }

    /** The user's own account, then the pages and the groups it can stream to. */
    public List<String> getAllLinkedAccounts() {
        // Order is own name, then pages, then groups, with pages and groups written as "id-name"
        // to match what find compares against.
        List<String> accounts = getAccounts();
        accounts.addAll(names(KEY_PAGES, true));
        accounts.addAll(names(KEY_GROUPS, true));
        return accounts;
    }

    @Override
    public void resetAccount() {
        super.resetAccount();
        mUserName = null;
        // Besides the chosen name, clears the user name, all three stored lists and the stored
        // token, then logs out of the SDK.
        prefs().edit().remove(KEY_USER_NAME).remove(KEY_PAGES).remove(KEY_GROUPS).remove(KEY_FRIENDS).apply();
        FacebookAccessTokenUtil.saveAccessToken(mAppContext, null);
        LoginManager.getInstance().logOut();
    }

    public void stopTrackers() {
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
            mProfileTracker = null;
        }
    }

    /**
     * Each of these reparses the stored JSON list and searches it by "id-name"; a null or
     * unmatched chosen name gives false or null.
     */
    public boolean isCurrentAccountPage() {
        return find(KEY_PAGES, mChosenAccountName) != null;
    }

    public boolean isCurrentAccountGroup() {
        return find(KEY_GROUPS, mChosenAccountName) != null;
    }

    public String getCurrentPageId() {
        JSONObject page = find(KEY_PAGES, mChosenAccountName);
        return page != null ? page.optString("id") : null;
    }

    public String getCurrentPageAccessToken() {
        JSONObject page = find(KEY_PAGES, mChosenAccountName);
        return page != null ? page.optString("access_token", null) : null;
    }

    public String getCurrentGroupId() {
        JSONObject group = find(KEY_GROUPS, mChosenAccountName);
        return group != null ? group.optString("id") : null;
    }

    /** The id of the friend with the given name, or null. */
    public String getFriendsListId(String friendName) {
        JSONArray friends = list(KEY_FRIENDS);
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.optJSONObject(i);
            // Names must match exactly and the first friend with that name wins; friend entries
            // are matched by name alone, with no id prefix.
            if (friend != null && friend.optString("name").equals(friendName)) {
                return friend.optString("id");
            }
        }
        return null;
    }

    public void getMyPageListAsync(AccessToken token) {
        // Pages also ask for each page's access token, which getCurrentPageAccessToken reads back
        // later.
        getListAsync(token, "/me/accounts", "id,name,access_token", KEY_PAGES, ILVBManager.STATUS_GET_FACEBOOK_PAGES, "fbPageList", true);
    }

    public void getMyGroupListAsync(AccessToken token) {
        getListAsync(token, "/me/groups", "id,name", KEY_GROUPS, ILVBManager.STATUS_GET_FACEBOOK_GROUPS, "fbGroupList", true);
    }

    public void getMyFriendsListAsync(AccessToken token) {
        getListAsync(token, "/me/friends", "id,name", KEY_FRIENDS, ILVBManager.STATUS_GET_FACEBOOK_FRIENDS_LIST, "fbFriendsList", false);
    }

    /**
     * Reads a list edge of the user, keeps it, and reports its names ("id-name" for pages and
     * groups) under the given task and key.
     */
    private void getListAsync(final AccessToken token, final String edge, final String fields, final String key,
            final int task, final String resultKey, final boolean withId) {
        // Runs on mHandler, so initHandler must have been called first; executeAndWait then blocks
        // that handler's thread, not the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("fields", fields);
                // At most 100 entries are requested, and only the first page of the response is
                // read.
                params.putString("limit", "100");
                GraphResponse response = new GraphRequest(token, edge, params, HttpMethod.GET).executeAndWait();
                Bundle result = new Bundle();
                if (response.getError() != null) {
                    Log.e(TAG, "Reading " + edge + " failed " + response.getError());
                    // On error the stored list keeps its old value, and the listener gets ERROR
                    // with the mapped type under "errortype".
                    result.putInt("errortype", getFacebookErrorType(response.getError().getErrorCode()));
                    if (mListener != null) {
                        mListener.onReceiveEventStatus(task, ILVBManager.ERROR, result);
                    }
                    return;
                }
                JSONArray data = response.getJSONObject().optJSONArray("data");
                // A missing "data" array is stored as an empty array, so the value written here is
                // always valid JSON array text.
                prefs().edit().putString(key, (data != null ? data : new JSONArray()).toString()).apply();
                // The reported names are read back from what was just stored, so they use the same
                // format that names and find use later.
                result.putStringArrayList(resultKey, new ArrayList<String>(names(key, withId)));
                if (mListener != null) {
                    mListener.onReceiveEventStatus(task, ILVBManager.SUCCESS, result);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mAppContext);
    }

    private JSONArray list(String key) {
        try {
            // A missing key reads as "[]", and text that fails to parse gives an empty array
            // instead of an exception.
            return new JSONArray(prefs().getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The names of a kept list, as "id-name" when withId is set. */
    private List<String> names(String key, boolean withId) {
        List<String> names = new ArrayList<String>();
        JSONArray items = list(key);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                // Example: {"id":"12","name":"Club"} becomes "12-Club" with withId and "Club"
                // without; a missing field becomes an empty string.
                names.add(withId ? item.optString("id") + "-" + item.optString("name") : item.optString("name"));
            }
        }
        return names;
    }

    private JSONObject find(String key, String entry) {
        JSONArray items = list(key);
        for (int i = 0; entry != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && entry.equals(item.optString("id") + "-" + item.optString("name"))) {
                return item;
            }
        }
        return null;
    }
}
