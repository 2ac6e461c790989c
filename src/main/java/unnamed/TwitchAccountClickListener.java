/*
 * Debounced click handler for the Twitch account row: after the base class handles the click, it
 * schedules account selection 300 ms later through the owning fragment and logs an analytics
 * event.
 */
package unnamed;

import android.view.View;

class TwitchAccountClickListener extends BaseFragment.DebouncedClickListener {
	final TwitchSettingsFragment fragment;
	TwitchAccountClickListener(TwitchSettingsFragment owner) {
		// Qualified super call, because DebouncedClickListener is an inner class of BaseFragment
		// and needs an enclosing fragment instance.
		owner.super();
		fragment = owner;
	}
	@Override
	public void onClick(View v){
		super.onClick(v);
		fragment.postDelayedTask(new TwitchAccountSelectRunnable(this), 300);
		AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5044);
	}
}
