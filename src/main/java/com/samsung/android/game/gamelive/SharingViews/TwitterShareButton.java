/*
 * Toggle button that posts the stream's share message and link to Twitter when checked. Its
 * starting state follows the stored Twitter login and post setting. Turning it on while logged out
 * sends the user to the main activity's login action.
 */
package com.samsung.android.game.gamelive.SharingViews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.utility.SnsUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.NetworkUtil;

import unnamed.AnalyticsEvents;
import unnamed.AppPrefs;
import unnamed.VideoInfo;

public class TwitterShareButton extends ShareButton {

	private Context context = null;

	public TwitterShareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(new TwitterClickListener());
		// Starts checked only when the user is logged in and posting is enabled.
		if (AppPrefs.isTwitterLoggedIn(this.context) && AppPrefs.isTwitterPostOn(this.context)) {
			setChecked(true);
		}
	}

	private class TwitterClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isChecked()) {
				// With a network but no login, the post setting is left unsaved; the floating view
				// is removed before the login activity starts.
				if (!AppPrefs.isTwitterLoggedIn(context) && NetworkUtil.isNetworkAvailable(context)) {
					Intent intent = GameLiveUtil.createMainActivityIntent(context);
					if (intent == null) {
						Log.e("TwitterShareButton", "null intent received");
						return;
					}
					FloatingViewManager.getInstance(context).deleteInstance();
					intent.setAction("INTENT_TWITTER_LOGIN");
					context.startActivity(intent);
					AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2008, "1");
				} else {
					// No network reverts the toggle, shows a toast and saves false; a logged-in
					// user with a network saves true.
					if (! NetworkUtil.isNetworkAvailable(context)) {
						setChecked(false);
						Toast.makeText(context, R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN, Toast.LENGTH_SHORT).show();
						AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2008, "004");
					}
					AppPrefs.setTwitterPostOn(context, isChecked());
				}

			} else {
				AppPrefs.setTwitterPostOn(context, isChecked());
				AnalyticsEvents.logEventWithValues("201", AnalyticsEvents.eventId2008, "0");
			}
		}

	}

	@Override
	public void share(String url) {
		if (isChecked()) {
			// Posting happens only while checked, and the message comes from the current stream
			// info.
			VideoInfo info = ServiceManager.getInstance(context).getStreamInfo();
			SnsUtil.postToTwitter(context, info.getShareMsg(), url);
		}
	}

}
