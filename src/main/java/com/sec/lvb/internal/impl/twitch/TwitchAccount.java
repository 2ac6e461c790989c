/*
 * Signs a user into Twitch through an OAuth implicit-grant page shown in a full-screen WebView
 * dialog, fetches the user's profile, and keeps the account in the default shared preferences.
 * chooseAccount builds the dialog on the activity's UI thread and loads the authorize URL. The
 * WebView client checks each finished page for a token or a denial and posts a message to the
 * event handler. The handler calls the user endpoint and only on success copies the pending mTemp
 * values into the live fields. initHandler must run before a login page finishes, because that
 * callback posts to mEventHandler, and getInstance returns one shared object until resetInstance
 * clears it.
 */
package com.sec.lvb.internal.impl.twitch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sec.lvb.R;
import com.sec.lvb.internal.LVBHTTPHelper;
import com.sec.lvb.internal.LVBHTTPHelper.ResponseStatus;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.LVBAccountBase;
import com.sec.lvb.manager.ILVBManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields starting with mTemp hold the values of a login in progress. The live fields take them
 * only after the profile request returns 200, or when the dialog is left while a pending account
 * name is set.
 */
public final class TwitchAccount extends LVBAccountBase {

    private static TwitchAccount mInstance = null;
    private static String TAG = Util.getLogTag(TwitchAccount.class);
    /**
     * Preference keys that saveAccount writes and resetAccount clears; deviceHasTwitchAccount
     * reads back the account name, token and user name.
     */
    private static final String TWITCH_ACCOUNT_NAME = "TWITCH_ACCOUNT_NAME";
    private static final String TWITCH_ACCESS_TOKEN = "TWITCH_ACCESS_TOKEN";
    private static final String TWITCH_USER_NAME = "TWITCH_USER_NAME";
    private static final String TWITCH_EMAIL = "TWITCH_EMAIL";
    private static final String DEFAULT_BASE_URL = "https://api.twitch.tv/kraken";
    /**
     * The scopes are joined with '+' because the string goes straight into the authorize query.
     */
    private static final String SCOPES = "user_read+channel_read+channel_editor+chat_login";
    /**
     * The redirect target never has to load; onPageFinished only looks for the token or denial
     * marker in the URL.
     */
    private static final String REDIRECT_URI = "http://localhost";
    private static final String USER_URL = "https://api.twitch.tv/kraken/user";
    /**
     * Sent as the Accept header to select version 5 of the API.
     */
    private static final String TWITCH_API_VERSION = "application/vnd.twitchtv.v5+json";
    private Dialog mDialog;
    private WebView webView;
    private String mUserName;
    private String mDisplayName;
    private String mEmail;
    private String mAccessToken;
    private String mTempAccessToken;
    private String mTempChosenAccountName;
    private String mTempUserName;
    private String mTempDisplayName;
    private String mTempEmail;

    private static final int EVENT_TWITCH_PROCESS_ACCESS_TOKEN = 300;
    private static final int EVENT_TWITCH_PROCESS_AUTHORIZATION_DENIED = 301;
    /**
     * Serves both as the progress bar maximum, matching the 0 to 100 range WebView reports, and as
     * a 100 percent text zoom.
     */
    private static final int CONSTANT_HUNDRED = 100;
    private Handler mEventHandler;

    /**
     * Runs on the looper passed to initHandler, so getUserDetails does its network call on that
     * looper's thread rather than inside the WebView callback.
     */
    class EventHandler extends Handler {

        EventHandler(Looper looper) {
            super(looper);
        }

