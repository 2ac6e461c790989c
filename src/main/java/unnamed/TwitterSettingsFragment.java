/*
 * Settings screen for linking a Twitter account and turning post sharing on or off. The linked
 * state, user name and sharing flag live in AppPrefs. refreshLinkState copies them into the
 * summary, the unlink row and the switch on each resume and after an unlink. The switch, a tap on
 * the account row and the unlink row all write back to AppPrefs, and turning sharing on can start
 * the login dialog. The unlink confirmation dialog is built once per view; whether it is showing
 * is saved in the instance state and the dialog is shown again on restore.
 */
package unnamed;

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
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.TwitterLogin;

public class TwitterSettingsFragment extends BaseFragment {

	private LinearLayout accountLayout;
	private LinearLayout unlinkLayout;
	private String logTag = "GameLive-TwitterFragment";
	Switch shareSwitch;
	AlertDialog.Builder unlinkDialogBuilder;
	private AlertDialog shownUnlinkDialog;
	/**
	 * Set when the unlink dialog is shown and cleared by each of its buttons and by cancel; it is
	 * saved under the key "dialogShown".
	 */
	boolean dialogShown;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle bundle) {
		contentView = inf.inflate(R.layout.setting_gamelive_twitter, vg, false);
		// Account layout
		accountLayout = (LinearLayout) contentView.findViewById(R.id.lin_twitter_account);
		((TextView) accountLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_ALLOW_SHARING);
		((TextView) accountLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_TWITTER);
		shareSwitch = (Switch) accountLayout.findViewById(R.id.switch_object);

		// Unlink layout
		unlinkLayout = (LinearLayout) contentView.findViewById(R.id.lin_twitter_unlink);
		((TextView) unlinkLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT);
		((TextView) unlinkLayout.findViewById(R.id.tv_summary)).setVisibility(View.GONE);

		// Construct AlertDialog
		unlinkDialogBuilder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.DREAM_GLS_PHEADER_UNLINK_ACCOUNT_Q)
		.setMessage(getString(R.string.MIDS_GLS_UNLINK_DESCRIPTION, getString(R.string.DREAM_GLS_TMBODY_TWITTER)))
		.setPositiveButton(R.string.DREAM_GLS_BUTTON_OK_10, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Unlinking overwrites the auth_token cookie for .twitter.com and marks the
				// account logged out. The refresh then turns the switch off, which runs the
				// checked listener, and that listener stores sharing as off.
				CookieManager.getInstance().setCookie(".twitter.com", "auth_token=''");
				AppPrefs.setTwitterLoggedIn(getActivity(), false);
				refreshLinkState();
				dialog.dismiss();
				dialogShown = false;
				AnalyticsEvents.logEventWithValue("501",
						AnalyticsEvents.eventId5050);
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialogShown = false;
			}
		})
		.setNegativeButton(R.string.DREAM_GLS_BUTTON_CANCEL_10, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				dialogShown = false;
				AnalyticsEvents.logEventWithValue("501",
						AnalyticsEvents.eventId5051);
			}
		});

		// Listeners are attached here, before refreshLinkState runs in onResume, so the setChecked
		// calls made by the refresh reach the checked listener.
		setupListeners();
		return contentView;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Runs after onCreateView, so the builder already exists when the dialog is shown again.
		if (savedInstanceState != null) {
			dialogShown = savedInstanceState.getBoolean("dialogShown", false);
			if (dialogShown) {
				shownUnlinkDialog = unlinkDialogBuilder.show();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Dismissed together with the view so the dialog does not outlive it; dialogShown keeps
		// its value.
		if (shownUnlinkDialog != null) {
			shownUnlinkDialog.dismiss();
			shownUnlinkDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("dialogShown", dialogShown);
		}
	}

	private void refreshLinkState() {
		// Every setChecked here that changes the switch also runs the checked listener, which
		// writes the sharing flag back to AppPrefs.
		if (AppPrefs.isTwitterLoggedIn(getActivity())) {
			((TextView) accountLayout.findViewById(R.id.tv_summary)).setText(AppPrefs.getTwitterUsername(getActivity()));
			accountLayout.findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
			unlinkLayout.setEnabled(true);
			unlinkLayout.findViewById(R.id.tv_title).setEnabled(true);
			if (AppPrefs.isTwitterPostOn(getActivity())) {
				shareSwitch.setChecked(true);
			} else {
				shareSwitch.setChecked(false);
			}
		} else {
			((TextView) accountLayout.findViewById(R.id.tv_summary)).setText(null);
			accountLayout.findViewById(R.id.tv_summary).setVisibility(View.GONE);
			unlinkLayout.setEnabled(false);
			unlinkLayout.findViewById(R.id.tv_title).setEnabled(false);
			shareSwitch.setChecked(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getHostActivity().setTitle(R.string.DREAM_GLS_TMBODY_TWITTER);
		refreshLinkState();
	}

	private void setupListeners() {
		shareSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// By the time this runs the switch already shows its new state. The flag is
				// written only while logged in, but the analytics value "0" or "1" is logged
				// either way.
				if (!shareSwitch.isChecked()) {
					if (AppPrefs.isTwitterLoggedIn(getContext())) {
						AppPrefs.setTwitterPostOn(getActivity(), false);
					}
					AnalyticsEvents.logEventWithValues("501",
							AnalyticsEvents.eventId5048, "0");
				} else {
					if (AppPrefs.isTwitterLoggedIn(getContext())) {
						AppPrefs.setTwitterPostOn(getActivity(), true);
					}
					AnalyticsEvents.logEventWithValues("501",
							AnalyticsEvents.eventId5048, "1");
				}
			}
		});

		shareSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(null != getActivity()) {
					// Turning sharing on with no linked account and no network reverts the switch
					// and stores sharing as off. The toast is shown only when the network is the
					// reason.
					if (isChecked && (AppPrefs.isTwitterLoggedIn(getActivity()) || NetworkUtil.isNetworkAvailable(getActivity()))) {
						// startTwitterLogin shows the login dialog only when no account is linked,
						// and sharing is stored as on before any login finishes.
						startTwitterLogin();
						AppPrefs.setTwitterPostOn(getActivity(), true);
					} else {
						if (isChecked && !NetworkUtil.isNetworkAvailable(getActivity())) {
							Toast.makeText(getActivity(), R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN, Toast.LENGTH_SHORT).show();
						}
						shareSwitch.setChecked(false);
						AppPrefs.setTwitterPostOn(getActivity(), false);
					}
				}
			}
		});

		unlinkLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				AnalyticsEvents.logEventWithValue("501",
						AnalyticsEvents.eventId5049);
				// The unlink dialog opens only if an account is still linked when the delayed work
				// runs.
				postDelayedTask(new Runnable() {
					@Override
					public void run() {
						if (AppPrefs.isTwitterLoggedIn(getActivity())) {
							shownUnlinkDialog = unlinkDialogBuilder.show();
							dialogShown = true;
						}
					}
				}, 300);
			}
		});

		accountLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				postDelayedTask(new Runnable() {
					@Override
					public void run() {
						// A tap anywhere on the account row flips the switch. The flag is written
						// here only when logged in, and setChecked then runs the checked listener,
						// which can turn the switch back off.
						if (shareSwitch.isChecked()) {
							if (AppPrefs.isTwitterLoggedIn(getContext())) {
								AppPrefs.setTwitterPostOn(getActivity(), false);
							}
							shareSwitch.setChecked(false);
						} else {
							if (AppPrefs.isTwitterLoggedIn(getContext())) {
								AppPrefs.setTwitterPostOn(getActivity(), true);
							}
							shareSwitch.setChecked(true);
						}
					}
				}, 300);
			}
		});
	}

	private void startTwitterLogin() {
		Log.v(logTag, "myTwitterLogin");
		// Does nothing when an account is already linked; otherwise TwitterLogin is given the
		// switch and the unlink row along with the activity.
		if (!AppPrefs.isTwitterLoggedIn(getActivity())) {
			TwitterLogin mTwitterLogin = TwitterLogin.getInstance(getActivity(), shareSwitch, unlinkLayout);
			mTwitterLogin.showLoginDialog();
		}
	}

}
