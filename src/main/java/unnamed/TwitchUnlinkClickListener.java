/*
 * Debounced click handler for the unlink row: it logs an analytics event, schedules the
 * confirmation dialog 300 ms later through the owning fragment, then logs a second event.
 */
package unnamed;

import android.view.View;

class TwitchUnlinkClickListener extends BaseFragment.DebouncedClickListener {
	final TwitchSettingsFragment fragment;
	TwitchUnlinkClickListener(TwitchSettingsFragment owner) {
		owner.super();
		fragment = owner;
	}
	@Override
	public void onClick(View v){
		super.onClick(v);
		AnalyticsEvents.logEventWithValues("501", AnalyticsEvents.eventId5003, "003");
		fragment.postDelayedTask(new TwitchUnlinkRunnable(this), 300);
		AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5045);
	}
}
