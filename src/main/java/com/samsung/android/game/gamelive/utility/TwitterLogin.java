/*
 * Runs a Twitter OAuth sign-in in a full-screen WebView dialog and mirrors the outcome onto a
 * settings switch, its container view and stored preferences. One shared instance is used, and
 * getInstance rebinds the static context, switch and container on each call. showLoginDialog
 * builds the dialog and starts LoginTask, which obtains a request token off the main thread and
 * then loads the authentication page. The page client then waits for a finished page carrying
 * oauth_verifier or "denied". Success saves the access token and turns posting on; failure,
 * denial, back or close goes through resetLogin.
 */
package com.samsung.android.game.gamelive.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import unnamed.AppPrefs;

public class TwitterLogin {

    /**
     * Replaced on every getInstance call. finishIfPending casts it to Activity, so callers that
     * mark a pending finish must pass an Activity.
     */
    private static Context sContext;
    private static Switch sSwitchView;
    private static LinearLayout sContainer;

    /**
     * Read from string resources only when the instance is first created, so later contexts do not
     * reload them.
     */
    private static String apiSecret;
    private static String apiKey;
    private String logTag = "GameLive-TwitterLogin";
    private static TwitterLogin instance = null;
    private Dialog dialog = null;
    private WebView webView = null;

    private Twitter twitter = null;
    private RequestToken requestToken = null;
    /**
     * Passed to getOAuthRequestToken as the callback URL, so after approval the WebView is sent
     * there with oauth_verifier in its query.
     */
    private final String authorizeUrl = "http://twitter.com/oauth/authorize?force_login=true";

    /**
     * Set from the first Twitter account on the device as a sign-in hint, then replaced by the
     * screen name in the access token.
     */
    private String screenName = "";
    private LoginTask loginTask;

    private LinearLayout loadingProgress;
    private ImageView closeIcon;

    /**
     * Set by markPendingFinish and cleared by finishIfPending before finishing, so the activity is
     * finished at most once per mark.
     */
    private boolean pendingFinish = false;

    /**
     * Created with no looper argument, so it posts to the thread that first calls getInstance.
     * Background work uses it for toasts and view updates.
     */
    private final Handler handler = new Handler();

    private TwitterLogin() {
    }

    /**
     * Synchronized so that two first calls cannot build two instances.
     */
    public synchronized static TwitterLogin getInstance(Context _context, Switch _switch, LinearLayout container) {

        if (instance == null) {
            instance = new TwitterLogin();

            apiSecret = _context.getString(R.string.MIDS_GLS_TWITTER_APISECRET);
            apiKey = _context.getString(R.string.MIDS_GLS_TWITTER_APIKEY);
        }

        sContext = _context;
        sSwitchView = _switch;
        sContainer = container;

        return instance;
    }

    /**
     * Enables the container and its tv_title child only while a Twitter login is stored. The
     * container must contain that id, or findViewById returns null.
     */
    private void updateViewsEnabled() {
        if (sContainer != null) {
            if (AppPrefs.isTwitterLoggedIn(sContext)) {
                sContainer.setEnabled(true);
                final TextView title = (TextView) sContainer.findViewById(R.id.tv_title);
                title.setEnabled(true);
            } else {
                sContainer.setEnabled(false);
                final TextView title = (TextView) sContainer.findViewById(R.id.tv_title);
                title.setEnabled(false);
            }
        }
    }

    public void markPendingFinish() {
        pendingFinish = true;
    }

    /**
     * The flag is cleared before finishing, so when both a direct call and a posted resetLogin
     * reach this method, only the first one finishes.
     */
    private void finishIfPending() {
        if (pendingFinish) {
            pendingFinish = false;
            GameLiveUtil.showPreStreamPanelIfGame(sContext);
            ((Activity)sContext).finish();
        }
    }

