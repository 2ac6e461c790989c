/*
 * Debounced click handler for the Twitch privacy row; it asks the owning fragment to open the
 * privacy page 300 ms later.
 */
package unnamed;

import android.view.View;

class TwitchPrivacyClickListener extends BaseFragment.DebouncedClickListener{
	final TwitchSettingsFragment fragment;
	TwitchPrivacyClickListener(TwitchSettingsFragment owner) {
		owner.super();
		fragment = owner;
	}
	@Override
	public void onClick(View v){
		super.onClick(v);
		fragment.postDelayedTask(new TwitchPrivacyOpenRunnable(this), 300);
	}
}
