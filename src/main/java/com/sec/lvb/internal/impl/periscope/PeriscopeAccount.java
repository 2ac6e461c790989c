/*
 * Signs a user in to Periscope through OAuth in a full-screen WebView dialog, trades the returned
 * authorization code for tokens, and keeps the account in default shared preferences.
 * chooseAccount builds the dialog on the UI thread and loads the authorization page.
 * onPageFinished cuts the code from the redirect URL and posts a message to EventHandler, whose
 * looper thread runs processForAccessToken to POST the code and client secret to the token
 * endpoint. initHandler must be called before any redirect arrives, because the page callbacks
 * post to mEventHandler. Denials, empty replies and exchange failures reach the listener as an
 * authorization error.
 */
package com.sec.lvb.internal.impl.periscope;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sec.lvb.R;
import com.sec.lvb.internal.LVBHTTPHelper;
import com.sec.lvb.internal.Util;
import com.sec.lvb.internal.impl.LVBAccountBase;
import com.sec.lvb.manager.ILVBManager;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeriscopeAccount extends LVBAccountBase {

	/**
	 * The single instance handed out by getInstance; resetInstance clears it so the next
	 * getInstance call builds a fresh one.
	 */
	private static PeriscopeAccount mInstance;
	private static String TAG = Util.getLogTag(PeriscopeAccount.class);
	private Handler mEventHandler;
	/**
	 * Message codes for EventHandler: 300 starts the token exchange and 301 reports a denied
	 * authorization.
	 */
	private static final int EVENT_PERISCOPE_PROCESS_ACCESS_TOKEN = 300;
	private static final int EVENT_PERISCOPE_PROCESS_AUTHORIZATION_DENIED = 301;

	/**
	 * chooseAccount fills the two %s placeholders with mClientId and REDIRECT_URI, in that order.
	 */
	private static final String LOAD_URL = "https://www.periscope.tv/oauth?client_id=%s&redirect_uri=%s&scope=chat";
	/**
	 * onPageFinished treats a URL that starts with this value and contains "error=" as a denied
	 * authorization.
	 */
	private static final String REDIRECT_URI = "https://localhost";
	private String mAccessToken;
	private String mRefreshToken;
	private String mTokenType;
	private String mDisplayName;
	private String mAccessTokenExpiry;
	private String mClientSecret;
	private WebView webView;
	private Dialog mDialog;
	/**
	 * Written by onPageFinished on the UI thread and read later by processForAccessToken on the
	 * handler's thread.
	 */
	private String mCode;
	/**
	 * Used both as the progress bar maximum, matching WebChromeClient progress values of 0 to 100,
	 * and as text zoom in percent, where 100 means unscaled.
	 */
	private static final int CONSTANT_HUNDRED = 100;
	private static final String BASE_URL = "https://public-api.periscope.tv/v1";
	private static final String AUTH_ENDPOINT = "/oauth/token";
	private static final String CONSTANT_CODE_EQUALS = "code=";
	/**
	 * Each of these five keys is written by saveAccount and set to null by resetAccount.
	 */
	private static final String PERISCOPE_ACCESS_TOKEN = "PERISCOPE_ACCESS_TOKEN";
	private static final String PERISCOPE_REFRESH_TOKEN = "PERISCOPE_REFRESH_TOKEN";
	private static final String PERISCOPE_TOKEN_TYPE = "PERISCOPE_TOKEN_TYPE";
	private static final String PERISCOPE_TOKEN_EXPIRY = "PERISCOPE_TOKEN_EXPIRY";
	private static final String PERISCOPE_ACCOUNT_NAME = "PERISCOPE_ACCOUNT_NAME";

	private PeriscopeAccount(Context appContext, String clientId) {
		super(appContext, clientId);
		// The account-name key doubles as the base class's current-account preference key and is
		// set before loadAccounts runs.
		mCurrentAccountPreferenceKey = PERISCOPE_ACCOUNT_NAME;
		loadAccounts();
	}

	/**
	 * Only the first call's context and clientId are used; later calls return the existing
	 * instance and ignore their arguments.
	 */
	public static synchronized PeriscopeAccount getInstance(Context appContext,
			String clientId) {
		if (mInstance == null) {
			mInstance = new PeriscopeAccount(appContext, clientId);
		}
		return mInstance;
	}

	public void setClientSecret(String clientSecret) {
		mClientSecret = clientSecret;
	}

	/**
	 * Messages are handled on the given looper's thread, so the network call in
	 * processForAccessToken runs there rather than in the WebView callback.
	 */
	void initHandler(Looper looper) {
		mEventHandler = new EventHandler(looper);
	}

	/**
	 * Builds a new dialog and WebView on every chooseAccount call, so it must run on the UI
	 * thread.
	 */
	private void init(Activity activity) {
		mDialog = new Dialog(activity, R.style.lvb_full_screen_dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.lvb_webview_layout);
		// setup dialog window properties
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Starts from the window's current attributes so that only the size and gravity change.
		lp.copyFrom(mDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		mDialog.getWindow().setAttributes(lp);
		// get dialog component and set properties
		final ImageView closeIcon = (ImageView) mDialog
				.findViewById(R.id.lvb_webview_ic_close);
		final ProgressBar progressBar = (ProgressBar) mDialog
				.findViewById(R.id.progressBar);

		progressBar.setMax(CONSTANT_HUNDRED);
		webView = (WebView) mDialog.findViewById(R.id.lvb_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextZoom(CONSTANT_HUNDRED);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				closeIcon.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// the redirect carries the authorization code between "code=" and "&state="
				if (url.contains(CONSTANT_CODE_EQUALS)) {
					Util.clearCookies();
					mCode = url.substring(
							url.indexOf(CONSTANT_CODE_EQUALS)
									+ CONSTANT_CODE_EQUALS.length(),
							url.indexOf("&state="));
					// The exchange is posted instead of run here because this callback runs on the
					// UI thread.
					mEventHandler
							.sendEmptyMessage(EVENT_PERISCOPE_PROCESS_ACCESS_TOKEN);
					mDialog.cancel();
				} else if (url.startsWith(REDIRECT_URI) && url.contains("error=")) {
					Util.clearCookies();
					mEventHandler
							.sendEmptyMessage(EVENT_PERISCOPE_PROCESS_AUTHORIZATION_DENIED);
					mDialog.cancel();
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down events are handled. Back first walks the WebView history, and only
				// when no history is left does it report completion. The result is true only if an
				// account was already chosen before this flow. The event is then left unconsumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (webView.canGoBack() == true) {
							webView.goBack();
							return true;
						}
						Util.clearCookies();
						if (mChosenAccountName == null)
							sendCompleteMessage(false);
						else
							sendCompleteMessage(true);
						break;
					default:
						Log.d(TAG, "Unhandled Key event " + keyCode);
					}
				}
				return false;
			}

		});

		// Closing reports completion on the same terms as the back key: true only when a
		// previously chosen account exists.
		closeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.clearCookies();
				mDialog.cancel();
				if (mChosenAccountName == null)
					sendCompleteMessage(false);
				else
					sendCompleteMessage(true);
			}
		});
	}

	static synchronized void resetInstance() {
		mInstance = null;
	}

	/**
	 * Returns null and clears stored values unless preferences hold a non-empty name and access
	 * token. Otherwise deviceHasPeriscopeAccount also reloads the token fields into memory.
	 */
	public String getAccountName() {
		if (!deviceHasPeriscopeAccount()) {
			resetAccount();
		}
		return mChosenAccountName;
	}

	/**
	 * The name and access token must both be non-null and non-empty; expiry, refresh token and
	 * type are loaded as they are and may be null. Without a context this returns false.
	 */
	private boolean deviceHasPeriscopeAccount() {

		boolean isAccountFound = false;

		if (mAppContext == null)
			return isAccountFound;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mAppContext);
		String userName = prefs.getString(PERISCOPE_ACCOUNT_NAME, null);
		String accessToken = prefs.getString(PERISCOPE_ACCESS_TOKEN, null);
		if ((userName != null) && (userName.length() != 0)
				&& (accessToken != null) && (accessToken.length() != 0)) {
			isAccountFound = true;
			mChosenAccountName = userName;
			mAccessToken = accessToken;
			mAccessTokenExpiry = prefs.getString(PERISCOPE_TOKEN_EXPIRY, null);
			mRefreshToken = prefs.getString(PERISCOPE_REFRESH_TOKEN, null);
			mTokenType = prefs.getString(PERISCOPE_TOKEN_TYPE, null);
		}

		return isAccountFound;
	}

	private void sendErrorMsg() {
		if (mListener != null) {
			Bundle bundleData = new Bundle();
			// The bundle is sent empty; only the status and error codes carry information.
			mListener.onReceiveEventStatus(ILVBManager.STATUS_SELECT_ACCOUNT, ILVBManager.ERROR_AUTHORIZATION, bundleData);
		}
	}

	/**
	 * mChosenAccountName is cleared even without a context, but the in-memory token fields keep
	 * their values.
	 */
	public void resetAccount() {
		mChosenAccountName = null;
		if (mAppContext != null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mAppContext);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PERISCOPE_ACCOUNT_NAME, null);
			editor.putString(PERISCOPE_ACCESS_TOKEN, null);
			editor.putString(PERISCOPE_REFRESH_TOKEN, null);
			editor.putString(PERISCOPE_TOKEN_TYPE, null);
			editor.putString(PERISCOPE_TOKEN_EXPIRY, null);
			editor.apply();
		}
	}

	/**
	 * The dialog and WebView work is posted to the activity's UI thread, where Android views must
	 * be created and used.
	 */
	public void chooseAccount(Activity callerActivity) {
		super.chooseAccount(callerActivity);
		mAppCurrentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				init(mAppCurrentActivity);
				mDialog.show();
				mDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				webView.loadUrl(Util.url(String.format(LOAD_URL, mClientId,
						REDIRECT_URI)));
			}
		});
	}

	/**
	 * Needs a non-null mAppContext; writes whatever the token fields currently hold, nulls
	 * included.
	 */
	public void saveAccount() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mAppContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PERISCOPE_ACCOUNT_NAME, mChosenAccountName);
		editor.putString(PERISCOPE_ACCESS_TOKEN, mAccessToken);
		editor.putString(PERISCOPE_TOKEN_EXPIRY, mAccessTokenExpiry);
		editor.putString(PERISCOPE_REFRESH_TOKEN, mRefreshToken);
		editor.putString(PERISCOPE_TOKEN_TYPE, mTokenType);
		editor.apply();
	}

	String getAccessToken() {
		return mAccessToken;
	}

	String getTokenType() {
		return mTokenType;
	}

	/**
	 * Sends the authorization-code grant as a JSON body. Any missing field in the reply makes
	 * getString throw JSONException, which is reported like a failed request. The "user" field is
	 * read as a string and parsed again as an object to get the username, which is passed to
	 * setAccount.
	 */
	public void processForAccessToken() {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("grant_type", "authorization_code");
			jsonObject.put("code", mCode);
			jsonObject.put("redirect_uri", REDIRECT_URI);
			jsonObject.put("client_id", mClientId);
			jsonObject.put("client_secret", mClientSecret);

			HashMap<String, String> httpHeaders = new HashMap<String, String>();
			httpHeaders.put("Content-Type", "application/json");
			String response = LVBHTTPHelper.httpPostRequest(BASE_URL
					+ AUTH_ENDPOINT, jsonObject.toString(), httpHeaders);
			// A null or empty response is reported through sendErrorMsg(). IOException and
			// JSONException below are logged and also reported through sendErrorMsg().
			if ((response != null) && (response.length() > 0)) {
				Log.d(TAG, "Login Success");
				JSONObject jsonResponse = new JSONObject(response);
				mAccessToken = jsonResponse.getString("access_token");
				mAccessTokenExpiry = jsonResponse.getString("expires_in");
				mRefreshToken = jsonResponse.getString("refresh_token");
				mTokenType = jsonResponse.getString("token_type");
				JSONObject user = new JSONObject(
						jsonResponse.getString("user"));
				mDisplayName = user.getString("username");
				setAccount(mDisplayName, true);
			} else {
				sendErrorMsg();
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException occurred while getting user details " + e);
			sendErrorMsg();
		} catch (JSONException e) {
			Log.e(TAG, "JSONException occurred while getting user details " + e);
			sendErrorMsg();
		}
	}

	/**
	 * Routes the two message codes posted by the WebView callbacks; any other code is only logged.
	 */
	class EventHandler extends Handler {
		EventHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "Received message " + msg.what);
			switch (msg.what) {
			case EVENT_PERISCOPE_PROCESS_ACCESS_TOKEN:
				processForAccessToken();
				break;
			case EVENT_PERISCOPE_PROCESS_AUTHORIZATION_DENIED:
				sendErrorMsg();
				break;
			default:
				Log.d(TAG, "Event not supported " + msg.what);
			}
		}
	}
}
