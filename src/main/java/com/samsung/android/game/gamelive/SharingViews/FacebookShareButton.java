/*
 * Toggle button that, when checked, posts the stream's share message and link to Facebook once
 * sharing is triggered. Its checked state mirrors the stored Facebook-post setting. Turning it on
 * without a stored account sends the user to the main activity to log in first.
 */
package com.samsung.android.game.gamelive.SharingViews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.SnsUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.NetworkUtil;

import unnamed.AnalyticsEvents;
import unnamed.VideoInfo;

public class FacebookShareButton extends ShareButton {

	private Context context = null;

	public FacebookShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(new FacebookClickListener());
		// Starts checked only when posting is enabled and an account is stored; otherwise it keeps
		// the unchecked default.
		if (SettingsManager.getInstance(this.context).isFacebookPostOn(this.context) && SettingsManager.getInstance(this.context).getAccount(Constants.STREAM_SERVER.FACEBOOK) != null) {
			setChecked(true);
		}
	}

	private class FacebookClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// ToggleButton flips its state before calling the click listener, so isChecked() is
			// the state the user just chose.
			if (isChecked()) {
				// With no account but a network, the setting is not saved; the floating view is
				// removed and the main activity opens on its login action instead.
				if ( (SettingsManager.getInstance(context).getAccount(Constants.STREAM_SERVER.FACEBOOK) == null) && (NetworkUtil.isNetworkAvailable(context))) {
					Intent intent = GameLiveUtil.createMainActivityIntent(context);
					if (intent == null) {
						Log.e("GameLive-FacebookShareButton", "null intent received");
						return;
					}
					FloatingViewManager.getInstance(context).deleteInstance();
					intent.setAction("INTENT_FACEBOOK_LOGIN");
					context.startActivity(intent);
					AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2007, "1");
				} else {
					// Without a network the toggle is reverted and the stored setting becomes
					// false; with an account and a network it is saved as true.
					if (! NetworkUtil.isNetworkAvailable(context)) {
						setChecked(false);
						Toast.makeText(context, R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN, Toast.LENGTH_SHORT).show();
						AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2007, "0");
					}
					SettingsManager.getInstance(context).setFacebookPostOn(context, isChecked());
				}

			} else {
				SettingsManager.getInstance(context).setFacebookPostOn(context, isChecked());
				AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2007, "0");
			}
		}

	}

	@Override
	public void share(String url) {
		if (isChecked()) {
			VideoInfo info = ServiceManager.getInstance(context).getStreamInfo();
			// The share message comes from the current stream info, and nothing is posted while
			// the button is unchecked.
			SnsUtil.postToFacebook(context, info.getShareMsg(), url);
		}
	}
}
