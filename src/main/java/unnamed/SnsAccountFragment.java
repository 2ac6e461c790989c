/*
 * Builds a social-account settings screen from a preference resource and handles its Twitter and
 * Facebook posting switches. Turning a switch on starts a login. Twitter uses an OAuth page in a
 * full-screen WebView dialog; Facebook uses the SDK's LoginManager, whose result comes back
 * through onActivityResult. Login state, tokens, usernames and the per-network post flags live in
 * one private SharedPreferences file, opened from the context that onCreate sets, so onCreate must
 * run before any preference access. Switch summaries show the saved username, or the first
 * matching device account when none is saved.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.SnsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class SnsAccountFragment extends PreferenceFragment{
    private String logTag = "GameLive-SNSPrefsFrag";

    /**
     * Holds the Twitter screen name once known; hasTwitterAccount and a finished login both
     * overwrite it.
     */
    private String twitterUsername = "";

    /** Twitter specific variables */
    public final String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

    public final String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";

    /**
     * Built anew for each login dialog; the WebView callback creates a default instance if this is
     * null.
     */
    private Twitter twitter = null;

    private Dialog dialog = null;

    private WebView webView = null;

    private RequestToken requestToken;

    /**
     * True from twitterLogin until the dialog finishes a page, fails to get a request token or
     * handles a key. While it is true, the change listener ignores Twitter switch toggles.
     */
    private boolean twitterLoginInProgress = false;

    private String cachedString = null;

    /**
     * Set to the account's display name during the token exchange.
     */
    private String twitterScreenName = null;

    private String facebookUsername = "";

    /** Facebook */
    private CallbackManager callbackManager;

    private ProfileTracker profileTracker;

    private SharedPreferences preferences = null;
    private SnsAccountFragment fragment = this;
    private Context context = null;

    /**
     * Always attaches an empty argument bundle.
     */
    public static SnsAccountFragment newInstance() {

        SnsAccountFragment fragment = new SnsAccountFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    private SharedPreferences getPrefs() {
        // Opened once on first use; context must already be set by onCreate.
        if(preferences == null) {
            preferences = context.getSharedPreferences("com.samsung.android.game.gamelive.preference", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Returns true unless the clicked item is a switch and the network is down. In that case the
     * Facebook switch is also reset, which unchecks it only when no Facebook login is stored.
     */
    private Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String preferenceKey = preference.getKey();
            boolean stopPreferenceClickChange = true;
            if(preference instanceof SwitchPreference) {
                if(!NetworkUtil.isNetworkAvailable(context)) {
                    if (preferenceKey.equals("pref_facebook_post")) {
                        resetFacebookSwitch();
                    }
                    stopPreferenceClickChange = false;
                }
            }
            return stopPreferenceClickChange;
        }
    };


    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, Object newValue) {
            boolean chechedStatus = false;
            Log.v (logTag, "onPreferenceChange");
            String preferenceKey = preference.getKey();
            // The toast is only a notice; the Twitter branch below still runs while offline.
            if(!NetworkUtil.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN), Toast.LENGTH_SHORT).show();
            }
            if(preference instanceof SwitchPreference) {
                Boolean switchState = (Boolean)newValue;
                if (preferenceKey.equals("pref_twitter_post")) {
                    // While a Twitter login is running, toggles are accepted with no other effect.
                    if (twitterLoginInProgress == false) {
                        if (switchState == true) {
                            // The post flag is written as on before the login outcome is known. A
                            // failed, denied or backed-out login turns it off again through
                            // resetTwitterSwitch.
                            setTwitterPostOn(true);
                            twitterLogin();
                            // Returning false rejects the change, so the switch stays off until
                            // the login callback checks it. If a login is already stored, the
                            // change is accepted.
                            if (!getPrefs().getBoolean("isTwitterLogedIN", false)) {
                                return chechedStatus;
                            }
                        } else {
                            setTwitterPostOn(false);
                        }
                    }
                } else if (preferenceKey.equals("pref_facebook_post")) {
                    // Callbacks are registered before the login request so that its result has a
                    // CallbackManager to reach. Unlike the Twitter switch, this one turns on at
                    // once.
                    if (switchState == true && NetworkUtil.isNetworkAvailable(context)) {
                        startFacebookLogin();
                        requestFacebookPublishPermissions();
                        setFacebookPostOn(true);
                    } else {
                        setFacebookPostOn(false);
                        // Turning the switch on while offline is rejected, after the post flag has
                        // been stored as off.
                        if(switchState == true && !NetworkUtil.isNetworkAvailable(context)) {
                            return chechedStatus;
                        }
                    }
                }
            }
            return true;
        }
    };

    /**
     * Only acts when no Twitter login is stored. setChecked changes the switch without calling the
     * change listener.
     */
    private void resetTwitterSwitch() {
        if(context != null && getPrefs().getBoolean("isTwitterLogedIN", false) == false ) {
            SwitchPreference twitterSwitch = (SwitchPreference) findPreference("pref_twitter_post");
            if (twitterSwitch != null) {
                twitterSwitch.setChecked(false);
                setTwitterPostOn(false);
            }
        }
    }

    private void showTwitterLoginDialog() {
        if(context != null) {
            dialog = new Dialog(context,
                    com.sec.lvb.media.R.style.full_screen_dialog);
            // Must come before setContentView, since window features cannot be requested after
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_webview);
            dialog.show();
            webView = (WebView) dialog.findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            ConfigurationBuilder cb = SnsUtil.twitterConfiguration(consumerKey, consumerSecret);
            Configuration conf = cb.build();
            twitter = new TwitterFactory(conf).getInstance();
            try {
                // Requests a token tied to this callback URL. If that fails, the dialog closes,
                // the switch is reset and the login ends.
                requestToken = twitter.getOAuthRequestToken("oauth://twitterLogin");
            } catch (TwitterException e) {
                dialog.dismiss();
                if (fragment != null) {
                    fragment.resetTwitterSwitch();
                }
                this.twitterLoginInProgress = false;
                Log.e(logTag, "getOAuthRequestToken Failed" + e);
                return;
            }
            // The authorize page on the server this Twitter instance is set up for
            // (RequestToken.getAuthorizationURL would name the default server).
            String authorizationUrl = conf.getOAuthAuthorizationURL() + "?oauth_token=" + requestToken.getToken();
            // When the device has a Twitter account, its name, which hasTwitterAccount has just
            // put into twitterUsername, is passed as screen_name.
            if (hasTwitterAccount()) {
                webView.loadUrl(authorizationUrl + "&screen_name=" + twitterUsername);
            } else {
                webView.loadUrl(authorizationUrl);
            }
            webView.setWebViewClient(new WebViewClient() {
                // Keeps the verifier from being handled twice if a page carrying it finishes more
                // than once.
                private boolean pageHandled = false;

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (url.contains("oauth_verifier") && !pageHandled) {
                        pageHandled = true;
                        Uri uri = Uri.parse(url);
                        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                        dialog.dismiss();
                        if (twitter == null) {
                            twitter = new TwitterFactory().getInstance();
                        }
                        // If a login was stored in the meantime, the exchange is skipped.
                        if (!isTwitterLoggedIn()) {
                            try {
                                // Swaps the request token and verifier for an access token, then
                                // looks up the user to read the display name.
                                AccessToken _accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
                                long userID = _accessToken.getUserId();
                                User user = twitter.showUser(userID);
                                twitterScreenName = user.getName();
                                twitterUsername = _accessToken.getScreenName();
                                // Token, secret, screen name and the logged-in flag are saved in
                                // one commit; twitterLogin and resetTwitterSwitch check that flag.
                                SharedPreferences.Editor editor = getPrefs().edit();
                                editor.putString("oauth_token", _accessToken.getToken());
                                editor.putString("oauth_token_secret", _accessToken.getTokenSecret());
                                editor.putString("pref_twitter_username", twitterUsername);
                                editor.putBoolean("isTwitterLogedIN", true);
                                editor.commit();
                                SwitchPreference twitterSwitch = (SwitchPreference) findPreference("pref_twitter_post");
                                if (twitterSwitch != null) {
                                    // setChecked does not call the change listener, so no second
                                    // login starts.
                                    twitterSwitch.setChecked(true);
                                    setTwitterPostOn(true);
                                }
                                updateTwitterSummary(twitterUsername);
                            } catch (Exception e) {
                                // Any failure here resets the switch, which unchecks it only if
                                // the logged-in flag was not yet saved.
                                dialog.dismiss();
                                if (fragment != null) {
                                    fragment.resetTwitterSwitch();
                                }
                                Log.e(logTag, "Twitter Login Failed" + e.getMessage());
                            }
                        }
                    } else if (url.contains("denied")) {
                        dialog.dismiss();
                        if (fragment != null) {
                            fragment.resetTwitterSwitch();
                        }
                        Log.v(logTag, "Permission Denied for Login");
                    }
                    // Cleared after every finished page, whether or not that page carried a
                    // result.
                    twitterLoginInProgress = false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            });
            // The Back key-down is consumed. Back acts on key-up: it dismisses the dialog and resets
            // the switch.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    boolean keyHandled = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        keyHandled = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        keyHandled = true;
                        dialog.dismiss();
                        if (fragment != null) {
                            fragment.resetTwitterSwitch();
                        }
                        twitterLoginInProgress = false;
                    } else {
                        // Any other key also ends the in-progress state, without closing the
                        // dialog.
                        twitterLoginInProgress = false;
                    }
                    return keyHandled;
                }
            });
            // Back is left to the key listener above instead of cancelling the dialog.
            dialog.setCancelable(false);
        }
    }

    /**
     * Also stores the first device account's name in twitterUsername; when there are several
     * accounts, only the first is used.
     */
    private boolean hasTwitterAccount() {
        if(context != null) {
            AccountManager mAccountManager = AccountManager.get(context);
            if (mAccountManager != null) {
                Account[] twitterAccounts = mAccountManager.getAccountsByType("com.twitter.android.auth.login");
                if (twitterAccounts.length >= 1) {
                    twitterUsername = twitterAccounts[0].name;
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isTwitterLoggedIn() {
        Log.v(logTag, "isTwitterLoggedInAlready " + getPrefs().getBoolean("isTwitterLogedIN", false));
        return getPrefs().getBoolean("isTwitterLogedIN", false);
    }

    /**
     * The in-progress flag is set before the dialog opens so that toggles made while it is open
     * are ignored. When a login is already stored, nothing is shown.
     */
    private void twitterLogin() {
        Log.v(logTag, "myTwitterLogin");
        if (!isTwitterLoggedIn()) {
            this.twitterLoginInProgress = true;
            showTwitterLoginDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sns_account);
        // The context must be set here, before getPrefs and the account lookups use it.
        if (context == null) {
            context = getActivity();
        }
        if(context != null) {
            if (this.getPreferenceScreen() != null) {
                // Only direct children of the screen get the listeners; switches nested inside a
                // category would not.
                for (int i = 0; i < this.getPreferenceScreen().getPreferenceCount(); i++) {
                    Preference pref = this.getPreferenceScreen().getPreference(i);

                    if (pref instanceof SwitchPreference) {
                        SwitchPreference swPref = (SwitchPreference) pref;
                        swPref.setOnPreferenceChangeListener(changeListener);
                        swPref.setOnPreferenceClickListener(clickListener);
                    }
                }
            }

            /** Update Facebook with current facebook username */
            if (hasFacebookAccount()) {
                if (this.getPreferenceScreen() != null) {
                    SwitchPreference facebookSwitch = (SwitchPreference) findPreference("pref_facebook_post");
                    facebookSwitch.setSummary(facebookUsername);
                }
            }


            // Removed from the screen on every create, so that switch never shows.
            this.getPreferenceScreen().removePreference(findPreference("pref_googleplus_post"));

            // A saved name wins over the device account; an empty result leaves the summary as set
            // above or in the resource.
            twitterUsername = getSavedTwitterUsername();
            if (!twitterUsername.equals("")) {
                updateTwitterSummary(twitterUsername);
            }

            facebookUsername = getSavedFacebookUsername();
            if (!facebookUsername.equals("")) {
                updateFacebookSummary(facebookUsername);
            }
        }
    }

    private void updateTwitterSummary(String twitterUsername) {
        if (this.getPreferenceScreen() != null) {
            SwitchPreference twitterSwitch = (SwitchPreference) findPreference("pref_twitter_post");
            twitterSwitch.setSummary(twitterUsername);
        }
    }

    /**
     * Lookup order: the saved name, then the first Twitter account on the device, then the empty
     * string.
     */
    private String getSavedTwitterUsername() {
        if (getPrefs().getString("pref_twitter_username", "").equals("")) {
            if (hasTwitterAccount()) {
                return twitterUsername;
            } else {
                return "";
            }
        } else {
            return getPrefs().getString("pref_twitter_username", "");
        }
    }

    private boolean hasFacebookAccount() {
        if(context != null){
            AccountManager mAccountManager = AccountManager.get(context);
            if (mAccountManager != null) {
                Account[] facebookAccounts = mAccountManager.getAccountsByType("com.facebook.auth.login");

                if (facebookAccounts.length >= 1) {
                    facebookUsername = facebookAccounts[0].name;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only unchecks when no Facebook login is stored, so a logged-in user keeps the switch on.
     */
    private void resetFacebookSwitch()
    {
        if(context != null && getPrefs().getBoolean("pref_facebook_logged_in", false) == false ) {
            SwitchPreference facebookSwitch = (SwitchPreference) findPreference("pref_facebook_post");
            if (facebookSwitch != null) {
                facebookSwitch.setChecked(false);
                setFacebookPostOn(false);
            }
        }
    }

    private void updateFacebookSummary(String facebookUsername) {
        if (this.getPreferenceScreen() != null) {
            SwitchPreference facebookSwitch = (SwitchPreference) findPreference("pref_facebook_post");
            facebookSwitch.setSummary(facebookUsername);
        }
    }

    /**
     * Same lookup order as getSavedTwitterUsername: the saved name, then the first device account,
     * then the empty string.
     */
    private String getSavedFacebookUsername() {
        if (getPrefs().getString("pref_facebook_username", "").equals("")) {
            if (hasFacebookAccount()) {
                return facebookUsername;
            } else {
                return "";
            }
        } else {
            return getPrefs().getString("pref_facebook_username", "");
        }
    }

    private void startFacebookLogin() {
        // Each call initializes the SDK and creates a new CallbackManager and ProfileTracker,
        // replacing the fields.
        FacebookSdk.sdkInitialize(getActivity());

        callbackManager = CallbackManager.Factory.create();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile profile, Profile currentProfile) {
                // Saves and shows the new profile's name; a null profile is only logged.
                if (currentProfile != null) {
                    facebookUsername = currentProfile.getName();
                    SharedPreferences.Editor editor = getPrefs().edit();
                    editor.putString("pref_facebook_username", facebookUsername);
                    editor.commit();
                    updateFacebookSummary(facebookUsername);
                } else {
                    Log.v(logTag, "[SNS] Current profile is NULL");
                }

            }
        };

        // The raw callback type delivers an Object, which onSuccess casts to LoginResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess(Object o) {
                handleLoginSuccess((LoginResult) o);
            }

            @Override
            public void onCancel() {
                Log.v(logTag, "Login Cancel");
                resetFacebookSwitch();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.v(logTag, "Login Error : " + exception.getMessage() + " - " + exception.getCause());
                resetFacebookSwitch();
            }

            public void handleLoginSuccess(LoginResult loginResult){

                Log.v(logTag, "Login Success ");

                // Tracking starts only after a successful login, so the summary follows later
                // profile changes.
                if (profileTracker != null) {
                    profileTracker.startTracking();
                }

                com.facebook.AccessToken accessToken = loginResult.getAccessToken();

                SharedPreferences.Editor editor = getPrefs().edit();

                String token = accessToken.getToken();
                String applicationId = accessToken.getApplicationId();
                String userId = accessToken.getUserId();
                // Expiry and refresh times are stored as epoch milliseconds from Date.getTime.
                long expires = accessToken.getExpires().getTime();
                long lastRefresh = accessToken.getLastRefresh().getTime();
                String source = accessToken.getSource().toString();
                Set<String> permissions = accessToken.getPermissions();
                Set<String> declinePermissions = accessToken.getDeclinedPermissions();

                // Permission sets are stored as JSON arrays, and only when non-empty, so a list
                // stored earlier stays when the new set is empty.
                if (permissions != null && permissions.size() > 0) {
                    ArrayList<String> permissionsList = new ArrayList<String>(permissions);
                    editor.putString("pref_facebook_permissions", new Gson().toJson(permissionsList));
                }
                if (declinePermissions != null && declinePermissions.size() > 0) {
                    ArrayList<String> declinePermissionsList = new ArrayList<String>(declinePermissions);
                    editor.putString("pref_facebook_declined_permissions", new Gson().toJson(declinePermissionsList));
                }
                editor.putString("pref_facebook_token", token);
                editor.putString("pref_facebook_app_id", applicationId);
                editor.putString("pref_facebook_user_id", userId);
                editor.putString("pref_facebook_source", source);
                editor.putLong("pref_facebook_expire_time", expires);
                editor.putLong("pref_facebook_last_referesh_time", lastRefresh);
                // resetFacebookSwitch and requestFacebookPublishPermissions check this logged-in
                // flag.
                editor.putBoolean("pref_facebook_logged_in", true);
                editor.commit();
            }
        });
    }

    private void requestFacebookPublishPermissions() {
        // Skipped when a login is stored. Otherwise the login runs through the web flow only, and
        // its result returns through onActivityResult.
        if(!isFacebookLoggedIn()) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            LoginManager.getInstance().logInWithPublishPermissions(getActivity(), Arrays.asList("publish_actions"));
        }
    }

    private boolean isFacebookLoggedIn() {
        return getPrefs().getBoolean("pref_facebook_logged_in", false);
    }

    /**
     * Each post-flag setter commits at once, synchronously.
     */
    private void setFacebookPostOn(boolean isOn) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("pref_facebook_post_is_on", isOn);
        editor.commit();
    }
    private void setTwitterPostOn(boolean isOn) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("pref_twitter_post_is_on", isOn);
        editor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(logTag, "onActivityResult : requestCode="+requestCode+"| resultCode="+resultCode);
        // Facebook login results reach the registered callbacks only through this forwarding.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops profile updates so that no preference write or summary change runs after the
        // fragment is destroyed.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        profileTracker = null;
    }
}