        /**
         * Reports an authorization error under the select-account status with an empty bundle, and
         * does nothing when no listener is set.
         */
        private void sendErrorMsg() {
            if (null != mListener) {
                Bundle bundle = new Bundle();
                // authentication failed event with its error code
                mListener.onReceiveEventStatus(ILVBManager.STATUS_SELECT_ACCOUNT, ILVBManager.ERROR_AUTHORIZATION, bundle);
            }
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
            case EVENT_TWITCH_PROCESS_ACCESS_TOKEN:
                // Any non-200 result, including the 500 returned for an unreadable JSON body,
                // reports an error and leaves the live account fields unchanged.
                if (HttpURLConnection.HTTP_OK != getUserDetails()) {
                    sendErrorMsg();
                } else {
                    // Pending values are promoted only after the profile fetch succeeds, so a
                    // failed login never replaces the live token.
                    mAccessToken = mTempAccessToken;
                    mUserName = mTempUserName;
                    mDisplayName = mTempDisplayName;
                    mEmail = mTempEmail;
                    setAccount(mDisplayName, true);
                }
                break;
            case EVENT_TWITCH_PROCESS_AUTHORIZATION_DENIED:
                sendErrorMsg();
                break;
            default:
                Log.d(TAG, "Event not supported " + message.what);
            }
        }
    }

    /***
     * Create a instance of TwitchAccount
     */
    private TwitchAccount(Context context, String client) {
        super(context, client);
        // The base class is told which preference key holds the current account name before
        // loadAccounts runs.
        mCurrentAccountPreferenceKey = TWITCH_ACCOUNT_NAME;
        loadAccounts();
    }

    /***
     * Get a thread safe instance of the TwitchAccount
     */
    public static synchronized TwitchAccount getInstance(Context context,
            String client) {
        // Because the method is synchronized, only one instance is created. Later calls ignore
        // their arguments: getInstance(a, "x") followed by getInstance(b, "y") returns the object
        // built with "x".
        if (null == mInstance) {
            mInstance = new TwitchAccount(context, client);
        }
        return mInstance;
    }

    void initHandler(Looper looper) {
        mEventHandler = new EventHandler(looper);
    }

    /***
     * Creates a view to initiate WebView based authentication
     */
    private void init(Activity activity) {
        mDialog = new Dialog(activity, R.style.lvb_full_screen_dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.lvb_webview_layout);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the window's current attributes keeps the theme's other settings, so only width,
        // height and gravity are overridden.
        layoutParams.copyFrom(mDialog.getWindow().getAttributes());
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(layoutParams);

        final ImageView closeIcon = (ImageView) mDialog
                .findViewById(R.id.lvb_webview_ic_close);
        final ProgressBar progressBar = (ProgressBar) mDialog
                .findViewById(R.id.progressBar);
        progressBar.setMax(CONSTANT_HUNDRED);

        webView = (WebView) mDialog.findViewById(R.id.lvb_webView);
        // Resumes the view and the process-wide WebView timers in case an earlier pause stopped
        // them, since the login page runs JavaScript.
        webView.onResume();
        webView.resumeTimers();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(CONSTANT_HUNDRED);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (null != progressBar) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                closeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
                if (url.contains("access_token=")) {
                    Log.d(TAG, "Login Success");
                    Util.clearCookies();
                    mTempAccessToken = extractAccessToken(url);
                    mEventHandler.sendEmptyMessage(
                            EVENT_TWITCH_PROCESS_ACCESS_TOKEN);
                    mDialog.cancel();
                } else if (url.contains("error=access_denied")) {
                    Log.d(TAG, "Login Failure: Access Denied");
                    mEventHandler.sendEmptyMessage(
                            EVENT_TWITCH_PROCESS_AUTHORIZATION_DENIED);
                    mDialog.cancel();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (null != progressBar) {
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back first steps through page history, and ends the login only on the
                        // first page. After that it returns false, so the key event is not
                        // consumed.
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        } else {
                            Util.clearCookies();
                            // With no pending account name, the flow completes as failed.
                            // Otherwise the pending values become live and it completes as
                            // successful.
                            if (null == mTempChosenAccountName) {
                                sendCompleteMessage(false);
                            } else {
                                mAccessToken = mTempAccessToken;
                                mUserName = mTempUserName;
                                mDisplayName = mTempDisplayName;
                                mEmail = mTempEmail;
                                sendCompleteMessage(true);
                            }
                        }
                        break;

                    default:
                        Log.d(TAG, "Unhandled Key event " + keyCode);
                        break;
                    }
                }
                return false;
            }

        });

        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close icon ends the flow the same way as Back on the first page, but it also
                // cancels the dialog itself.
                Util.clearCookies();
                mDialog.cancel();
                if (null == mTempChosenAccountName) {
                    sendCompleteMessage(false);
                } else {
                    mAccessToken = mTempAccessToken;
                    mUserName = mTempUserName;
                    mDisplayName = mTempDisplayName;
                    mEmail = mTempEmail;
                    sendCompleteMessage(true);
                }
            }
        });
    }

    /***
     * Extracts access token from given URL
     */
    private String extractAccessToken(String url) {

        String accessToken = null;
        String[] keypair = url.split("&")[0].split("=");
        if (keypair.length > 1) {
            accessToken = keypair[1];
            int length = 0;
            if (null != accessToken) {
                length = accessToken.length();
            }
            Log.d(TAG, "Token size is " + length);
        }
        return accessToken;
    }

    /**
     * The next getInstance call builds a fresh object with the arguments it is given.
     */
    static synchronized void resetInstance() {
        mInstance = null;
    }

    /***
     * Returns the chosen account name, resetting the stored account when no
     * saved Twitch account is found
     *
     * @return String
     */
    @Override
    public String getAccountName() {
        // The account name is re-read from preferences on each call. If the saved name or token is
        // missing or empty, all stored keys are cleared and null is returned, because resetAccount
        // nulls mChosenAccountName.
        if (!deviceHasTwitchAccount()) {
            resetAccount();
        }
        return mChosenAccountName;
    }

    /***
     * Loads the account name and access token saved in shared preferences
     */
    private boolean deviceHasTwitchAccount() {
        boolean ret = false;
        if (null != mAppContext) {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(mAppContext);
            String chosenAccountName = sharedPref
                    .getString(TWITCH_ACCOUNT_NAME, null);
            String accessToken = sharedPref
                    .getString(TWITCH_ACCESS_TOKEN, null);
            // Both the name and the token must be non-empty. The user name may still come back
            // null, and the email is not read here.
            if ((null != chosenAccountName && chosenAccountName.length() != 0)
                    && (null != accessToken && accessToken.length() != 0)) {
                mChosenAccountName = chosenAccountName;
                mAccessToken = accessToken;
                mUserName = sharedPref.getString(TWITCH_USER_NAME, null);
                ret = true;
            }
        }
        return ret;
    }

    /***
     * Remove the account preferences
     *
     */
    @Override
    public void resetAccount() {
        mChosenAccountName = null;

        if (null != mAppContext) {
            Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    mAppContext).edit();
            // Putting null for a key removes it from SharedPreferences. apply writes to disk
            // asynchronously.
            editor.putString(TWITCH_ACCOUNT_NAME, null);
            editor.putString(TWITCH_ACCESS_TOKEN, null);
            editor.putString(TWITCH_EMAIL, null);
            editor.putString(TWITCH_USER_NAME, null);
            editor.apply();
        }
    }

    @Override
    public void chooseAccount(Activity activity) {
        super.chooseAccount(activity);

        // The dialog and WebView are created inside runOnUiThread because views must be built on
        // the UI thread.
        mAppCurrentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                init(mAppCurrentActivity);
                mDialog.show();
                String queryParams = String.format(Locale.US,
                        "%s/oauth2/authorize?" + "response_type=token&"
                                + "client_id=%s&" + "redirect_uri=%s&"
                                + "scope=%s&" + "force_verify=true",
                        DEFAULT_BASE_URL, mClientId, REDIRECT_URI, SCOPES);
                webView.loadUrl(Util.url(queryParams));
            }

        });
    }

    /***
     * Save account name, access token, email and user name to shared
     * preferences
     */
    @Override
    public void saveAccount() {
        // Only the live fields are saved, never the pending mTemp values.
        Editor editor = PreferenceManager.getDefaultSharedPreferences(
                mAppContext).edit();
        editor.putString(TWITCH_ACCOUNT_NAME, mChosenAccountName);
        editor.putString(TWITCH_ACCESS_TOKEN, mAccessToken);
        editor.putString(TWITCH_EMAIL, mEmail);
        editor.putString(TWITCH_USER_NAME, mUserName);
        editor.apply();
    }

    /***
     * Return the current access token
     *
     * @return String
     */
    String getAccessToken() {
        return mAccessToken;
    }

    /***
     * Fetch the user details and return the HTTP response status
     */
    private int getUserDetails() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", TWITCH_API_VERSION);
        headers.put("Accept-Charset", "utf-8");
        // The API expects the client id with every request, alongside the version Accept header.
        headers.put("Client-ID", mClientId);
        // A pending login token takes priority over the saved one. verifyAccount sets the pending
        // token aside while it runs, so it checks the saved one.
        String accessToken = String.format(Locale.US, "%s",
                mTempAccessToken != null ? mTempAccessToken : mAccessToken);
        // The chosen token becomes, for example, "OAuth abc123".
        String authHeader = String.format(Locale.US, "OAuth %s", accessToken);
        headers.put("Authorization", authHeader);
        ResponseStatus responseStatus = new ResponseStatus();
        try {
            String userDetailsResponse = LVBHTTPHelper
                    .httpGetRequest(USER_URL, headers, responseStatus);
            // The body is parsed only on 200. getString throws JSONException when a field is
            // missing, which maps to 500 below.
            if (HttpURLConnection.HTTP_OK == responseStatus.get()) {
                JSONObject responseJSON = new JSONObject(
                        userDetailsResponse.toString());
                mTempDisplayName = responseJSON.getString("display_name");
                mTempEmail = responseJSON.getString("email");
                mTempUserName = responseJSON.getString("name");
            }
        } catch (JSONException ex) {
            Log.d(TAG, "Json Exception while reading user details " + ex);
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        } catch (IOException ex) {
            Log.d(TAG, "IOException Exception while reading user details "
                    + ex);
        }
        return responseStatus.get();
    }

    /**
     * Checks the saved token by hiding the pending one while getUserDetails runs. The finally
     * block restores it even if the call throws. On success the pending display name, email and
     * user name are still overwritten.
     */
    int verifyAccount() {
        String pendingToken = mTempAccessToken;
        mTempAccessToken = null;
        try {
            return getUserDetails();
        } finally {
            mTempAccessToken = pendingToken;
        }
    }
}
