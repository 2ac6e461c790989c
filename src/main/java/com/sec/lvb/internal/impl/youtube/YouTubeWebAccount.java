/*
 * Signs a YouTube account in through a browser-based OAuth flow run by AppAuth, and remembers that
 * account across launches through one shared instance. chooseAccount starts the authorization
 * intent. onActivityResult takes the returned code and exchanges it for tokens. refreshTokens then
 * fetches the Google userinfo profile on a worker thread and posts the result to EventHandler,
 * which hands it to setAccount. Account name and tokens are kept in the default SharedPreferences,
 * while the serialized AuthState is kept in its own private preferences file. initHandler must run
 * before a token exchange completes, because the profile thread posts through mEventHandler.
 */
package com.sec.lvb.internal.impl.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.LVBAccountBase;
import com.sec.lvb.manager.ILVBManager;

import java.util.Arrays;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeWebAccount extends LVBAccountBase {
    /**
     * Key in the default SharedPreferences for the signed-in email; the constructor also gives it
     * to the base class as mCurrentAccountPreferenceKey.
     */
    private static final String YOUTUBE_WEB_ACCOUNT_NAME = "YOUTUBE_WEB_ACCOUNT_NAME";

    /**
     * saveAccount writes these token keys, and resetAccount clears them.
     */
    private static final String YOUTUBE_WEB_ACCESS_TOKEN = "YOUTUBE_WEB_ACCESS_TOKEN";
    private static final String YOUTUBE_WEB_REFRESH_TOKEN = "YOUTUBE_WEB_REFRESH_TOKEN";

    /**
     * Fields read from the userinfo JSON. The email becomes the account name, and the name goes
     * into the message bundle as the channel name.
     */
    private static final String KEY_USER_EMAIL = "email";
    private static final String KEY_USER_NAME = "name";
    /**
     * Bundle key that carries the notify flag from refreshTokens to EventHandler, which strips it
     * before forwarding.
     */
    private static final String KEY_NOTIFY = "notify";

    private static String TAG = Util.getLogTag(YouTubeWebAccount.class);

    /**
     * The serialized AuthState lives under this key in the separate private file named by
     * YOUTUBE_WEB_AUTH_STATE_PREF, not in the default preferences.
     */
    private static final String YOUTUBE_WEB_AUTH_STATE = "YOUTUBE_WEB_AUTH_STATE";
    private static final String YOUTUBE_WEB_AUTH_STATE_PREF = "YOUTUBE_WEB_AUTH_STATE_PREF";

    /**
     * Both are created once in the constructor and reused for every chooseAccount call and every
     * token request.
     */
    private AuthorizationService mAuthorizationService;
    private AuthorizationRequest mAuthorizationRequest;

    /**
     * Collects the authorization and token responses. refreshTokens reads it and saveAccount
     * serializes it. It stays null if the stored JSON fails to parse during construction.
     */
    private AuthState mAuthState;


    /** Posted once the user details have been fetched with a fresh access token. */
    private static final int EVENT_YOUTUBE_WEB_PROCESS_ACCESS_TOKEN = 600;

    /**
     * Created lazily under the class lock by getInstance and cleared by resetInstance.
     */
    private static YouTubeWebAccount mInstance;
    /**
     * Null until initHandler is called. The profile thread sends its result here.
     */
    private Handler mEventHandler;

    /**
     * Changed only through setChannelName. The profile fetch passes the channel name in the
     * message bundle instead of storing it here.
     */
    private String mChannelName;
    /** The access token used by this account. */
    private String mAccessToken;
    /** The refresh token used by this account. */
    private String mRefreshToken;
    /** The credential associated with this account. */
    private GoogleCredential mCredential;

    /**
     * Returns the singleton instance of YouTubeWebAccount, creating it if needed.
     *
     * @param context Context
     */
    public static synchronized YouTubeWebAccount getInstance(Context context, String packageName) {
        // Only the first call's context and package name are used; later calls return the same
        // object whatever their arguments.
        if (mInstance == null) {
            mInstance = new YouTubeWebAccount(context, packageName);
        }
        return mInstance;
    }

    @Override
    public void loadAccounts() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // The raw values are read first and then checked by getAccountName. If the name or the
        // access token is missing or empty, all of them, the refresh token included, are cleared.
        mChosenAccountName = sp.getString(YOUTUBE_WEB_ACCOUNT_NAME, null);
        mAccessToken = sp.getString(YOUTUBE_WEB_ACCESS_TOKEN, null);
        mRefreshToken = sp.getString(YOUTUBE_WEB_REFRESH_TOKEN, null);
        mChosenAccountName = getAccountName();
        try {
            // This runs after getAccountName, so a reset has already removed the stored JSON and
            // readAuthState returns a fresh, empty AuthState.
            mAuthState = readAuthState();
        }
        catch (JSONException e) {
            // On a parse failure mAuthState keeps its previous value.
            Log.e(TAG, "Failed to get AuthState " + e.toString());
        }
    }

    /**
     * Initialize the event handler on the given looper instead of in the constructor.
     *
     * @param looper
     */
    void initHandler(Looper looper) {
        // Messages are handled on the thread that owns this looper.
        mEventHandler = new EventHandler(looper);
    }

    /**
     * The EventHandler processes asynchronous events (such as EVENT_YOUTUBE_WEB_PROCESS_ACCESS_TOKEN).
     */
    class EventHandler extends Handler {

        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_YOUTUBE_WEB_PROCESS_ACCESS_TOKEN:
                    Bundle b =  msg.getData();
                    boolean notify = b.getBoolean(KEY_NOTIFY);
                    // Removing the notify flag leaves only the profile data, the channel name, in
                    // the bundle passed to setAccount.
                    b.remove(KEY_NOTIFY);
                    // The profile thread set mChosenAccountName before it posted this message.
                    setAccount(ILVBManager.STATUS_SELECT_ACCOUNT, mChosenAccountName, notify, b);
                    break;

                default:
                    Log.d(TAG, "Event not supported " + msg.what);
                    break;
            }
        }
    }

    /**
     * Helper method for singleton class reset
     */
    static synchronized void resetInstance() {
        // The next getInstance call builds a new object, which reads the preferences again.
        mInstance = null;
    }

    /**
     * Constructor for the class.
     */
    private YouTubeWebAccount(Context ctx, String packageName) {
        super(ctx, packageName);
        // Set before loadAccounts runs, so the base class uses the same key that holds the account
        // name here.
        mCurrentAccountPreferenceKey = YOUTUBE_WEB_ACCOUNT_NAME;
        loadAccounts();
        // The credential uses the same endpoints and client id as the AppAuth request built below.
        mCredential =
            new GoogleCredential.Builder()
                    .setTransport(YoutubeServiceManager.sTransport)
                    .setJsonFactory(YoutubeServiceManager.sJsonFactory)
                    .setClientSecrets(
                            new GoogleClientSecrets().setInstalled(
                                    new GoogleClientSecrets.Details()
                                            .setAuthUri(Util.url("https://accounts.google.com/o/oauth2/v2/auth"))
                                            .setTokenUri(Util.url("https://www.googleapis.com/oauth2/v4/token"))
                                            .setClientId(mClientId)
                                            .setRedirectUris(Arrays.asList(YoutubeServiceManager.REDIRECT_URIs))))
                    .build();

        // Both tokens are required. Because loadAccounts clears both when the name or the access
        // token is missing, a half-stored account leaves the credential without tokens.
        if (mAccessToken != null && mRefreshToken != null) {
            Log.d(TAG, "Access Token and Refresh Token available");
            mCredential.setAccessToken(mAccessToken);
            mCredential.setRefreshToken(mRefreshToken);
        }

        AuthorizationServiceConfiguration serviceConfig =
                new AuthorizationServiceConfiguration(
                        Uri.parse(Util.url("https://accounts.google.com/o/oauth2/v2/auth")),
                        Uri.parse(Util.url("https://www.googleapis.com/oauth2/v4/token")));

        // Response type code asks for an authorization code, which onActivityResult later
        // exchanges. The redirect URI uses the package as a custom scheme: package com.example.app
        // gives com.example.app:/oauth2redirect.
        AuthorizationRequest.Builder authRequestBuilder =
                new AuthorizationRequest.Builder(
                        serviceConfig,
                        mClientId,
                        "code",
                        Uri.parse(mAppContext.getPackageName() + ":/oauth2redirect"));
        Log.d(TAG, "package name is " + mAppContext.getPackageName());
        // The profile and email scopes serve the userinfo call in refreshTokens; the third scope
        // grants YouTube access.
        authRequestBuilder.setScopes(new String[]{"profile", "email", "https://www.googleapis.com/auth/youtube"});
        mAuthorizationRequest = authRequestBuilder.build();
        mAuthorizationService = new AuthorizationService(mAppContext);
    }

    @Override
    public String getAccountName() {
        // Clear any stale state if no complete account is stored.
        if (!deviceHasYouTubeWebAccount()) {
            resetAccount();
        }
        // Either way the in-memory name and access token are overwritten from preferences. Values
        // not yet written by saveAccount are replaced, or cleared when no complete account is
        // stored.
        return mChosenAccountName;
    }

    /**
     * An account counts only when both the name and the access token are non-empty; the refresh
     * token is not checked. Returns false when there is no context.
     */
    private boolean deviceHasYouTubeWebAccount() {
        boolean result = false;
        if (mAppContext != null) {
            SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(mAppContext);
            String accountName = sp.getString(YOUTUBE_WEB_ACCOUNT_NAME, null);
            String accessToken = sp.getString(YOUTUBE_WEB_ACCESS_TOKEN, null);
            if (accountName != null && accountName.length() != 0 &&
                    accessToken != null && accessToken.length() != 0) {
                mChosenAccountName = accountName;
                mAccessToken = accessToken;
                result = true;
            }
        }
        return result;
    }

    @Override
    public void resetAccount() {
        Log.d(TAG, "resetAccount");
        mChosenAccountName = null;
        mAccessToken = null;
        mRefreshToken = null;
        if(mAppContext!=null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mAppContext).edit();
            // Putting null removes each key, so later reads return their defaults.
            editor.putString(YOUTUBE_WEB_ACCOUNT_NAME, null);
            editor.putString(YOUTUBE_WEB_ACCESS_TOKEN, null);
            editor.putString(YOUTUBE_WEB_REFRESH_TOKEN, null);
            editor.apply();
            // Clears only the persisted AuthState, not the in-memory mAuthState.
            resetAuthState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Request codes other than the AppAuth one are ignored.
        switch (requestCode) {
            case ILVBManager.REQUEST_APP_AUTH_REQUEST:
                // Only RESULT_OK continues the flow. RESULT_CANCELED reports failure below, and
                // any other result code sends no completion message.
                if (resultCode == Activity.RESULT_OK) {
                    final AuthorizationResponse offResp = AuthorizationResponse.fromIntent(data);
                    final AuthorizationException offException = AuthorizationException.fromIntent(data);
                    // The response and any error are both read from the result intent and recorded
                    // in mAuthState before a branch is taken.
                    mAuthState.update(offResp, offException);
                    if (offException != null) {
                        Log.e(TAG, "Exception during Authorization " + offException.error + " " + offException.errorDescription);
                    }

                    if (offResp != null) {
                        // The code is exchanged for tokens asynchronously, so the outcome is not
                        // known when onActivityResult returns.
                        mAuthorizationService.performTokenRequest(offResp.createTokenExchangeRequest(),
                                new AuthorizationService.TokenResponseCallback() {
                                    @Override
                                    public void onTokenRequestCompleted(TokenResponse resp, AuthorizationException ex) {
                                        mAuthState.update(resp, ex);
                                        if (resp != null) {
                                            try {
                                                // Passes notify as true through to setAccount for
                                                // this interactive sign-in.
                                                refreshTokens(true);
                                            }
                                            catch (InterruptedException ie) {
                                                Log.d(TAG, "Failed to fetch tokens-interrupted");
                                                // Restores the interrupt flag so later code on this
                                                // thread can still see it.
                                                Thread.currentThread().interrupt();
                                            }
                                        }
                                        else {
                                            Log.d(TAG, "Token Request Failed " + ex.toJsonString());
                                            sendCompleteMessage(false);
                                        }
                                    }
                                });
                    }
                    else {
                        Log.e(TAG, "Authorization Response is null");
                        sendCompleteMessage(false);
                    }
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled flow reports failure here, as a failed step does where it fails.
                    // Success is reported only through the event handler once the profile has been
                    // fetched.
                    sendCompleteMessage(false);
                }
                break;
        }
    }


    @Override
    public void chooseAccount(Activity activity) {
        // The base class runs first. The intent is then started from mAppCurrentActivity, so its
        // result arrives with REQUEST_APP_AUTH_REQUEST.
        super.chooseAccount(activity);
        /* Start the AppAuth authorization flow to get the auth code and in turn the
        access and refresh tokens */
        Intent authorizationIntent = mAuthorizationService.getAuthorizationRequestIntent(mAuthorizationRequest);
        mAppCurrentActivity.startActivityForResult(authorizationIntent,
                ILVBManager.REQUEST_APP_AUTH_REQUEST);
    }

    @Override
    public void saveAccount() {
        // Writes the in-memory name and tokens, which the profile fetch usually fills, together
        // with the serialized AuthState. Any field that is null removes its key.
        Log.d(TAG, "save Account");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                mAppContext).edit();
        editor.putString(YOUTUBE_WEB_ACCOUNT_NAME, mChosenAccountName);
        editor.putString(YOUTUBE_WEB_ACCESS_TOKEN, mAccessToken);
        editor.putString(YOUTUBE_WEB_REFRESH_TOKEN, mRefreshToken);
        editor.apply();
        writeAuthState(mAuthState);
    }

    /**
     * Asks mAuthState for a current access token, which AppAuth refreshes with the stored refresh
     * token when needed, and then fetches the userinfo profile with that token.
     */
    private void refreshTokens(final boolean notify) throws InterruptedException {
        Log.d(TAG, "refreshTokens - notify " + notify);

        mAuthState.performActionWithFreshTokens(
                mAuthorizationService,
                new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        if (ex != null) {
                            Log.e(TAG, "Failed to get fresh tokens " + ex.toJsonString());
                            sendCompleteMessage(false);
                            return;
                        }
                        // The HTTP call blocks, so it runs on a new thread instead of inside the
                        // AppAuth callback.
                        Thread profileDetailsThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "fetching user details");
                                OkHttpClient client = new OkHttpClient();
                                // The token travels as a Bearer header: a token abc gives the
                                // header Authorization: Bearer abc.
                                Request req = new Request.Builder()
                                        .url(Util.url("https://www.googleapis.com/oauth2/v3/userinfo"))
                                        .addHeader("Authorization", String.format("Bearer %s", accessToken))
                                        .build();
                                try {
                                    Response resp = client.newCall(req).execute();
                                    // Any non-2xx status fails the sign-in. The response is closed
                                    // because its body is never read.
                                    if (!resp.isSuccessful()) {
                                        Log.e(TAG, "Profile request failed " + resp.code());
                                        resp.close();
                                        sendCompleteMessage(false);
                                        return;
                                    }
                                    // string() reads the whole body and closes the response.
                                    String userProfileJson = resp.body().string();
                                    Log.d(TAG, "profile resp " + userProfileJson);
                                    if (userProfileJson != null) {
                                        JSONObject userInfo = new JSONObject(userProfileJson);
                                        // optString with a null fallback leaves the name null when
                                        // the field is absent.
                                        mChosenAccountName = userInfo.optString(KEY_USER_EMAIL, null);
                                        String channelName = userInfo.optString(KEY_USER_NAME, null);
                                        // The tokens are taken from mAuthState, which now holds
                                        // the result of the exchange or refresh.
                                        mAccessToken = mAuthState.getAccessToken();
                                        mRefreshToken = mAuthState.getRefreshToken();

                                        /* Hand the result over to the event handler's thread */
                                        Message message = mEventHandler.obtainMessage(EVENT_YOUTUBE_WEB_PROCESS_ACCESS_TOKEN);
                                        Bundle b = new Bundle();
                                        b.putBoolean(KEY_NOTIFY, notify);
                                        b.putString("channelname", channelName);
                                        message.setData(b);
                                        mEventHandler.sendMessage(message);
                                    } else {
                                        // This path sends no completion message.
                                        Log.e(TAG, "No user info");
                                    }
                                } catch (Exception e) {
                                    // I/O errors, JSON parse errors and any other exception are
                                    // all reported as an unsuccessful completion.
                                    Log.w(TAG, e);
                                    sendCompleteMessage(false);
                                }
                            }
                        });
                        profileDetailsThread.start();


                    }
                });

    }

    void setChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

    public String getChannelName() {
        return mChannelName;
    }

    void setAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    String getAccessToken() {
        return mAccessToken;
    }

    void setRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }

    String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * Holds tokens only if both were loaded in the constructor; the setters and the profile fetch
     * never update it.
     */
    GoogleCredential getCredential() {
        return mCredential;
    }

    /**
     * Always reports the services as available, whatever activity is passed.
     */
    boolean checkGooglePlayServicesAvailable(Activity activity) {
        return true;
    }

    /**
     * Always reports the services as not disabled.
     */
    boolean checkGooglePlayServicesDisabled(Activity activity) {
        return false;
    }

    /**
     * With no stored JSON a new, empty AuthState is returned. Malformed JSON throws back to
     * loadAccounts.
     */
    private AuthState readAuthState() throws JSONException {
        String stateStr = mAppContext.getSharedPreferences(YOUTUBE_WEB_AUTH_STATE_PREF,
                Context.MODE_PRIVATE).getString(YOUTUBE_WEB_AUTH_STATE, null);
        return (stateStr != null)?AuthState.jsonDeserialize(stateStr):new AuthState();
    }

    private void writeAuthState(AuthState authState) {
        // Uses its own private file, separate from the default preferences that hold the name and
        // tokens.
        mAppContext.getSharedPreferences(YOUTUBE_WEB_AUTH_STATE_PREF, Context.MODE_PRIVATE).
                edit().putString(YOUTUBE_WEB_AUTH_STATE, authState.jsonSerializeString()).apply();
    }

    public void resetAuthState() {
        // Putting null removes the key, so the next readAuthState starts from an empty AuthState.
        mAppContext.getSharedPreferences(YOUTUBE_WEB_AUTH_STATE_PREF, Context.MODE_PRIVATE).
                edit().putString(YOUTUBE_WEB_AUTH_STATE, null).apply();
    }
}
