/*
 * Builds the YouTube settings screen, which has an account row and a privacy row. Tapping the
 * account row opens the Google account picker, with the stored account preselected if there is
 * one. onActivityResult stores the chosen name and clears the live-activation flag when a
 * different account replaces the stored one. The privacy row opens the YouTube privacy fragment,
 * and its summary follows the stored stream-link privacy. onResume calls bindListener again, so a
 * privacy change made on that fragment is shown on return.
 */
package com.samsung.android.game.gamelive.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;

public class YoutubeFragment extends BaseFragment {
	/**
	 * Only picker results carrying this request code are handled in onActivityResult.
	 */
	private static final int REQUEST_CODE_EMAIL = 1234;
	private LinearLayout mAccount;
	private LinearLayout mPrivacy;
	private SettingsManager mSharedPref;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container , Bundle bundle )	{
		Util.validateYoutubeAccounts(getContext());
		mRootView = inflater.inflate( R.layout.setting_gamelive_youtube, container, false );
		mSharedPref = SettingsManager.getInstance(getActivity());
		mAccount = (LinearLayout)mRootView.findViewById(R.id.lin_youtube_account);
		((TextView)mAccount.findViewById(R.id.tv_title)).setText(R.string.MIDS_GLS_ACCOUNT);
		if (mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE) != null) {
			((TextView) mAccount.findViewById(R.id.tv_summary)).setText(
					mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE));
		} else {
			((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
		}
		mPrivacy = (LinearLayout)mRootView.findViewById(R.id.lin_youtube_privacy);
		((TextView)mPrivacy.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_PRIVACY);
		
		bindListener();
		
		return mRootView;
	}
	
	void bindListener() {
		// Only the exact value "unlisted" gives the link-only text; null or any other value gives
		// public, and calling equals on the literal avoids a null dereference.
		if ("unlisted".equals(mSharedPref.getStreamLinkPrivacy(Constants.STREAM_SERVER.YOUTUBE))) {
			((TextView)mPrivacy.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
		} else {
			((TextView)mPrivacy.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
		}
			
		
		mAccount.setOnClickListener(new SettingClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				postDelayed(new Runnable() {
					@Override
					public void run() {
						try {

							Intent intent;
							// A stored name is passed as a "com.google" Account so the picker
							// preselects it; in both branches only Google accounts are listed, and
							// the true argument makes the picker appear even when just one account
							// exists.
							if(mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE) != null) {
								intent = AccountPicker.newChooseAccountIntent(new Account(
										mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE),
										"com.google"), null, new String[]
										{"com.google"}, true, null, null,
										null, null);
							} else {
								intent = AccountPicker.newChooseAccountIntent(null, null, new String[]
										{"com.google"}, true, null, null,
										null, null);
							}
							startActivityForResult(intent, REQUEST_CODE_EMAIL);
						} catch (ActivityNotFoundException anfe) {
						}
					}
				}, 300);
			}
		});
		
		
		mPrivacy.setOnClickListener(new SettingClickListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				postDelayed(new Runnable() {
					@Override
					public void run() {
						try	{
							((GameLiveSettingsActivity)mActivity).showFragment( "FRAGMENT_YOUTUBE_PRIVACY" );
						} catch (ActivityNotFoundException anfe) {
						}
					}
				}, 300);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or any other request code leaves the stored account and the summary
		// unchanged.
		if (requestCode == REQUEST_CODE_EMAIL && resultCode == Activity.RESULT_OK) {
			String selectedAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			String prevAccountName = mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE);
			// The activation flag is cleared only when a stored account is replaced by a different
			// one; a first selection (previous null) or picking the same name keeps it. For
			// example, previous a@x and selected b@x gives false.
			if (prevAccountName != null) {
				if (!selectedAccountName.equals(prevAccountName)) {
					mSharedPref.setYoutubeLiveActivationCompleted(false);
				}
			}
			mSharedPref.setAccount(Constants.STREAM_SERVER.YOUTUBE, selectedAccountName);
			mAccount.findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
			((TextView) mAccount.findViewById(R.id.tv_summary)).setText(selectedAccountName);
		}
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume and on every resume, reapplying the privacy summary and
		// reattaching both click listeners.
		bindListener();
		super.onResume();
		getmActivity().setTitle(R.string.DREAM_GLS_TMBODY_YOUTUBE);
        Util.validateYoutubeAccounts(getContext());

        // Hides the summary when no YouTube account is stored after the validation above.
        if (mSharedPref.getAccount(Constants.STREAM_SERVER.YOUTUBE) == null) {
            ((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }
	}
}
