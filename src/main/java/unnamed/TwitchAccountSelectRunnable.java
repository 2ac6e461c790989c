/*
 * Runs the delayed account pick. If the fragment has a service manager, it shows the progress bar,
 * registers the fragment as the manager's listener, and starts account selection with the
 * fragment's activity. The result comes back through the fragment's onReceiveEventStatus, which
 * hides the progress bar.
 */
package unnamed;

import android.content.ActivityNotFoundException;

import com.samsung.android.game.gamelive.utility.AppLog;

class TwitchAccountSelectRunnable implements Runnable {
	final TwitchAccountClickListener listener;
	TwitchAccountSelectRunnable(TwitchAccountClickListener owner) {
		listener = owner;
	}

	@Override
	public void run() {
		try {
		if (listener.fragment.lvbManager != null) {
			listener.fragment.showProgress();
			// The listener must be set before selectAccount so that the STATUS_SELECT_ACCOUNT
			// result reaches this fragment.
			listener.fragment.lvbManager.setListener(listener.fragment);
			listener.fragment.lvbManager.selectAccount(null, listener.fragment.getActivity());
			
		}
		} catch (ActivityNotFoundException e) {
			/* Prevent crash */
			AppLog.info("GameLive-TwitchFragment", "selectAccount failed, activity not found: " + e.getMessage());
		}
	}

}
