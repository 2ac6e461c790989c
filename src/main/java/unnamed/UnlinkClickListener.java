/*
 * Handles a tap on unlink. It creates a manager at once so the confirmation dialog can reset it,
 * then shows that dialog through UnlinkRunnable, passed to postDelayedTask with a value of 300.
 */
package unnamed;

import android.view.View;

import com.samsung.android.game.gamelive.utility.AppLog;

class UnlinkClickListener extends BaseFragment.DebouncedClickListener
{
    final FacebookChannelFragment fragment;

    UnlinkClickListener(FacebookChannelFragment facebookchannelfragment)
    {
        facebookchannelfragment.super();
        fragment = facebookchannelfragment;
    }

    public void onClick(View v)
    {
        AppLog.debug("GameLive-FacebookChannelFragment", "onCLick Unlink");
        super.onClick(v);
        fragment.initLVBServiceManager();
        fragment.postDelayedTask(new UnlinkRunnable(this), 300);
        AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5037);
    }

}
