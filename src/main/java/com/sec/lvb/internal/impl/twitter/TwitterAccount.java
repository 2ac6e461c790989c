/*
 * Runs the Twitter OAuth sign-in for one shared account object and keeps the chosen screen name,
 * API key and secret in default SharedPreferences. chooseAccount stores the consumer key and
 * secret and posts a login event to EventHandler, which fetches a request token on its looper and
 * then, on the UI thread, shows a full-screen WebView dialog at the authentication URL. A redirect
 * carrying oauth_verifier posts a second event that exchanges it for an access token, saves it
 * through TwitterAccessTokenUtil and passes the screen name to setAccount.
 */
package com.sec.lvb.internal.impl.twitter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sec.lvb.R;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.LVBAccountBase;
import com.sec.lvb.manager.ILVBManager;

import java.net.HttpURLConnection;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 *
 * Provides support for logging into the twitter account.
 *
 */
public final class TwitterAccount extends LVBAccountBase {
    private static String TAG = Util.getLogTag(TwitterAccount.class);
    private static final String FIELD_TWITTER_OAUTH_VERIFIER = "TWITTER_OAUTH_VERIFIER";
    private static final String TWITTER_CURRENT_ACCOUNT_KEY = "TWITTER_CURRENT_ACCOUNT";
    private static final String TWITTER_API_KEY = "TWITTER_API_KEY";
    private static final String TWITTER_API_SECRET = "TWITTER_API_SECRET";
    private static final String TWITTER_FORCE_LOGIN = "TWITTER_FORCE_LOGIN";
    private static final int EVENT_TWITTER_PROCESS_LOGIN = 200;
    private static final int EVENT_TWITTER_PROCESS_OAUTH_VERIFIER = 201;
    private String mApiKey;
    private String mApiSecret;
    /**
     * Built in the login step with only consumer credentials, then reused in the verifier step to
     * exchange the request token.
     */
    private Twitter mTwitter;
    /**
     * Obtained in the login step and needed twice afterwards: for the authentication URL shown in
     * the WebView and for the access-token exchange, so the login event must run before the
     * verifier event.
     */
    private RequestToken mRequestToken;
    private AccessToken mAccessToken;
    private WebView mWebView;
    private Dialog mDialog; // It's utilized for login information.

    private static TwitterAccount mInstance = null;
    private Handler mEventHandler;

    /**
     * Twitter API error codes matched by getTwitterErrorType.
     */
    private static final int TWITTER_ERROR_CODE_ACCOUNT_SUSPENDED = 64;
    private static final int TWITTER_ERROR_CODE_ACCESS_TOKEN_EXPIRED_INVALID = 89;

    /**
     * Constructor for Twitter.
     */
    private TwitterAccount(Context context, String packageName) {
        super(context, packageName);
        mCurrentAccountPreferenceKey = TWITTER_CURRENT_ACCOUNT_KEY;
        loadAccounts();
    }

    /**
     * Lazily creates the single instance; once it exists, the context and package name of later
     * calls are ignored until resetInstance clears it.
     */
    public static synchronized TwitterAccount getInstance(Context context, String packageName) {
        if (mInstance == null) {
            mInstance = new TwitterAccount(context, packageName);
        }
        return mInstance;

    }

    /**
     * Must be called before chooseAccount, because chooseAccount posts to this handler; network
     * calls in handleMessage then run on the given looper rather than the UI thread.
     */
    public void initHandler(Looper looper) {
        mEventHandler = new EventHandler(looper);
    }

    /**
     * After this, the next getInstance builds a new object, which reloads the saved account from
     * preferences.
     */
    public static synchronized void resetInstance() {
        mInstance = null;
    }

    @Override
    public String getAccountName() {
        // Falls back to the saved preferences when no name is held in memory, so a name persisted
        // earlier is still returned.
        if (mChosenAccountName == null) {
            loadAccounts();
        }
        return mChosenAccountName;
    }

    public void chooseAccount(Activity activity, String key, String secret) {
        // The key and secret are stored before the login event is posted because the handler
        // builds its Twitter instance from them.
        super.chooseAccount(activity);
        mApiKey = key;
        mApiSecret = secret;
        mEventHandler.sendEmptyMessage(EVENT_TWITTER_PROCESS_LOGIN);
    }

