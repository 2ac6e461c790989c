/*
 * Settings screen for a linked Twitch account, with an account row, an unlink row and a hidden
 * privacy row. Tapping the account row asks the Twitch service manager to pick an account; the
 * STATUS_SELECT_ACCOUNT callback stores the returned name, then refreshes the rows and hides
 * progress on the handler. Tapping unlink shows a confirmation dialog whose OK clears the stored
 * channel and resets the manager. The stored Twitch channel is the shared state: null means no
 * account, and each refresh derives the rows' look from it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

public class TwitchSettingsFragment extends BaseFragment implements ILVBManagerListener {
	/**
	 * Package-private so the select-account runnable can use it; it is assigned in onCreateView,
	 * so it is null before the view exists.
	 */
	ILVBManager lvbManager;
	private LinearLayout accountLayout;
	private LinearLayout unlinkLayout;
	private LinearLayout privacyLayout;
	/**
	 * At most one dialog at a time: showUnlinkDialog refuses while one is showing, and
	 * dismissUnlinkDialog always clears this reference.
	 */
	private AlertDialog unlinkDialog = null;
	/**
	 * Built once per view and reused; each showUnlinkDialog call creates a fresh dialog from it.
	 */
	private AlertDialog.Builder unlinkDialogBuilder;
	private SettingsManager twitchStore;
	private String accountName = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.setting_gamelive_twitch, container, false);
		twitchStore = SettingsManager.getInstance(getActivity());

		accountLayout = (LinearLayout)contentView.findViewById(R.id.lin_twitch_account);
		unlinkLayout = (LinearLayout)contentView.findViewById(R.id.lin_twitch_unlink);
		privacyLayout = (LinearLayout)contentView.findViewById(R.id.lin_twitch_privacy);

		((TextView) privacyLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_PRIVACY);
		
		((TextView) unlinkLayout.findViewById(R.id.tv_summary)).setVisibility(View.GONE); 
		// The privacy row is hidden together with its divider, so it cannot be tapped even though
		// a listener is set on it below.
		privacyLayout.setVisibility(View.GONE);
		contentView.findViewById(R.id.line_divider2).setVisibility(View.GONE);
		
		((TextView) accountLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_ACCOUNT);
		((TextView) unlinkLayout.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT);

		lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_TWITCH, getActivity(), "YOUR_TWITCH_CLIENT_ID");
		unlinkDialogBuilder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT)
		.setMessage(getString(R.string.MIDS_GLS_UNLINK_DESCRIPTION, getString(R.string.DREAM_GLS_TMBODY_TWITCH)))
		.setPositiveButton(R.string.DREAM_GLS_BUTTON_OK_10, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppLog.debug("GameLive-TwitchFragment", "mIlvbManagerService.reset()");
				// The channel is cleared before the manager is reset, so the refresh on dismiss
				// sees no account and disables the unlink row.
				twitchStore.setStreamChannel(Constants.STREAM_SERVER.TWITCH, null);
				lvbManager.reset();
				dismissUnlinkDialog();
				AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5046);
			}
		})
		.setNegativeButton(R.string.DREAM_GLS_BUTTON_CANCEL_10, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissUnlinkDialog();
				AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5047);
			}
		});

		setupClickListeners();
		return contentView;
	}

	void setupClickListeners() {
		// The privacy page's "unlisted" (also the default) shows the link-only text; anything else shows Public.
		if ("unlisted".equals(twitchStore.getStreamLinkPrivacy(Constants.STREAM_SERVER.TWITCH))) {
			((TextView) privacyLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
		} else {		
			((TextView) privacyLayout.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
		}
		// Each listener keeps this fragment and defers its work by 300 ms through postDelayedTask.
		accountLayout.setOnClickListener(new TwitchAccountClickListener(this));
		privacyLayout.setOnClickListener(new TwitchPrivacyClickListener(this));
		unlinkLayout.setOnClickListener(new TwitchUnlinkClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		getHostActivity().setTitle(R.string.DREAM_GLS_TMBODY_TWITCH);
		refreshAccountState();
	}

	private void refreshAccountState() {
		// Skipped while the fragment is being removed, since the callback and dismiss paths can
		// call this late.
		if (isRemoving()) return;
		TextView summTextView = (TextView) accountLayout.findViewById(R.id.tv_summary);
		final TextView titleTextView = (TextView) unlinkLayout.findViewById(R.id.tv_title);
		// A null channel means no linked account: the account summary is hidden and the unlink row
		// is disabled and greyed. Otherwise the account name is shown and unlink is enabled.
		if (twitchStore.getStreamChannel(Constants.STREAM_SERVER.TWITCH) == null) {
			summTextView.setVisibility(View.GONE);
			unlinkLayout.setEnabled(false);
			titleTextView.setTextColor(Color.LTGRAY);
		} else {
			summTextView.setVisibility(View.VISIBLE);
			summTextView.setText(GameLiveUtil.getSelectedStreamingAccountName(getContext(),Constants.STREAM_SERVER.TWITCH));
			titleTextView.setTextColor(Color.DKGRAY);
			unlinkLayout.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceiveEventStatus(final int cat, final int status, final Bundle extras) {
		AppLog.info("GameLive-TwitchFragment", "onReceiveEventStatus: cat=" + cat + ", errorCode=" + status);
		if (extras != null){
			AppLog.info("GameLive-TwitchFragment","onReceiveEventStatus errorType= " + extras.getInt("errortype"));
		}
		switch(cat)
		{
		// select-account result
		case ILVBManager.STATUS_SELECT_ACCOUNT:
		{
			// success status
			if(status == ILVBManager.SUCCESS){
				AppLog.info("GameLive-TwitchFragment","STATUS_SELECT_ACCOUNT, twitch login is success, mStreamServer=" + Constants.STREAM_SERVER.TWITCH.toString());
				if (extras != null) {
					AppLog.info("GameLive-TwitchFragment","STATUS_SELECT_ACCOUNT, bundle=" + extras.toString());
					// The name is stored only when present; a success without "accountName" keeps
					// the previous channel.
					accountName = extras.getString("accountName");
					if (accountName != null) {
						twitchStore.setStreamChannel(Constants.STREAM_SERVER.TWITCH, accountName);
					}
				}
			} else{
				AppLog.info("GameLive-TwitchFragment","STATUS_SELECT_ACCOUNT, twitch login is FAIL");
			}

			// View work is posted to the handler instead of being done in the callback; it runs
			// after both success and failure, so progress is hidden either way.
			handler.post(new Runnable() {
				@Override
				public void run() {
					TwitchSettingsFragment.this.refreshAccountState();
					TwitchSettingsFragment.this.hideProgress();
				}
			});

			break;
		}
		default:
			break;
		}

	}
	@Override
	public void onReceiveChatMessages(ChatMessageList chatMessageArray) {
	}


	final void showUnlinkDialog() {
		AppLog.debug("GameLive-TwitchFragment", "showTwitchUnlinkDialog");
		// Returns early if a dialog is already up, the fragment is being removed, or there is no
		// context, so repeated taps do not stack dialogs.
		if ((unlinkDialog != null && unlinkDialog.isShowing()) || isRemoving() || getContext() == null) {
			AppLog.debug("GameLive-TwitchFragment", "showTwitchUnlinkDialog return");
			return;
		}

		dismissUnlinkDialog();
		unlinkDialog = unlinkDialogBuilder.create();
		unlinkDialog.show();
		// Any dismissal, through OK, Cancel or otherwise, refreshes the rows so they match the
		// stored channel.
		unlinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshAccountState();
			}
		});
	}

	private void dismissUnlinkDialog() {
		AppLog.debug("GameLive-TwitchFragment", "dismissTwitchUnlinkDialog");
		if (unlinkDialog != null && unlinkDialog.isShowing()) {
			unlinkDialog.dismiss();
			AppLog.debug("GameLive-TwitchFragment", "TwitchUnlinkDialog dismiss");
		}
		// The reference is cleared even when no dialog was showing, so the next show builds a new
		// dialog.
		unlinkDialog = null;
	}

	final void showProgress() {
		((ProgressBar)contentView.findViewById(com.sec.lvb.R.id.progress_bar)).setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		((ProgressBar)contentView.findViewById(com.sec.lvb.R.id.progress_bar)).setVisibility(View.GONE);
	}
}
