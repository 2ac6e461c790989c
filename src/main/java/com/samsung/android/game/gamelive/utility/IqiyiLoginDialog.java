/*
 * Shows a login, register or password-recovery web page in a full-screen dialog. getInstance keeps
 * one shared object and stores the context to use. show then builds a new Dialog and WebView each
 * time, records the mode and auth info URL, and starts AuthLoadTask. That task does no background
 * work, so its onPostExecute runs next on the main thread, picks the page by mode and installs the
 * chrome and page clients. Only the auth page also gets a JsAuthBridge, and only the auth mode
 * hides the close button.
 */
package com.samsung.android.game.gamelive.utility;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.IQiyiAccountSelectActivity;

public class IqiyiLoginDialog {
	private static IqiyiLoginDialog instance = null;
	private static Context appContext;
	private String tag = "IqiyiLogin";
	private Dialog dialog = null;
	private WebView webView = null;
	private ImageView closeButton;
	private LinearLayout loadingView;
	private AuthLoadTask loginTask;

	private String authInfoUrl = null;
	private String registerUrl = "https://m.iqiyi.com/user.html?isRegisterOnly=1&isHideNav=1&logout=1&redirect_url=https%3A%2F%2Fm.iqiyi.com%2Fuser.html%3FisRegisterOnly%3D1%26isHideNav%3D1%26redirect_url%3Dhttps%3A%2F%2Fgamelive.iqiyi.com";
	private String authUrl = "https://www.iqiyi.com/common/liveVerify-h5.html?mkey=MKEY_PLACEHOLDER";
	private String forgotPasswordUrl = "https://m.iqiyi.com/m5/security/verifyPhone.html?f=FINDPASSWORD&isHideNav=1";
	private LoginMode mode = null;
	
	public static enum LoginMode {
		AUTH,
		REGISTER,
		FORGOTPASSWORD		
	}
	
	private IqiyiLoginDialog() {
	}
	
	/**
	 * Each call replaces the stored context even when the instance already exists, so a later show
	 * uses the most recent one.
	 */
	public static IqiyiLoginDialog getInstance(Context context) {
		if (instance == null) {
			instance = new IqiyiLoginDialog();
		}
		appContext = context;
		return instance;
	}
	
	public void show(LoginMode mode, String authInfoUrl) {
		if (appContext != null) {
			this.mode = mode;
			this.authInfoUrl = authInfoUrl;
			dialog = new Dialog(appContext, R.style.full_screen_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_webview);
			dialog.show();
			webView = (WebView) dialog.findViewById(R.id.webView);
			closeButton = (ImageView) dialog.findViewById(R.id.icon_close);
			// In auth mode the close button is hidden, so back is the only way out that the dialog
			// offers.
			if (this.mode == LoginMode.AUTH)
				closeButton.setVisibility(View.GONE);
			loadingView = (LinearLayout) dialog
					.findViewById(R.id.loadingProgress);
			loadingView.setVisibility(View.VISIBLE);

			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent("KILL_LOADING");
					appContext.sendBroadcast(intent);
					dialog.dismiss();
				}
			});

			WebSettings wvset = webView.getSettings();
			webView.getSettings().setJavaScriptEnabled(true);
			wvset.setTextSize(WebSettings.TextSize.NORMAL);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					boolean result = false;

					// Only the back key down is consumed. Only a back key up acts, by dismissing the
					// dialog. Other keys return false and pass on.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						result = true;
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {

							dialog.dismiss();
							result = true;
						}
					}
					return result;
				}
			});

			// With cancel turned off, back presses and outside taps do not cancel the dialog on
			// their own; the key listener above is what closes it on back.
			dialog.setCancelable(false);
		}
		// doInBackground does nothing, so onPostExecute follows soon after on the main thread and
		// loads the page into the WebView built above.
		loginTask = (AuthLoadTask) new AuthLoadTask().execute();
	}

	private class AuthLoadTask extends AsyncTask<Object, Integer, Void> {

		@Override
		protected Void doInBackground(Object... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// REGISTER and FORGOTPASSWORD each load a fixed page; any other mode, including AUTH
			// and null, loads the auth page and exposes a JsAuthBridge to its scripts as
			// "nativeClient".
			if (mode == LoginMode.REGISTER) {
				webView.loadUrl(registerUrl);
			} else if (mode == LoginMode.FORGOTPASSWORD) {
				webView.loadUrl(forgotPasswordUrl);
			} else {
				webView.loadUrl(authUrl);
				webView.addJavascriptInterface(new JsAuthBridge(appContext,
						webView, authInfoUrl,
						dialog), "nativeClient");
			}
			
			
			AppLog.info(
					tag, "mAuthUrl is: " + authUrl);
			AppLog.info(
					tag, "mAuthInfoUrl is: " + authInfoUrl);

			// The cast requires the stored context to be an IQiyiAccountSelectActivity, which then
			// receives the page's file-chooser requests.
			webView.setWebChromeClient(new FileChooserChromeClient(
					(IQiyiAccountSelectActivity) appContext));
			
			webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							// Hides the spinner that show made visible once a page finishes
							// loading; later pages leave it hidden.
							loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onPageStarted(WebView view, String url,
								Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private static class JsAuthBridge {
		private Context context;
		private WebView webView;
		private Dialog iQiyiLoginFullScreenbDialog;
		private String authInfoUrl;

		public JsAuthBridge(Context context, WebView webView,
				String authInfoUrl, Dialog dialog) {
			this.context = context;
			this.webView = webView;
			this.iQiyiLoginFullScreenbDialog = dialog;
			this.authInfoUrl = authInfoUrl;

		}

	}
}
