/*
 * Builds the Twitter settings screen, which has a "share while gaming" switch row and an
 * unlink-account row. The switch starts from the stored Twitter setting. Turning it on while a
 * network is available starts the TwitterLogin dialog; turning it off, or having no network,
 * forces it off and stores the setting as off. The unlink row is enabled only while logged in, and
 * its confirmation dialog clears the auth cookie, marks the user logged out and unchecks the
 * switch. mDialogState records whether that dialog is up and is saved and restored, so the dialog
 * reappears after the fragment is recreated.
 */
package com.samsung.android.game.gamelive.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.model.SettingData;
import com.samsung.android.game.gamelive.utility.TwitterLogin;
import com.samsung.android.game.gamelive.utility.Util;

public class TwitterFragment extends BaseFragment {
	
	/**
	 * True while the unlink dialog is showing; it is saved as "dialogShown" and read back in
	 * onViewStateRestored, and each of the dialog's three exits (OK, Cancel, cancel) resets it to
	 * false.
	 */
	private boolean mDialogState;
	private String TAG = "GameLive-TwitterFragmen";
	private LinearLayout mUnlink;
	private LinearLayout mShare;
	private Switch mSettingStateSwitch;
	
	/**
	 * Built once per onCreateView and reused; each show() call makes a new dialog from it.
	 */
	private AlertDialog.Builder dialog;
	/**
	 * The most recently shown dialog, kept so onDestroyView can dismiss it together with the view.
	 */
	private AlertDialog mShownDialog;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container , Bundle bundle )	{

		mRootView = inflater.inflate( R.layout.setting_gamelive_twitter, container, false );
		
		mShare = (LinearLayout)mRootView.findViewById(R.id.lin_twitter_account);
		((TextView)mShare.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_ALLOW_SHARING);
		((TextView)mShare.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_TWITTER);

		mSettingStateSwitch = (Switch) mShare.findViewById(R.id.switch_object);
		// The initial state is set before bindListener attaches listeners, so restoring it neither
		// starts a login nor writes the setting.
		if (SettingData.isTwitterSettingOn(getActivity())) {
			mSettingStateSwitch.setChecked(true);
		} else {
			mSettingStateSwitch.setChecked(false);
		}
		
		mUnlink = (LinearLayout)mRootView.findViewById(R.id.lin_twitter_unlink);
		((TextView)mUnlink.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT);
		((TextView)mUnlink.findViewById(R.id.tv_summary)).setVisibility(View.GONE);

		dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.DREAM_GLS_PHEADER_UNLINK_ACCOUNT_Q)
				.setMessage(getString(R.string.MIDS_GLS_UNLINK_DESCRIPTION, "Twitter"))
				.setPositiveButton(R.string.DREAM_GLS_BUTTON_OK_10,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Overwrites the auth_token cookie for the twitter.com domain with
								// an empty quoted value.
								CookieManager.getInstance().setCookie(".twitter.com", "auth_token=''");
								SettingData.setTwitterLoggedIn(getActivity(), false);
								// If the switch was on, this fires the checked-change listener,
								// which also stores the Twitter setting as off.
								mSettingStateSwitch.setChecked(false);
								updateView();
								dialog.dismiss();


								mDialogState = false;
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mDialogState = false;
					}
				})
				.setNegativeButton(R.string.DREAM_GLS_BUTTON_CANCEL_10,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								mDialogState = false;
							}
						});
		
		updateView();
		
		bindListener();
		
		return mRootView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {

			// The builder already exists here because onCreateView runs before
			// onViewStateRestored, so a dialog open before recreation can be shown again.
			mDialogState = savedInstanceState.getBoolean("dialogShown", false);
			if (mDialogState) {
				mShownDialog = dialog.show();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// dismiss() does not run the cancel listener, so mDialogState keeps its value for any
		// later state save.
		if (mShownDialog != null) {
			mShownDialog.dismiss();
			mShownDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		if (out != null) {
			out.putBoolean("dialogShown", mDialogState);
		}
	}

	/**
	 * The title TextView is enabled or disabled together with its row so its look follows the
	 * login state.
	 */
	private void updateView() {
		if (SettingData.isTwitterLoggedInAlready(getActivity())) {
			mUnlink.setEnabled(true);
			((TextView)mUnlink.findViewById(R.id.tv_title)).setEnabled(true);
		} else {
			mUnlink.setEnabled(false);
			((TextView)mUnlink.findViewById(R.id.tv_title)).setEnabled(false);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getmActivity().setTitle(R.string.DREAM_GLS_TMBODY_TWITTER);
		// Refreshes the unlink row on each return, for example after the login dialog has changed
		// the login state.
		updateView();
	}
	
	private void bindListener(){
		
		// Clicking a Switch toggles it first, which runs the checked-change listener, and only
		// then this onClick, so isChecked already holds the final state; with no network, for
		// example, the switch has already been forced off and the off branch runs.
		mSettingStateSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//disable twitter 'Share while gaming' setting if it is an ON state
				if (mSettingStateSwitch.isChecked() == false) {
					if (SettingData.isTwitterLoggedInAlready(getContext())) {
						SettingData.setTwitterSetting(getActivity(), false);
					}
					// Analytics event; only the third code differs between the off branch and the
					// on branch.
					BigData.sendSALog("005",
							"3006",
							"005");
				} else {
					if (SettingData.isTwitterLoggedInAlready(getContext())) {
						SettingData.setTwitterSetting(getActivity(), true);
					}
					BigData.sendSALog("005",
							"3006",
							"004");
				}
			}
		});

		mSettingStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Login starts only when the switch is turned on and a network is present; turning
				// it on without a network lands in the else branch and is reverted.
				if (isChecked && Util.isNetworkAvailable(getActivity())) {
					// Enable twitter 'Share while gaming' setting on twitter login screen
					myTwitterLogin();
				} else {
					// Disable twitter 'Share while gaming' setting
					if (!Util.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN, Toast.LENGTH_SHORT).show();
					}
					// When the switch was on, this re-enters the listener once with false; in that
					// nested call setChecked(false) changes nothing, so the recursion stops there.
					mSettingStateSwitch.setChecked(false);
					SettingData.setTwitterSetting(getActivity(), false);
				}
			}
		});

		mUnlink.setOnClickListener(new SettingClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				BigData.sendSALog("005",
						"3006",
						"003");

				// The login state is checked again when the delay ends, and mDialogState is set so
				// a recreation shows the dialog again.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// show unlink confirmation dialog
						if (SettingData.isTwitterLoggedInAlready(getActivity())) {
							mShownDialog = dialog.show();
							mDialogState = true;
						}
					}
				}, 300);
			}
		});

		// A tap on the row toggles the switch in code; setChecked fires the checked-change
		// listener but not the switch's click listener, so the stored setting and analytics are
		// handled here as well.
		mShare.setOnClickListener(new SettingClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mSettingStateSwitch.isChecked()) {
							if (SettingData.isTwitterLoggedInAlready(getContext())) {
								SettingData.setTwitterSetting(getActivity(), false);
							}
							mSettingStateSwitch.setChecked(false);
							BigData.sendSALog("005",
									"3006",
									"005");
						} else {
							if (SettingData.isTwitterLoggedInAlready(getContext())) {
								SettingData.setTwitterSetting(getActivity(), true);
							}
							mSettingStateSwitch.setChecked(true);
							BigData.sendSALog("005",
									"3006",
									"004");
						}
					}
				}, 300);
			}
		});
	}
	
	/**
	 * Does nothing when already logged in; otherwise the login dialog is given the switch and the
	 * unlink row.
	 */
	private void myTwitterLogin() {
		Log.v(TAG, "myTwitterLogin");
		if (!SettingData.isTwitterLoggedInAlready(getActivity())) {		
			TwitterLogin.getInstance(getActivity(), mSettingStateSwitch, mUnlink).showLoginDialog();
		}
	}
}
