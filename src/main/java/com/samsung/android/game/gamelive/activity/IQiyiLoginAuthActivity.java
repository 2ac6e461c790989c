/*
 * Shows a full-screen WebView for the AUTH, REGISTER or FORGOTPASSWORD page, chosen by mode.
 * onCreate stores itself in the static appContext, reads the AUTH_URL extra, registers a
 * close-on-recent-apps receiver and calls loadPage in AUTH mode. loadPage sets up the views and
 * JavaScript, then starts LoadPageTask, whose onPostExecute loads the page for the mode on the
 * main thread. It also adds a "nativeClient" bridge in AUTH mode, installs the file-chooser chrome
 * client, and hides the loading spinner when each page finishes. The web page's file-chooser
 * requests are answered the same way as on the account screen: gallery or camera, returning the
 * picked image's file Uri.
 */
package com.samsung.android.game.gamelive.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.FileChooserChromeClient;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageUtil;

import java.io.File;

public class IQiyiLoginAuthActivity extends Activity implements FileChooserChromeClient.FileChooserListener {

	public static enum LoginMode {
		AUTH, REGISTER, FORGOTPASSWORD
	};

	private LinearLayout loadingProgress;
	private WebView webView;
	private ImageView closeIcon;
	private String authUrl;
	private ValueCallback<Uri[]> filePathCallback;
	private Intent pickerIntent;
	private LoadPageTask loadTask;
	private LoginMode mode;
	private BroadcastReceiver systemDialogReceiver;

	/**
	 * Page loaded in REGISTER mode. FORGOTPASSWORD uses forgotPasswordUrl, and AUTH or any other
	 * mode uses verifyUrl.
	 */
	private String registerUrl = "https://m.iqiyi.com/user.html?isRegisterOnly=1&isHideNav=1&logout=1&redirect_url=https%3A%2F%2Fm.iqiyi.com%2Fuser.html%3FisRegisterOnly%3D1%26isHideNav%3D1%26redirect_url%3Dhttps%3A%2F%2Fgamelive.iqiyi.com";
	private String verifyUrl = "https://www.iqiyi.com/common/liveVerify-h5.html?mkey=YOUR_IQIYI_MKEY";
	private String forgotPasswordUrl = "https://m.iqiyi.com/m5/security/verifyPhone.html?f=FINDPASSWORD&isHideNav=1";

	/**
	 * Set to this activity in onCreate. onPostExecute casts it to IQiyiLoginAuthActivity for the
	 * chrome client, so it must hold an instance of this class.
	 */
	private static Context appContext;

