/*
 * Opens the Twitch privacy page by asking the host activity, cast to GameLiveSettingsActivity, to
 * show the fragment registered as "FRAGMENT_TWITCH_PRIVACY". An ActivityNotFoundException from
 * that call is swallowed so the click does not crash.
 */
package unnamed;

import android.content.ActivityNotFoundException;

import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;

class TwitchPrivacyOpenRunnable implements Runnable {
	final TwitchPrivacyClickListener listener;
	TwitchPrivacyOpenRunnable(TwitchPrivacyClickListener owner) {
		listener = owner;
	}

	@Override
	public void run() {
		try {
			((GameLiveSettingsActivity)listener.fragment.activity).showFragment("FRAGMENT_TWITCH_PRIVACY");
		}catch (ActivityNotFoundException e) {/* Prevent crash */}
	}
}
