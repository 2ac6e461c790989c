/*
 * Opens the group chooser when share-on is tapped, but only if an account is stored, and logs an
 * analytics event on every tap.
 */
package unnamed;

import android.view.View;

import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;

class ShareOnClickListener extends BaseFragment.DebouncedClickListener
{
    final FacebookChannelFragment fragment;

    ShareOnClickListener(FacebookChannelFragment facebookchannelfragment)
    {
        // The qualified super call supplies the enclosing BaseFragment instance that the inner
        // listener class requires.
        facebookchannelfragment.super();
        fragment = facebookchannelfragment;
    }

    public void onClick(View v)
    {
        AppLog.debug("GameLive-FacebookChannelFragment", "onCLick ShareOn");
        super.onClick(v);
        if(fragment.streamAccountManager.getAccount(Constants.STREAM_SERVER.FACEBOOK) != null){
            fragment.showGroupSelectDialog();
        }
        AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5036);
    }
}
