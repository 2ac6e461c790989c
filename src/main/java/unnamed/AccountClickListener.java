/*
 * Handles a tap on the account row. It hands sign-in to SelectAccountRunnable through the
 * fragment's postDelayedTask with a value of 300, then logs an analytics event.
 */
package unnamed;

import android.view.View;

class AccountClickListener extends BaseFragment.DebouncedClickListener
{
    final FacebookChannelFragment fragment;

    AccountClickListener(FacebookChannelFragment facebookchannelfragment)
    {
        facebookchannelfragment.super();
        fragment = facebookchannelfragment;
    }

    public void onClick(View v)
    {
        super.onClick(v);
        fragment.postDelayedTask(new SelectAccountRunnable(this), 300);
        AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5035);
    }
}