    @Override
    public void loadAccounts() {
        // get saved account
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        mChosenAccountName = settings.getString(TWITTER_CURRENT_ACCOUNT_KEY, null);
        // The consumer key and secret are reloaded with the name, so getTwitterInstance can build
        // a configured client after a restart without chooseAccount.
        mApiKey = settings.getString(TWITTER_API_KEY, null);
        mApiSecret = settings.getString(TWITTER_API_SECRET, null);
        if (mChosenAccountName != null) {
            Log.d(TAG, "Loaded account " + mChosenAccountName);
        } else {
            Log.d(TAG, "No Saved accounts found");
        }
    }

    @Override
    public void saveAccount() {
        // save the account
        Log.d(TAG, " SaveAccount ");
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TWITTER_CURRENT_ACCOUNT_KEY, mChosenAccountName);
        editor.putString(TWITTER_API_KEY, mApiKey);
        editor.putString(TWITTER_API_SECRET, mApiSecret);
        editor.apply();
    }

    public AccessToken getAccessToken() {
        // Rereads the preference file on every call and caches the result, returning null when no
        // valid token pair is stored.
        mAccessToken = TwitterAccessTokenUtil.getAccessTokenFromPreference(mAppContext);
        return mAccessToken;
    }

    /**
     * To get Twitter instance.
     *
     * @param accessToken
     *        AccessToken is to be sent with each request.
     * @return Get the twitter instance.
     */
    public Twitter getTwitterInstance(AccessToken accessToken) {
        Configuration configuration;
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(mApiKey);
        builder.setOAuthConsumerSecret(mApiSecret);
        // With no access token the token fields are explicitly set to null, so the client carries
        // only consumer credentials, which is the state needed to request a new request token.
        if (accessToken == null) {
            Log.d(TAG, "Resetting AccessToken");
            builder.setOAuthAccessToken(null);
            builder.setOAuthAccessTokenSecret(null);
        }
        configuration = builder.build();
        TwitterFactory twitterFactory = new TwitterFactory(configuration);
        Twitter twitter;
        if (accessToken != null) {
            Log.d(TAG, "Getting with accessToken");
            twitter = twitterFactory.getInstance(accessToken);
        } else {
            twitter = twitterFactory.getInstance();
        }

        return twitter;
    }

    /**
     * To get Twitter account associated with device
     *
     * @return Twitter account configured for Device only if Twitter
     *                   account linked with device . Otherwise it returns null.
     */
    private String getDeviceTwitterAccount() {
        if (mAppContext != null) {
            AccountManager accountManager = AccountManager.get(mAppContext);
            if (accountManager != null) {
                // Only the first account of this account type is used; its name later pre-fills
                // the sign-in form as screen_name.
                Account[] accounts =
                        accountManager.getAccountsByType("com.twitter.android.auth.login");
                if (accounts.length >= 1) {
                    Log.d(TAG, " Device has twitter account");
                    return accounts[0].name;
                }
            }
        }
        return null;
    }

    public static int getTwitterErrorType(int statusCode, int errorcode) {
        int errorType = ILVBManager.ERROR_UNKNOWN;
        // The authorization check runs first, so a 401 status wins even when the error code is 64;
        // for example status 403 with code 64 gives ERROR_ACCOUNT_BLOCKED, and status 500 with
        // code 0 gives ERROR_UNKNOWN.
        if (errorcode == TWITTER_ERROR_CODE_ACCESS_TOKEN_EXPIRED_INVALID ||
            statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            errorType = ILVBManager.ERROR_AUTHORIZATION;
        } else if (TWITTER_ERROR_CODE_ACCOUNT_SUSPENDED == errorcode) {
            errorType = ILVBManager.ERROR_ACCOUNT_BLOCKED;
        }
        return errorType;
    }

    /**
     *
     * @return true if the next login has to force the user to sign in again,
     *         false otherwise.
     */
    private boolean isForceLogin() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        // Defaults to false when never set, so the first sign-in does not force a credentials
        // prompt.
        return settings.getBoolean(TWITTER_FORCE_LOGIN, false);
    }

    private void setForceLogin(boolean flag) {
        Log.d(TAG, "Setting force login " + flag);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TWITTER_FORCE_LOGIN, flag);
        editor.apply();
    }

    /**
     * Processes the login and verifier events in order on the looper passed to initHandler,
     * touching views only through runOnUiThread or WebView callbacks.
     */
    class EventHandler extends Handler {

        EventHandler(Looper myLooper) {
            super(myLooper);
        }

        /**
         * Displays the authentication webView-Dialog to user.
         *
         * In webView, This method launches a webpage with a twitter signin form. Here, the user
         * needs to enter their Twitter credentials and authorize access to your App. If the
         * authorization is performed successfully, twitter will respond with a OAuth verifier.
         */
        private void processLogin() {
            // Without a current activity no dialog is shown and no status is sent for this
            // attempt.
            if (mAppCurrentActivity != null) {
                mDialog = new Dialog(mAppCurrentActivity, R.style.lvb_full_screen_dialog);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.lvb_webview_layout);
                WindowManager.LayoutParams window = new WindowManager.LayoutParams();
                // The current window attributes are copied and only size and gravity changed, so
                // the dialog fills the screen while keeping its other settings.
                window.copyFrom(mDialog.getWindow().getAttributes());
                window.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.gravity = Gravity.CENTER;
                mDialog.getWindow().setAttributes(window);
                // Resizing for the soft keyboard keeps the sign-in form visible while the user
                // types.
                mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                final ImageView closeButton =
                        (ImageView) mDialog.findViewById(R.id.lvb_webview_ic_close);
                final ProgressBar progressBar =
                        (ProgressBar) mDialog.findViewById(R.id.progressBar);
                // Matches the 0 to 100 range that onProgressChanged reports.
                progressBar.setMax(100);
                mWebView = (WebView) mDialog.findViewById(R.id.lvb_webView);
                // The Twitter sign-in page needs JavaScript, and a fixed 100 percent text zoom
                // keeps its layout independent of the system font size.
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setTextZoom(100);
                mWebView.setWebViewClient(new WebViewClient() {
                    // Guards against handling the verifier twice when onPageFinished fires more
                    // than once for the redirect URL.
                    private boolean authComplete;

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        closeButton.setVisibility(View.VISIBLE);
                    }

                    // If authentication is successful, then retrieve OAuth
                    // verifier and send the result to user via event listener.
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (url.contains("oauth_verifier") && !authComplete) {
                            // Forcing login after success means the next sign-in asks for
                            // credentials again instead of reusing the web session.
                            setForceLogin(true);
                            authComplete = true;
                            Uri uri = Uri.parse(url);
                            String verifier = uri.getQueryParameter("oauth_verifier");
                            mDialog.dismiss();
                            // Send oauth_verifier to twitter and complete the process
                            Message msg = mEventHandler
                                    .obtainMessage(EVENT_TWITTER_PROCESS_OAUTH_VERIFIER);
                            Bundle args = new Bundle();
                            args.putString(FIELD_TWITTER_OAUTH_VERIFIER, verifier);
                            msg.setData(args);
                            mEventHandler.sendMessage(msg);
                        } else if (url.contains("denied")) {
                            mDialog.dismiss();
                            resetAccount();
                            sendCompleteMessage(ILVBManager.STATUS_TWITTER_INITIALIZATION,
                                    false);
                            Log.v(TAG, "Permission Denied for Login");
                        }
                    }
                });
                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        if (progressBar != null) {
                            progressBar.setProgress(progress);
                        }
                    }
                });

                // add hard key listener for WebView
                mWebView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Only key-down is handled, so each back press is acted on once rather
                        // than also on key-up.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    // Back first walks the WebView history; only on the first page
                                    // does it end the attempt.
                                    if (mWebView.canGoBack()) {
                                        mWebView.goBack();
                                        return true;
                                    } else {
                                        setForceLogin(true);
                                        // Cancelling reports success only if an account was
                                        // already chosen, so a previous login stays valid after
                                        // the user backs out.
                                        if (mChosenAccountName == null) {
                                            sendCompleteMessage(
                                                    ILVBManager.STATUS_TWITTER_INITIALIZATION,
                                                    false);
                                        } else {
                                            sendCompleteMessage(
                                                    ILVBManager.STATUS_TWITTER_INITIALIZATION,
                                                    true);
                                        }
                                    }
                                    break;
                                default:
                                    Log.d(TAG, "Unhandled Key event " + keyCode);
                                    break;
                            }
                        }
                        // Returning false leaves the event unconsumed, so the dialog's own back
                        // handling can still run.
                        return false;
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same result rule as the back key: success if an account was chosen
                        // earlier, otherwise failure.
                        setForceLogin(true);
                        mDialog.cancel();
                        if (mChosenAccountName == null) {
                            sendCompleteMessage(ILVBManager.STATUS_TWITTER_INITIALIZATION,
                                    false);
                        } else {
                            sendCompleteMessage(ILVBManager.STATUS_TWITTER_INITIALIZATION,
                                    true);
                        }
                    }
                });

                String account = getDeviceTwitterAccount();
                StringBuilder urlBuilder = new StringBuilder();
                if (account != null) {
                    // For example, with device account name alice the URL becomes the
                    // authentication URL plus &screen_name=alice, and &force_login=true is added
                    // when the flag is set.
                    urlBuilder.append(mRequestToken.getAuthenticationURL() + "&screen_name=" + account);
                } else {
                    urlBuilder.append(mRequestToken.getAuthenticationURL());
                }

                if (isForceLogin()) {
                    Log.d(TAG, "Its force login");
                    urlBuilder.append("&force_login=true");
                    // The flag is cleared once used, so only the sign-in right after a success,
                    // back press or close is forced.
                    setForceLogin(false);
                }
                mWebView.loadUrl(urlBuilder.toString());
                mDialog.show();
            }
        }

        /**
         * Handling the message
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "Received message " + msg.what);
            switch (msg.what) {
                case EVENT_TWITTER_PROCESS_LOGIN:
                    // A client without an access token is needed to ask for a fresh request token;
                    // this network call runs on the handler's looper.
                    mTwitter = getTwitterInstance(null);
                    try {
                        mRequestToken = mTwitter.getOAuthRequestToken();
                    } catch (TwitterException ex) {
                        Log.e(TAG, " Exception while getting request Token " + ex);
                        sendCompleteMessage(ILVBManager.STATUS_TWITTER_INITIALIZATION, false);
                        break;

                    } catch (IllegalStateException ex) {
                        Log.e(TAG, " Exception while getting request Token " + ex);
                        sendCompleteMessage(ILVBManager.STATUS_TWITTER_INITIALIZATION, false);
                        break;

                    }
                        /*call to start logging in*/
                    mAppCurrentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                /*call to start logging in*/
                            processLogin();
                        }
                    });
                    break;
                case EVENT_TWITTER_PROCESS_OAUTH_VERIFIER:
                        /*
                          * oAuth verifier has to be verified and twitter instance with
                          * proper credentials will be created
                          */
                    if (mTwitter == null) {
                        mTwitter = getTwitterInstance(null);
                    }
                    try {
                        String oAuthVerifier = msg.getData().getString(
                                FIELD_TWITTER_OAUTH_VERIFIER);
                        mAccessToken = mTwitter.getOAuthAccessToken(mRequestToken, oAuthVerifier);
                        // The token is saved before setAccount runs, so getAccessToken reads the
                        // new pair once the account is recorded.
                        TwitterAccessTokenUtil.saveAccessToken(mAppContext, mAccessToken);
                        setAccount(ILVBManager.STATUS_TWITTER_INITIALIZATION,
                                mAccessToken.getScreenName(), true);
                        Log.d(TAG, "Twitter login success");

                    } catch (Exception e) {
                        mDialog.dismiss();
                        sendCompleteMessage(ILVBManager.STATUS_TWITTER_INITIALIZATION, false);
                        Log.e(TAG, "Twitter Login Failed" + e);
                    }
                    break;
                default:
                    Log.d(TAG, "Event not supported " + msg.what);
                    break;
            }
        }
    }

}