    /**
     * The view updates are posted to the handler, so this can be called from LoginTask's
     * background thread. loadingProgress must already be set by showLoginDialog for the posted
     * runnable to work. cancel(true) also interrupts the task if it is still running.
     */
    private void resetLogin() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sSwitchView != null) {

                    sSwitchView.setChecked(false);
                }

                loadingProgress.setVisibility(View.GONE);

                AppPrefs.setTwitterPostOn(sContext, false);
                updateViewsEnabled();

                finishIfPending();
            }
        });

        if (loginTask != null) {

            loginTask.cancel(true);
        }
    }

    /**
     * Only the first account of the type is used: its name becomes screenName and true is
     * returned, while a missing context or no account yields false.
     */
    private boolean hasTwitterAccount() {

        if (sContext != null) {

            AccountManager accManager = AccountManager.get(sContext);

            if (accManager != null) {

                Account[] accounts = accManager.getAccountsByType("com.twitter.android.auth.login");

                if (accounts.length >= 1) {

                    screenName = accounts[0].name;

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The dialog is built only when a context is set, but LoginTask starts either way; without a
     * context, its request step does nothing.
     */
    public void showLoginDialog() {

        if (sContext != null) {

            dialog = new Dialog(sContext, R.style.full_screen_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_webview);
            dialog.show();

            webView = (WebView) dialog.findViewById(R.id.webView);
            closeIcon = (ImageView)dialog.findViewById(R.id.icon_close);
            loadingProgress = (LinearLayout)dialog.findViewById(R.id.loadingProgress);

            // The progress view stays visible until the first page finishes loading or the login
            // is reset.
            loadingProgress.setVisibility(View.VISIBLE);

            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Closing counts as a cancel only while posting is off. If posting is already
                    // on, the switch is set back to checked and the stored login is left alone.
                    if (!AppPrefs.isTwitterPostOn(sContext)) {

                        resetLogin();
                    }

                    else {

                        if (sSwitchView != null) {

                            sSwitchView.setChecked(true);
                        }
                    }

                    dialog.dismiss();

                    finishIfPending();
                }
            });

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    boolean result = false;

                    // Back's ACTION_DOWN is consumed so back acts only on ACTION_UP, once per press.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                        result = true;

                    } else if (event.getAction() == KeyEvent.ACTION_UP) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            TwitterLogin.this.dialog.dismiss();
                            resetLogin();
                            result = true;
                        }
                    }

                    return result;
                }
            });

            // Non-cancelable, so back reaches the key listener above and goes through resetLogin
            // instead of only closing the dialog.
            dialog.setCancelable(false);

        }

        loginTask = new LoginTask();
        loginTask.execute();
    }

    /**
     * doInBackground's result is always null, because requestAuthToken returns null on every path;
     * loadAuthPage works from the requestToken field instead of its argument.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return requestAuthToken(params);
        }

        @Override
        protected void onPostExecute(String url) {
            loadAuthPage(url);
        }

        /**
         * Builds a Twitter client from the stored key pair, then fetches a request token. Every
         * failure shows a toast through the handler, resets the login and dismisses the dialog.
         */
        protected String requestAuthToken(String... args) {

            if (sContext != null) {

                ConfigurationBuilder builder = SnsUtil.twitterConfiguration(apiKey, apiSecret);
                Configuration config = builder.build();
                TwitterFactory tf = new TwitterFactory(config);

                try {
                    twitter = tf.getInstance();
                } catch (AssertionError e) {

                    // Toasts need a looper thread, so the toast is posted rather than shown from
                    // the background thread.
                    handler.post(new Runnable() {

                        public void run() {
                            Toast.makeText(sContext,
                                    R.string.DREAM_GLS_TPOP_COULDNT_CONNECT_TO_SERVER_TRY_AGAIN_LATER_ABB,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    resetLogin();
                    dialog.dismiss();

                    Log.e(logTag,
                            "doInBackground, AssertionError " + e.getMessage());
                    return null;
                } catch (Exception e) {

                    handler.post(new Runnable() {

                        public void run() {

                            Toast.makeText(sContext,
                                    R.string.DREAM_GLS_TPOP_COULDNT_CONNECT_TO_SERVER_TRY_AGAIN_LATER_ABB,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                    resetLogin();
                    dialog.dismiss();

                    Log.e(logTag,
                            "doInBackground, Exception " + e.getMessage());
                    return null;
                }

                try {
                    requestToken = twitter.getOAuthRequestToken(authorizeUrl);
                } catch (TwitterException e) {

                    handler.post(new Runnable() {

                        public void run() {
                            Toast.makeText(sContext,
                                    R.string.DREAM_GLS_TPOP_COULDNT_CONNECT_TO_SERVER_TRY_AGAIN_LATER_ABB,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    resetLogin();
                    dialog.dismiss();

                    Log.e(logTag,
                            "doInBackground, TwitterException "
                                    + e.getMessage());
                }
            }

            return null;
        }

        protected void loadAuthPage(String url) {

            if (requestToken != null) {
                // The sign-in page on the server this Twitter instance is set up for
                // (RequestToken.getAuthenticationURL would name the default server).
                String authenticationUrl = twitter.getConfiguration().getOAuthAuthenticationURL()
                        + "?oauth_token=" + requestToken.getToken();

                // With a Twitter account on the device, its name is added as screen_name so the
                // page can offer it.
                if (hasTwitterAccount()) {

                    webView.loadUrl(authenticationUrl + "&screen_name=" + screenName);

                } else {

                    webView.loadUrl(authenticationUrl);
                }

                webView.setWebViewClient(new WebViewClient() {
                    // Makes the verifier exchange happen at most once, even if several finished
                    // pages carry oauth_verifier.
                    private boolean handled = false;

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        loadingProgress.setVisibility(View.GONE);

                        // A URL carrying oauth_verifier is the callback page after approval, and
                        // its verifier completes the token exchange.
                        if (url.contains("oauth_verifier") && !handled) {
                            handled = true;
                            Uri uri = Uri.parse(url);
                            final String verifier = uri
                                    .getQueryParameter("oauth_verifier");

                            dialog.dismiss();

                            // Only reached if the client was never built; it uses a
                            // default-configured factory, not the configuration built in
                            // requestAuthToken.
                            if (twitter == null) {
                                twitter = new TwitterFactory().getInstance();
                            }

                            if (!AppPrefs.isTwitterLoggedIn(sContext)) {

                                // The token exchange and the user lookup are network calls, so
                                // they run on a new thread, and every UI change is posted back
                                // through the handler.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {
                                            AccessToken accessToken = twitter
                                                    .getOAuthAccessToken(requestToken,
                                                            verifier);
                                            long userId = accessToken.getUserId();
                                            twitter.showUser(userId);
                                            screenName = accessToken.getScreenName();

                                            AppPrefs.saveTwitterLogin(sContext, accessToken, screenName);

                                            handler.post(new Runnable() {

                                                public void run() {

                                                    if (sSwitchView != null) {

                                                        sSwitchView.setChecked(true);
                                                    }
                                                }
                                            });

                                            // Saving the login, checking the switch and turning
                                            // posting on happen in that order; an exception at any
                                            // earlier step skips the rest and resets instead.
                                            AppPrefs.setTwitterPostOn(sContext, true);
                                            handler.post(new Runnable() {

                                                public void run() {
                                                    updateViewsEnabled();
                                                }
                                            });

                                        } catch (Exception e) {

                                            handler.post(new Runnable() {

                                                public void run() {
                                                    dialog.dismiss();
                                                    resetLogin();
                                                }
                                            });

                                            Log.e(logTag,"Twitter Login Failed" + e.getMessage());
                                        }

                                        // Posted after either outcome. On failure, it runs before
                                        // the reset's own posted finish, which then finds the flag
                                        // already cleared.
                                        handler.post(new Runnable() {

                                            public void run() {
                                                finishIfPending();
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                // The stored login is kept, and the sign-in ends as a new one does.
                                if (sSwitchView != null) {
                                    sSwitchView.setChecked(true);
                                }
                                AppPrefs.setTwitterPostOn(sContext, true);
                                updateViewsEnabled();
                                finishIfPending();
                            }

                        } else if (url.contains("denied")) {
                            dialog.dismiss();
                            resetLogin();
                            Log.v(logTag, "Permission Denied for Login");
                        } else {

                            // Every other finished page, such as the sign-in page itself, leaves
                            // the login in progress.
                        }
                    }

                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                });
            }
        }
    }

}
