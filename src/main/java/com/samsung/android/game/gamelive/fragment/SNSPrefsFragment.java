/*
 * Runs a settings screen whose two switches turn posting to Twitter and Facebook on or off, and
 * signs the user in to each service when its switch is turned on. Every switch change goes through
 * onSettingChangeListener: Twitter opens a full-screen dialog whose WebView runs the twitter4j
 * OAuth flow and picks up the verifier in onPageFinished, while Facebook registers SDK callbacks
 * and starts a web login whose result comes back through onActivityResult. All state lives in one
 * private SharedPreferences file, cached in mSharedPreferences, and the static isTwitterSettingOn
 * and isFacebookSettingOn read the on flags without a fragment. onCreate must set mContext before
 * the preference helpers run, and initializeFBCallbacks must run before onActivityResult, which
 * uses the callback manager it creates.
 */
package com.samsung.android.game.gamelive.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.samsung.android.game.gamelive.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class SNSPrefsFragment extends PreferenceFragment {

    private String TAG = "GameLive-SNSPrefsFragment";
    public static final boolean DEBUG_SNS = false;
    public static final boolean SUPPORT_SNS_FACEBOOK = true;

    // Twitter OAuth Keys
    private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    private static final String PREF_KEY_TWITTER_USERNAME = "pref_twitter_username";
    private static final String PREF_KEY_TWITTER_SETTING = "pref_twitter_post"; // name should be same as pref xml file
    /**
     * Flag written only by setTwitterSetting and read by both isTwitterSettingOn methods. It is
     * separate from the switch's own stored value under PREF_KEY_TWITTER_SETTING, so the two can
     * disagree while a login is pending.
     */
    public static final String PREF_KEY_TWITTER_SETTING_IS_ON = "pref_twitter_post_is_on";

    // Facebook Keys
    private static final String PREF_KEY_FACEBOOK_SETTING = "pref_facebook_post"; // name should be same as pref xml file
    /**
     * Facebook counterpart of the Twitter on flag, written by setFacebookSetting and read by the
     * static isFacebookSettingOn.
     */
    private static final String PREF_KEY_FACEBOOK_SETTING_IS_ON = "pref_facebook_post_is_on";
    private static final String PREF_KEY_FACEBOOK_USERNAME = "pref_facebook_username";
    /**
     * This key and the token fields below it, up to the last refresh time, are written only by the
     * login onSuccess callback in one commit.
     */
    private static final String PREF_KEY_FACEBOOK_TOKEN = "pref_facebook_token";
    private static final String PREF_KEY_FACEBOOK_APP_ID = "pref_facebook_app_id";
    private static final String PREF_KEY_FACEBOOK_EXPIRATION_TIME = "pref_facebook_expire_time";
    private static final String PREF_KEY_FACEBOOK_USER_ID = "pref_facebook_user_id";
    /**
     * Holds a Gson JSON array of permission names, written only when the set is non-empty, so an
     * empty set leaves any earlier value in place.
     */
    private static final String PREF_KEY_FACEBOOK_PERMISSIONS = "pref_facebook_permissions";
    private static final String PREF_KEY_FACEBOOK_DECLINED_PERMISSIONS = "pref_facebook_declined_permissions";
    private static final String PREF_KEY_FACEBOOK_SOURCE = "pref_facebook_source";
    private static final String PREF_KEY_FACEBOOK_LAST_REFRESH_TIME = "pref_facebook_last_referesh_time";
    /**
     * Set true only on a successful Facebook login. While it is true, initiateFacebookLogin starts
     * no new login and cancelFacebookOnSetting leaves the switch alone.
     */
    private static final String PREF_KEY_FACEBOOK_LOGGED_IN = "pref_facebook_logged_in";

    private static final String CAMERA_SETTING = "setting";

    // Twitter
    private static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIN";
    public static final String PREF_KEY_TO_TWEET = "hasToTweet";
    public final String ApiSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    public final String ApiKey = "YOUR_TWITTER_CONSUMER_KEY";
    /**
     * Request token from createWebView, kept so the page-finished callback can exchange it
     * together with the verifier for an access token.
     */
    private RequestToken requestToken;
    /**
     * Twitter redirects here after the user answers, and the WebView client looks for
     * oauth_verifier or denied in the URL it is sent to.
     */
    private final String TWITTER_CALLBACK_URL = "oauth://twitterLogin";
    private Twitter mTwitter = null;
    private Dialog mAuth_dialog = null;
    private WebView mWebView = null;
    /**
     * True from myTwitterLogin until a page finishes loading or a key reaches the dialog. While it
     * is true, onPreferenceChange ignores changes to the Twitter switch, so a second login dialog
     * cannot open.
     */
    private boolean isLoginOpened = false;
    private String mScreenName = null;
    private String mUserName = null;
    /**
     * Filled from the first Twitter account on the device and, after login, replaced with the
     * screen name from the access token. It is appended to the authentication URL as a screen_name
     * hint.
     */
    private String mTwitterAccountName = "";

    // Facebook
    private String mFBAccountName = "";
    /**
     * Created in initializeFBCallbacks. onActivityResult forwards the login result through it.
     */
    private CallbackManager mFBCallbackManager;
    private ProfileTracker mFacebookProfileTracker;

    private SharedPreferences mSharedPreferences = null;
    /**
     * Set from getActivity in onCreate. The account checks and cancel helpers do nothing while it
     * is null, but getSharedPreferences() dereferences it directly.
     */
    private Context mContext = null;
    private SNSPrefsFragment mSNSFragment = this;

    /**
     * Returns a new fragment with an empty argument bundle, so getArguments() is non-null for the
     * fragment.
     */
    public static SNSPrefsFragment newInstance() {
        SNSPrefsFragment sNSPrefsFragment = new SNSPrefsFragment();

        Bundle bundle = new Bundle();
        sNSPrefsFragment.setArguments(bundle);

        return sNSPrefsFragment;
    }

    /**
     * Name of the shared preferences file used by both the instance cache and the static readers,
     * so every reader sees the same flags.
     */
    public static final String PREFERENCE_NAME = "com.samsung.android.game.gamelive.preference";

    /**
     * Reads through the cached preferences, so it can only be used after onCreate has set
     * mContext.
     */
    public boolean isTwitterSettingOn() {
        return getSharedPreferences().getBoolean(PREF_KEY_TWITTER_SETTING_IS_ON, false);
    }

    /**
     * Static form for callers that hold only a Context. It opens the file in private mode and
     * defaults to false when the flag was never written.
     */
    public static boolean isTwitterSettingOn(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(PREF_KEY_TWITTER_SETTING_IS_ON, false);
    }

    /**
     * Opens the preferences lazily on first use and reuses them after that. A null mContext at
     * this point throws.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * Fills the same cache from a given context. Whichever getter runs first decides which context
     * opened the file.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * Undoes a turned-on Twitter switch only when no login has been saved. For example, after Back
     * or a denied login with the login flag false, it unchecks the switch and writes false to the
     * on flag. After a successful login it does nothing.
     */
    private void cancelTwitterOnSetting() {
        if (mContext != null && getSharedPreferences().getBoolean(PREF_KEY_TWITTER_LOGIN, false) == false) {
            SwitchPreference mTwitterLogin = (SwitchPreference) findPreference(PREF_KEY_TWITTER_SETTING);
            if (mTwitterLogin != null) {
                mTwitterLogin.setChecked(false);
                setTwitterSetting(false);
            }
        }
    }

    /**
     * Shows the login dialog first, then fetches a request token, loads the authorization page,
     * and installs the handlers that finish or cancel the login. It does nothing when mContext is
     * null.
     */
    private void createWebView() {
        if (mContext != null) {
            mAuth_dialog = new Dialog(mContext, R.style.full_screen_dialog);
            mAuth_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mAuth_dialog.setContentView(R.layout.activity_webview);
            mAuth_dialog.show();

            mWebView = (WebView) mAuth_dialog.findViewById(R.id.webView);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

            // Builds a twitter4j client from the consumer key and secret so that the request token
            // is issued for this app.
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(ApiKey);
            builder.setOAuthConsumerSecret(ApiSecret);

            Configuration configuration = builder.build();
            TwitterFactory factory = new TwitterFactory(configuration);
            mTwitter = factory.getInstance();

            try {
                // Makes a blocking network request on the calling thread. On failure the dialog is
                // closed, the switch is reset and the open flag is cleared before returning.
                requestToken = mTwitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
            } catch (TwitterException e1) {
                mAuth_dialog.dismiss();
                if (mSNSFragment != null) {
                    mSNSFragment.cancelTwitterOnSetting();
                }
                isLoginOpened = false;
                e1.printStackTrace();
                return;
            }

            // deviceHasTwitterAccount also stores the first device account's name in
            // mTwitterAccountName, and that name is the hint appended here.
            if (deviceHasTwitterAccount()) {
                mWebView.loadUrl(requestToken.getAuthenticationURL() + "&screen_name=" + mTwitterAccountName);
            } else {
                mWebView.loadUrl(requestToken.getAuthenticationURL());
            }

            mWebView.setWebViewClient(new WebViewClient() {
                // Guards against a second page-finished call for the same verifier URL, which
                // would try to exchange the request token twice.
                boolean authComplete = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Only the first finished page whose URL carries oauth_verifier completes the
                    // login. For example, a redirect URL with oauth_verifier=abc yields the
                    // verifier abc from the query parameter.
                    if (url.contains("oauth_verifier") && authComplete == false) {
                        authComplete = true;
                        Uri uri = Uri.parse(url);
                        String verifier = uri.getQueryParameter("oauth_verifier");
                        mAuth_dialog.dismiss();
                        // Fallback client built with the default configuration, without the
                        // consumer key and secret set in createWebView.
                        if (mTwitter == null) {
                            mTwitter = new TwitterFactory().getInstance();
                        }
                        // If a login was already saved, the verifier is dropped and the stored
                        // token stays unchanged.
                        if (!isTwitterLoggedInAlready()) { // continue only if twitter is not already logged in
                            try {
                                // Exchanges the request token and verifier for an access token,
                                // then fetches the user to read the display name. Both are network
                                // calls, and any failure in them lands in the catch below.
                                AccessToken accessToken = mTwitter.getOAuthAccessToken(requestToken, verifier);
                                long userID = accessToken.getUserId();
                                final User user = mTwitter.showUser(userID);
                                mUserName = user.getName();
                                mTwitterAccountName = accessToken.getScreenName();

                                // Persists the token, the secret and the screen name, and sets the
                                // logged-in flag. commit writes synchronously, so the flag is
                                // visible to the switch check right after.
                                SharedPreferences.Editor edit = getSharedPreferences().edit();
                                edit.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
                                edit.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
                                edit.putString(PREF_KEY_TWITTER_USERNAME, mTwitterAccountName);
                                edit.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
                                edit.commit();

                                // The earlier switch change was rejected while the login was
                                // pending, so the switch is turned on here once the login
                                // succeeds.
                                SwitchPreference mTwitterLogin = (SwitchPreference) findPreference(PREF_KEY_TWITTER_SETTING);
                                if (mTwitterLogin != null) {
                                    mTwitterLogin.setChecked(true);
                                    setTwitterSetting(true);
                                }

                                setSummaryForTwitterSetting(mTwitterAccountName);
                            } catch (Exception e) {
                                mAuth_dialog.dismiss();
                                if (mSNSFragment != null) {
                                    mSNSFragment.cancelTwitterOnSetting();
                                }
                                Log.e(TAG, "Twitter Login Failed" + e.getMessage());
                            }
                        }

                    } else if (url.contains("denied")) {
                        // The user declined on the authorization page, so the switch is reset
                        // unless a login is already saved.
                        mAuth_dialog.dismiss();
                        if (mSNSFragment != null) {
                            mSNSFragment.cancelTwitterOnSetting();
                        }
                        Log.v(TAG, "Permission Denied for Login");
                    }
                    // Runs after every finished page, including the first authorization page. From
                    // then on, switch changes are no longer ignored even though the dialog is
                    // still open.
                    isLoginOpened = false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });

            // The listener consumes the Back key-down, so Back acts only on release. There it closes
            // the dialog and resets the switch the same way a denied login does.
            mAuth_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Do Nothing
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        mAuth_dialog.dismiss();
                        if (mSNSFragment != null) {
                            mSNSFragment.cancelTwitterOnSetting();
                        }
                        isLoginOpened = false;
                        return true;
                    } else {
                        // Any other key event also clears the open flag and is passed on
                        // unhandled.
                        isLoginOpened = false;
                        return false;
                    }
                }
            });

            // Makes Back go through the key listener above instead of the dialog's default cancel.
            mAuth_dialog.setCancelable(false);
        }
    }

    /**
     * Reports whether the device holds at least one account of the Google type. It returns false
     * when there is no context or no account manager.
     */
    public boolean deviceHasGooglePlusAccount() {

        if (mContext != null) {
            AccountManager accMan = AccountManager.get(mContext);
            if (accMan != null) {
                final Account[] mAccArray = accMan.getAccountsByType("com.google");

                if (mAccArray.length < 1) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Besides answering, it stores the first matching account's name in mTwitterAccountName, which
     * createWebView and getTwitterUserName rely on.
     */
    private boolean deviceHasTwitterAccount() {
        if (mContext != null) {
            AccountManager accMan = AccountManager.get(mContext);
            if (accMan != null) {
                final Account[] mAccArray = accMan.getAccountsByType("com.twitter.android.auth.login");

                if (mAccArray.length < 1) {
                    return false;
                } else {
                    mTwitterAccountName = mAccArray[0].name;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs the saved login flag, then returns it. Its default is false when nothing was saved.
     */
    private boolean isTwitterLoggedInAlready() {
        Log.v(TAG, "isTwitterLoggedInAlready " + getSharedPreferences().getBoolean(PREF_KEY_TWITTER_LOGIN, false));
        return getSharedPreferences().getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }

    /**
     * Opens the login dialog only when no Twitter login has been saved, and marks a login as in
     * progress first.
     */
    private void myTwitterLogin() {
        Log.v(TAG, "myTwitterLogin");
        if (!isTwitterLoggedInAlready()) {
            isLoginOpened = true;
            createWebView();
        }
    }

    /**
     * Loads the switches, attaches the listeners, removes the Google+ entry, and fills the switch
     * summaries with known account names.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference keys in this XML must match PREF_KEY_TWITTER_SETTING and
        // PREF_KEY_FACEBOOK_SETTING, because the lookups and key comparisons below use them.
        addPreferencesFromResource(R.xml.sns_account);

        if (mContext == null) {
            mContext = getActivity();
        }

        if (mContext != null) {

            if (getPreferenceScreen() != null) {

                // Only top-level SwitchPreferences get the listeners. Switches nested inside
                // categories would be skipped.
                for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                    Preference mPreference = getPreferenceScreen().getPreference(i);
                    if (mPreference instanceof SwitchPreference) {
                        mPreference.setOnPreferenceChangeListener(onSettingChangeListener);
                        mPreference.setOnPreferenceClickListener(mOnSettingClickListener);
                    }
                }

            }

            if (isFacebookAccountPresent()) {
                if (getPreferenceScreen() != null) {
                    SwitchPreference mFacebookLogin = (SwitchPreference) findPreference(PREF_KEY_FACEBOOK_SETTING);
                    mFacebookLogin.setSummary(mFBAccountName);
                }
            }

            // The Google+ switch is always removed, so only the Twitter and Facebook switches
            // remain active.
            getPreferenceScreen().removePreference(findPreference("pref_googleplus_post"));

            // Takes the saved screen name, or else the device account name, or else an empty
            // string. The summary is set only when the result is non-empty.
            mTwitterAccountName = getTwitterUserName();
            if (!mTwitterAccountName.equals("")) {
                setSummaryForTwitterSetting(mTwitterAccountName);
            }

            mFBAccountName = getFacebookUserName();
            if (!mFBAccountName.equals("")) {
                setSummaryForFacebookSetting(mFBAccountName);
            }
        }
    }

    /**
     * Returns false for any switch tapped while offline. For Facebook, it also resets the switch
     * unless a login is saved.
     */
    private Preference.OnPreferenceClickListener mOnSettingClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean isStartSetting = true;

            String mKey = preference.getKey();

            if (preference instanceof SwitchPreference && !isNetworkAvailable()) {
                if (mKey.equals(PREF_KEY_FACEBOOK_SETTING)) {
                    cancelFacebookOnSetting();
                }
                isStartSetting = false;
            }
            return isStartSetting;
        }
    };

    /**
     * Returning false rejects the new value, so the switch keeps its old state.
     */
    private Preference.OnPreferenceChangeListener onSettingChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.v(TAG, "onPreferenceChange");
            boolean isSuccess = true;
            String mKey = preference.getKey();

            // network check
            if (!isNetworkAvailable()) {
                // Only warns when offline. Twitter handling still continues below, while Facebook
                // takes the offline branch.
                Toast.makeText(mContext, mContext.getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN), Toast.LENGTH_SHORT).show();
            }

            if (preference instanceof SwitchPreference) {
                Boolean isChecked = (Boolean) newValue;
                if (mKey.equals(PREF_KEY_TWITTER_SETTING)) {
                    // Twitter switch changes are ignored while a login dialog is open, and the
                    // value is accepted unchanged.
                    if (isLoginOpened == false) {
                        if (isChecked) {
                            setTwitterSetting(true);
                            myTwitterLogin();
                            // The login finishes asynchronously in the WebView, so on a first
                            // sign-in the flag is still false here and the change is rejected. For
                            // example, a new user turns the switch on, the on flag is written
                            // true, the dialog opens, the switch stays off, and onPageFinished
                            // later checks it. If a login was already saved, no dialog opens and
                            // the change is accepted.
                            if (!getSharedPreferences().getBoolean(PREF_KEY_TWITTER_LOGIN, false)) {
                                isSuccess = false;
                            }
                        } else {
                            setTwitterSetting(false);
                        }
                    }
                } else if (mKey.equals(PREF_KEY_FACEBOOK_SETTING)) { // FB Login

                    // Turning the switch on while online registers the callbacks, starts the
                    // login, and sets the on flag right away before the result is known. Turning
                    // it off only clears the flag and does not log out.
                    if (isChecked && isNetworkAvailable()) {
                        initializeFBCallbacks();
                        initiateFacebookLogin();
                        setFacebookSetting(true);
                    } else {
                        setFacebookSetting(false);
                        // Rejects turning the switch on while offline, so the switch stays off.
                        if (isChecked && !isNetworkAvailable()) {
                            isSuccess = false;
                        }
                    }
                }
            }

            return isSuccess;
        }
    };

    /**
     * Returns true if the mobile, Wi-Fi or WiMAX network is connected. Mobile and WiMAX info are
     * null-checked, but the Wi-Fi info is used directly. It uses getActivity() rather than
     * mContext.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetworkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetworkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wimaxNetworkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (mobileNetworkinfo != null) {
            return mobileNetworkinfo.isConnected()
                    || wifiNetworkinfo.isConnected()
                    || (wimaxNetworkinfo != null && wimaxNetworkinfo.isConnected()) ? true : false;
        } else {
            return wifiNetworkinfo.isConnected()
                    || (wimaxNetworkinfo != null && wimaxNetworkinfo.isConnected()) ? true : false;
        }
    }

    /**
     * Shows the account name under the Twitter switch. The switch must exist on the screen, or
     * setSummary throws.
     */
    private void setSummaryForTwitterSetting(String username) {
        if (getPreferenceScreen() != null) {
            SwitchPreference mTwitterLogin = (SwitchPreference) findPreference(PREF_KEY_TWITTER_SETTING);
            mTwitterLogin.setSummary(username);
        }
    }

    /**
     * Prefers the saved screen name. If none is saved, it falls back to the first device Twitter
     * account, and otherwise returns an empty string.
     */
    private String getTwitterUserName() {
        if (getSharedPreferences().getString(PREF_KEY_TWITTER_USERNAME, "").equals("")) {
            if (deviceHasTwitterAccount()) {
                return mTwitterAccountName;
            }
        } else {
            return getSharedPreferences().getString(PREF_KEY_TWITTER_USERNAME, "");
        }

        return "";
    }

    /**
     * Same order as the Twitter lookup: the saved Facebook name, then the first device Facebook
     * account, then an empty string.
     */
    private String getFacebookUserName() {
        if (getSharedPreferences().getString(PREF_KEY_FACEBOOK_USERNAME, "").equals("")) {
            if (isFacebookAccountPresent()) {
                return mFBAccountName;
            }
        } else {
            return getSharedPreferences().getString(PREF_KEY_FACEBOOK_USERNAME, "");
        }
        return "";
    }

    /**
     * Besides answering, it stores the first matching account's name in mFBAccountName, which
     * onCreate and getFacebookUserName read.
     */
    private boolean isFacebookAccountPresent() {
        if (mContext != null) {
            AccountManager accMan = AccountManager.get(mContext);
            if (accMan != null) {
                final Account[] mAccArray = accMan.getAccountsByType("com.facebook.auth.login");
                if (mAccArray.length < 1) {
                    return false;
                } else {
                    mFBAccountName = mAccArray[0].name;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unchecks the Facebook switch and clears its on flag only when no login has been saved. It is
     * used on cancel, error and offline taps.
     */
    private void cancelFacebookOnSetting() {
        if (mContext != null && getSharedPreferences().getBoolean(PREF_KEY_FACEBOOK_LOGGED_IN, false) == false) {
            SwitchPreference fbLoginPref = (SwitchPreference) findPreference(PREF_KEY_FACEBOOK_SETTING);
            if (fbLoginPref != null) {
                fbLoginPref.setChecked(false);
                setFacebookSetting(false);
            }
        }
    }

    private void setSummaryForFacebookSetting(String username) {
        if (getPreferenceScreen() != null) {
            SwitchPreference mFacebookLogin = (SwitchPreference) findPreference(PREF_KEY_FACEBOOK_SETTING);
            mFacebookLogin.setSummary(username);
        }
    }

    /**
     * Runs each time the switch is turned on. Each run makes a new callback manager and profile
     * tracker and registers them again with the shared LoginManager.
     */
    private void initializeFBCallbacks() {
        FacebookSdk.sdkInitialize(getActivity());
        mFBCallbackManager = CallbackManager.Factory.create();
        mFacebookProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // Once a profile arrives, its name is saved and shown under the switch. A null
                // profile is only logged.
                if (currentProfile != null) {
                    mFBAccountName = currentProfile.getName();

                    SharedPreferences preferences = getSharedPreferences();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(PREF_KEY_FACEBOOK_USERNAME, mFBAccountName);
                    editor.commit();

                    setSummaryForFacebookSetting(mFBAccountName);

                } else {
                    Log.v(TAG, "[SNS] Current profile is NULL");
                }
            }
        };

        LoginManager.getInstance().registerCallback(mFBCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onCancel() {
                        Log.v(TAG, "Login Cancel");
                        cancelFacebookOnSetting();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.v(TAG, "Login Error : " + error.getMessage() + " - " + error.getCause());
                        cancelFacebookOnSetting();
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.v(TAG, "Login Success ");

                        // Tracking starts only after a successful login, so the profile name
                        // arrives through onCurrentProfileChanged rather than from the login
                        // result.
                        if (mFacebookProfileTracker != null) {
                            mFacebookProfileTracker.startTracking();
                        }

                        com.facebook.AccessToken access_token = loginResult.getAccessToken();
                        SharedPreferences preferences = getSharedPreferences();
                        SharedPreferences.Editor editor = preferences.edit();
                        String token = access_token.getToken();
                        String appId = access_token.getApplicationId();
                        String userId = access_token.getUserId();
                        // Both times are stored as epoch milliseconds from Date.getTime.
                        long expireTime = access_token.getExpires().getTime();
                        long refreshTime = access_token.getLastRefresh().getTime();
                        String source = access_token.getSource().toString();

                        Set<String> permissionsSet = access_token.getPermissions();
                        Set<String> declinedPermissionsSet = access_token.getDeclinedPermissions();

                        // Permission sets are copied into lists and saved as JSON strings, because
                        // SharedPreferences has no ordered list type. For example,
                        // {publish_actions} becomes ["publish_actions"].
                        if (permissionsSet != null && permissionsSet.size() > 0) {
                            List<String> permissionsList = new ArrayList<String>(permissionsSet);
                            Gson gson = new Gson();
                            String permString = gson.toJson(permissionsList);

                            editor.putString(PREF_KEY_FACEBOOK_PERMISSIONS, permString);
                        }

                        if (declinedPermissionsSet != null && declinedPermissionsSet.size() > 0) {
                            List<String> declinedPermissionList = new ArrayList<String>(declinedPermissionsSet);
                            Gson gson = new Gson();
                            String permString = gson.toJson(declinedPermissionList);
                            editor.putString(PREF_KEY_FACEBOOK_DECLINED_PERMISSIONS, permString);
                        }

                        editor.putString(PREF_KEY_FACEBOOK_TOKEN, token);
                        editor.putString(PREF_KEY_FACEBOOK_APP_ID, appId);
                        editor.putString(PREF_KEY_FACEBOOK_USER_ID, userId);
                        editor.putString(PREF_KEY_FACEBOOK_SOURCE, source);
                        editor.putLong(PREF_KEY_FACEBOOK_EXPIRATION_TIME, expireTime);
                        editor.putLong(PREF_KEY_FACEBOOK_LAST_REFRESH_TIME, refreshTime);
                        // Written last in the same commit as the token fields, so the logged-in
                        // flag is never saved without them.
                        editor.putBoolean(PREF_KEY_FACEBOOK_LOGGED_IN, true);
                        editor.commit();
                    }
                });

    }

    /**
     * Starts a web-only Facebook login asking for publish_actions, unless a login has already been
     * saved. The result comes back through onActivityResult.
     */
    private void initiateFacebookLogin() {
        if (!isFacebookLoggedInAlready()) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);

            LoginManager.getInstance().logInWithPublishPermissions(this.getActivity(), Arrays.asList("publish_actions"));
        }
    }

    /**
     * Static reader of the Facebook on flag. Its default is false when the flag was never written.
     */
    public static boolean isFacebookSettingOn(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(PREF_KEY_FACEBOOK_SETTING_IS_ON, false);
    }

    private boolean isFacebookLoggedInAlready() {
        return getSharedPreferences().getBoolean(PREF_KEY_FACEBOOK_LOGGED_IN, false);
    }

    /**
     * Writes the on flag with a synchronous commit, so readers see the value as soon as this
     * returns.
     */
    private void setFacebookSetting(boolean isOn) {
        SharedPreferences.Editor e = getSharedPreferences().edit();
        e.putBoolean(PREF_KEY_FACEBOOK_SETTING_IS_ON, isOn);
        e.commit();
    }

    private void setTwitterSetting(boolean isOn) {
        SharedPreferences.Editor e = getSharedPreferences().edit();
        e.putBoolean(PREF_KEY_TWITTER_SETTING_IS_ON, isOn);
        e.commit();
    }

    /**
     * Hands every activity result to the Facebook callback manager, which calls the registered
     * login callback. It needs initializeFBCallbacks to have run first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v(TAG, "onActivityResult : requestCode=" + requestCode + "| resultCode=" + resultCode);

        mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops profile updates and drops the tracker, so no name is written after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFacebookProfileTracker != null) {
            mFacebookProfileTracker.stopTracking();
        }
        mFacebookProfileTracker = null;
    }
}