	public synchronized void loadPage(LoginMode mode, String authUrl) {
		// View setup is skipped while appContext is null, but the load task still starts.
		if (appContext != null) {
			this.mode = mode;
			this.authUrl = authUrl;
			webView = (WebView) findViewById(R.id.webView);
			closeIcon = (ImageView) findViewById(R.id.icon_close);
			// The close icon is made visible only in AUTH mode; in other modes it keeps the
			// visibility the layout gives it.
			if (this.mode == LoginMode.AUTH) {
				closeIcon.setVisibility(View.VISIBLE);
			}
			loadingProgress = (LinearLayout) findViewById(R.id.loadingProgress);
			loadingProgress.setVisibility(View.VISIBLE);
			closeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GameLiveUtil.showPreStreamPanelIfGame(appContext);
					IQiyiLoginAuthActivity.this.finish();
				}
			});
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		}
		loadTask = new LoadPageTask();
		loadTask.execute();
	}

	/**
	 * doInBackground does no work, so the task only moves the page load into onPostExecute, which
	 * runs on the main thread after the current call returns.
	 */
	private class LoadPageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mode == LoginMode.REGISTER) {
				webView.loadUrl(registerUrl);
			} else if(mode == LoginMode.FORGOTPASSWORD){
				webView.loadUrl(forgotPasswordUrl);
			} else {
				webView.loadUrl(verifyUrl);
				webView.addJavascriptInterface(new NativeClientBridge(appContext, webView,
						authUrl, IQiyiLoginAuthActivity.this), "nativeClient");
			}
			webView.setWebChromeClient(new FileChooserChromeClient(
					(IQiyiLoginAuthActivity) appContext));
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The spinner is shown once in loadPage and hidden after every page finishes,
					// including later redirects.
					loadingProgress.setVisibility(View.GONE);
				}
			});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private static class NativeClientBridge {
		private WebView webView;
		private Context context;
		private String url;
		private IQiyiLoginAuthActivity authActivity;

		public NativeClientBridge(Context context, WebView webView, String url,
		        IQiyiLoginAuthActivity activity) {
			this.context = context;
			this.webView = webView;
			this.url = url;
			this.authActivity = activity;
		}
	}

	@Override
	protected synchronized void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		if (getIntent() != null) {
			authUrl = getIntent().getStringExtra("AUTH_URL");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_webview);

		systemDialogReceiver = new BroadcastReceiver() {

			private String reasonExtra = "reason";

			private String homeKeyReason = "homekey";

			private String recentAppsReason = "recentapps";

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(reasonExtra);
					// Only the "recentapps" reason closes the page; the home key and any other
					// reason leave it open.
					if (!TextUtils.equals(reason, homeKeyReason)) {
						if (TextUtils.equals(reason, recentAppsReason)) {
							IQiyiLoginAuthActivity.this.finish();
						}
					}
				}
			}
		};
		registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// The screen always starts in AUTH mode with the extra's URL, which is null when the extra
		// is absent.
		loadPage(LoginMode.AUTH, authUrl);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(systemDialogReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Unlike the account screen, the pre-stream panel is shown on every back press, with no
		// login-in-progress check.
		finish();
		GameLiveUtil.showPreStreamPanelIfGame(appContext);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String sourcePath = null;

		// A non-OK result answers the pending callback with null.
		if (resultCode != Activity.RESULT_OK) {
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
			}

			return;
		}

		switch (requestCode) {
		// Request code 0 is the gallery pick and 1 is the camera capture, matching
		// showImageSourceDialog.
		case 0:
		case 1:
			try {
				if (filePathCallback != null) {
					AppLog.info("IQiyiLoginAuthActivity", "onActivityResult retrievePath");
					// The camera wrote to the temp image file; the gallery answers with the picked image.
					sourcePath = requestCode == 1 ? ImageUtil.getTempImageFile(false, this).getAbsolutePath()
							: ImageUtil.retrievePath(this, intent.getData());
					if (sourcePath != null) {
						// An empty path or a missing file only logs and breaks out.
						if (TextUtils.isEmpty(sourcePath) || !(new File(sourcePath).exists())) {
							AppLog.error("IQiyiLoginAuthActivity", "sourcePath empty or not exists.");
							break;
						}
						Uri[] results = new Uri[] { Uri.fromFile(new File(sourcePath)) };

						// The callback gets the single file Uri and is then cleared, so it is
						// answered only once.
						filePathCallback.onReceiveValue(results);
						filePathCallback = null;
					}
				} else {
					break;
				}
			} catch (Exception e) {
				AppLog.error("IQiyiLoginAuthActivity", e.getMessage());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFileChooserRequested(ValueCallback<Uri[]> filePathCallback) {
		this.filePathCallback = filePathCallback;
		showImageSourceDialog();
	}

	/**
	 * Dialog item 0 opens the gallery and any other item opens the camera; cancelling answers null
	 * through DialogCancelListener.
	 */
	public void showImageSourceDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setOnCancelListener(new DialogCancelListener());
		dialog.setTitle(R.string.options);
		dialog.setItems(R.array.set_profile_image_normal_array,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { // Gallery
							AppLog.info("IQiyiLoginAuthActivity", "REQUEST_CODE_PICK_IMAGE");
							pickerIntent = ImageUtil.createImagePickerIntent();
							startActivityForResult(pickerIntent, 0);
						} else { // default camera
							AppLog.info("IQiyiLoginAuthActivity", "REQUEST_CODE_IMAGE_CAPTURE");
							pickerIntent = ImageUtil.createCameraIntent(appContext);

							startActivityForResult(pickerIntent,
									1);
						}
					}
				});
		dialog.show();
	}

	private class DialogCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
		}
	}
}
