/*
 * Shows a full-screen sign-in form with username, password and an optional verification-code
 * image, and passes what the user types to the LVB service manager. The login outcome comes back
 * as broadcasts: KILL_IQIYI closes the screen, UPDATE_VCODE swaps the code image and AUTH_IQIYI
 * opens a login dialog with an auth URL. A local FINISH_ACTIVITY broadcast, or the system closing
 * dialogs for recent apps, also closes it, and every close path goes through the overridden
 * finish. Web file-chooser requests are answered by offering gallery or camera and returning the
 * chosen image's file Uri to the stored callback. The static appContext is shared by the listeners
 * and receivers as their context.
 */
package com.samsung.android.game.gamelive.activity;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.LvbServiceController;
import com.samsung.android.game.gamelive.Manifest;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.FileChooserChromeClient;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.ImageUtil;
import com.samsung.android.game.gamelive.utility.IqiyiLoginDialog;
import com.samsung.android.game.gamelive.utility.UrlImageLoader;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.LVBManagerFactory;

import java.io.File;

public class IQiyiAccountSelectActivity extends Activity implements
FileChooserChromeClient.FileChooserListener  {

	/**
	 * Set from outside through setLoginInProgress; while true, a back press closes the screen
	 * without showing the pre-stream panel.
	 */
	private static boolean loginInProgress = false;
	/**
	 * Holds the most recently created instance, or the context given to the package constructor.
	 * Writes happen under the class lock, and onDestroy clears it only if it still points at that
	 * instance, so an older instance being destroyed does not wipe a newer one.
	 */
	private static volatile Context appContext;
	private String accountName;
	private String password;
	private EditText usernameField;
	private EditText passwordField;
	private EditText codeField;
	private ImageView codeImage;
	private String verifyCode;
	private Intent loginIntent;
    private String vcodeUrl;
    private String authUrl;
    /**
     * The pending web file-chooser callback. It is answered with null when the picker is cancelled
     * and with a one-element file Uri array on success, then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
	private Intent pickerIntent;
	/**
	 * The object returned by getInstance, built with the context constructor rather than by the
	 * framework.
	 */
	private static IQiyiAccountSelectActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.info("IQiyiAccountSelectActivity", "IQiyiAccountSelectActivity create");
		super.onCreate(savedInstanceState);
		synchronized (IQiyiAccountSelectActivity.class) {
			appContext = this;
		}

		if (getIntent() != null) {
		    // A null extra means no verification code is needed, so the code field and image stay
		    // hidden.
		    vcodeUrl = getIntent().getStringExtra("V_CODE_URL");
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout is picked once, at creation, from the current orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.layout_iqiyi_login_port);
		} else {
			setContentView(R.layout.layout_iqiyi_login_land);
		}

		final Button signInButton = (Button) findViewById(R.id.sign_in_btn);
		final Button registerButton = (Button) findViewById(R.id.sign_up_btn);
		final Button cancelButton = (Button) findViewById(R.id.cancle_btn);
		final TextView forgotPasswordView = (TextView) findViewById(R.id.fg_password);
		passwordField = (EditText) findViewById(R.id.password);
		codeImage = (ImageView) findViewById(R.id.code_image);
		codeField = (EditText) findViewById(R.id.code);

		if(vcodeUrl == null) {
			codeField.setVisibility(View.INVISIBLE);
			codeImage.setVisibility(View.INVISIBLE);
		} else {
			codeField.setVisibility(View.VISIBLE);
			codeImage.setVisibility(View.VISIBLE);
		}
		usernameField = (EditText) findViewById(R.id.username);

		// This repeats the visibility choice above and, when a URL is present, starts loading the
		// code image into codeImage, so the image views must be found before this call.
		loadVerifyCode(vcodeUrl);
		
		signInButton.setOnClickListener(new SignInClickListener());
		registerButton.setOnClickListener(new RegisterClickListener());
		cancelButton.setOnClickListener(new BackClickListener());
		forgotPasswordView.setOnClickListener(new ForgotPasswordClickListener());
		
		final IntentFilter intentFilter = new IntentFilter(
		        "com.samsung.android.game.gamelive.FINISH_ACTIVITY");
		// This receiver is registered for the whole create-to-destroy lifetime, unlike
		// loginReceiver, which is registered only while the screen is resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
		        intentFilter);
		registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onResume() {

		// Registering in onResume and unregistering in onPause means these login broadcasts are
		// only handled while the screen is in the foreground.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("KILL_IQIYI");
		intentFilter.addAction("UPDATE_VCODE");
		intentFilter.addAction("AUTH_IQIYI");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 on, a runtime receiver must declare whether it is exported, and here it
			// is not.
			registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Only senders that hold this app's signature permission reach the receiver.
			registerReceiver(loginReceiver, intentFilter, Manifest.permission.LIVE_BROADCAST, null);
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(loginReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(systemDialogReceiver);
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	    localBroadcastManager.unregisterReceiver(finishReceiver);
		synchronized (IQiyiAccountSelectActivity.class) {
			if (appContext == this) {
				appContext = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// finish runs first so the controller hears about the close. The pre-stream panel is shown
		// only when no login is under way.
		finish();
		if(!loginInProgress) {
		    GameLiveUtil.showPreStreamPanelIfGame(appContext);
		}
	}
	
	@Override
    public void finish() {
        // Every close goes through here: back, cancel, the broadcasts and KILL_IQIYI. This tells
        // the service controller that the account chooser is gone before the activity finishes.
        LvbServiceController.getInstance(this).finishAccountChooser();
        super.finish();
    }

	@Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
		String sourcePath = null;
		
        // Any result other than OK, including a cancelled camera or gallery, answers the pending
        // callback with null.
        if (resultCode != Activity.RESULT_OK) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }

            return;
        }

        switch (requestCode) {
            // Request code 0 is the gallery pick and 1 is the camera capture, as started by
            // showImageSourceDialog.
            case 0:
            case 1:
                try {
                	if (filePathCallback != null) {
    					AppLog.info("IQiyiAccountSelectActivity","onActivityResult retrievePath");
    					// The camera wrote to the temp image file; the gallery answers with the picked image.
    					sourcePath = requestCode == 1 ? ImageUtil.getTempImageFile(false, this).getAbsolutePath()
    							: ImageUtil.retrievePath(this, intent.getData());
						if (sourcePath != null) {
							// An empty path or a missing file only logs and breaks out.
							if (TextUtils.isEmpty(sourcePath) || !(new File(sourcePath).exists())) {
								AppLog.error("IQiyiAccountSelectActivity","sourcePath empty or not exists.");
								break;
							}
							// The callback is answered with a single file Uri and then cleared, so
							// a later result cannot answer it a second time.
							Uri[] results = new Uri[] { Uri.fromFile(new File(sourcePath)) };

							filePathCallback.onReceiveValue(results);
							filePathCallback = null;
						}
					} else {
						break;
					}
                } catch (Exception e) {
                    // Any failure while resolving the path is only logged.
                    AppLog.error("IQiyiAccountSelectActivity","onActivityResult," + e);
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
	 * Dialog item 0 starts the gallery picker and any other item starts the camera. Cancelling the
	 * dialog answers the pending callback with null through DialogCancelListener.
	 */
	public void showImageSourceDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setOnCancelListener(new DialogCancelListener());
		dialog.setTitle(R.string.options);
		dialog.setItems(R.array.set_profile_image_normal_array,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { //Gallery
							AppLog.info("IQiyiAccountSelectActivity","REQUEST_CODE_PICK_IMAGE");
							pickerIntent = ImageUtil.createImagePickerIntent();
							startActivityForResult(pickerIntent,
									0);
						} else { //default camera
							AppLog.info("IQiyiAccountSelectActivity","REQUEST_CODE_IMAGE_CAPTURE");
							pickerIntent = ImageUtil.createCameraIntent(appContext);

							startActivityForResult(pickerIntent,
									1);
						}
					}
				});
		dialog.show();
	}

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The null check guards the intent; the action must match exactly before the screen
            // finishes.
            if (intent != null && intent.getAction().equals("com.samsung.android.game.gamelive.FINISH_ACTIVITY")) {
                AppLog.debug("IQiyiAccountSelectActivity", "mBroadcastReceiverFromService onReceive, finish");
                finish();
            }
        }
    };

    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {

		private String reasonExtra = "reason";

		private String homeKeyReason = "homekey";

		private String recentAppsReason = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				AppLog.info("IQiyiAccountSelectActivity", "ACTION_CLOSE_SYSTEM_DIALOGS");
				String reason = intent.getStringExtra(reasonExtra);
				AppLog.info("IQiyiAccountSelectActivity", "reason - " + reason);
				// Only the "recentapps" reason finishes the screen. The home key and any other
				// reason, including a missing extra, leave it open.
				if (!TextUtils.equals(reason, homeKeyReason)) {
					if (TextUtils.equals(reason, recentAppsReason)) {
						AppLog.info("IQiyiAccountSelectActivity", "reason - " + reason);
						finish();
					}
				}
			}
		}
	};

	/**
	 * Reads the three fields and hands them to the iQiyi service manager's onActivityResult as an
	 * OK account-picker result. The activity stays open; the service closes it later with
	 * KILL_IQIYI.
	 */
	private class SignInClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			saveInputs();
			loginIntent = new Intent();
			loginIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
			loginIntent.putExtra("LVB_PWD", password);
			loginIntent.putExtra("V_CODE", verifyCode);
			// The service manager is looked up with appContext and an empty third argument each
			// time sign-in is clicked.
			LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_IQIYI, appContext, "")
					.onActivityResult(ILVBManager.REQUEST_ACCOUNT_PICKER, Activity.RESULT_OK, loginIntent);
		}
	}
	
	private class DialogCancelListener implements
	DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
		}
	}

	private class RegisterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the shared login dialog in register mode; no URL is passed because that mode
			// needs none.
			IqiyiLoginDialog.getInstance(appContext).show(IqiyiLoginDialog.LoginMode.REGISTER, null);
		}
	}

	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	}

	private class ForgotPasswordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			IqiyiLoginDialog.getInstance(appContext).show(IqiyiLoginDialog.LoginMode.FORGOTPASSWORD, null);
		}
	}


	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("KILL_IQIYI")) {
			    final String username = intent.getStringExtra("IQIYI_SELECTED_ACCOUNT");
			    // The toast needs the selected account name, but the screen finishes whether or
			    // not the name is present.
			    if (username != null) {
                    GameLiveUtil.showToast(appContext, appContext.getString(R.string.DREAM_GLS_TPOP_SIGNED_IN_AS_PS, username));
                }
				finish();
			} else if (action.equals("UPDATE_VCODE")) {
				// A null URL in the broadcast hides the code field and image again.
				vcodeUrl = intent.getStringExtra("V_CODE_URL");
				loadVerifyCode(vcodeUrl);
			} else if (action.equals("AUTH_IQIYI")) {
				authUrl = intent.getStringExtra("AUTH_URL");
			    IqiyiLoginDialog.getInstance(appContext).show(IqiyiLoginDialog.LoginMode.AUTH, authUrl);
			}
		}
	};

	/**
	 * Shows and loads the code image when a URL is given, and hides both code views otherwise.
	 */
	private void loadVerifyCode(String vcodeUrl) {
		if (vcodeUrl != null) {
	          codeImage.setVisibility(View.VISIBLE);
	          codeField.setVisibility(View.VISIBLE);
	          AppLog.info("IQiyiAccountSelectActivity", "vcode url is:" + vcodeUrl);
	          // A new loader is made for each call, including each UPDATE_VCODE broadcast.
	          UrlImageLoader loader = new UrlImageLoader();                             
	          loader.load(vcodeUrl, codeImage);
	    } else {
	          codeImage.setVisibility(View.INVISIBLE);
	          codeField.setVisibility(View.INVISIBLE);
	    }
	}

	/**
	 * Copies each field's text into its member. A field that is null, or has null text, keeps the
	 * member's previous value, which may still be null.
	 */
	private void saveInputs() {
		if (usernameField != null && usernameField.getText() != null) {
			accountName = usernameField.getText().toString();
		}
		if (passwordField != null && passwordField.getText() != null) {
			password = passwordField.getText().toString();
		}
		if (codeField != null && codeField.getText() != null) {
			verifyCode = codeField.getText().toString();
		}
	}

	/**
	 * Synchronized on the class, the same lock getInstance uses.
	 */
	public static synchronized void setLoginInProgress(boolean isInProgress) {
		loginInProgress = isInProgress;
	}

	/**
	 * Creates the shared object lazily with the context constructor, which also sets appContext.
	 * Later calls return that same object and ignore their argument.
	 */
	public static synchronized IQiyiAccountSelectActivity getInstance(Context context) {
        if (instance == null) {
            instance = new IQiyiAccountSelectActivity(context);
        }
        return instance;
    }

    /**
     * The no-argument constructor the framework uses when it launches the activity.
     */
    public IQiyiAccountSelectActivity() {
    }

    IQiyiAccountSelectActivity(Context context) {
        synchronized (IQiyiAccountSelectActivity.class) {
            appContext = context;
        }
    }
}
