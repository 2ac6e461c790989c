/*
 * A channel button for TWITCH whose select first shows the Twitch notice through ChannelManager
 * while it has been shown fewer than five times, unless the caller passes true. Past the notice it
 * follows the shared flow: with no saved stream channel it opens the account chooser, otherwise it
 * checks itself, records the server and starts streaming. It is the only button here that sets a
 * licence image.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

public class TwitchChannelButton extends ChannelButton {
    public TwitchChannelButton(Context context, int checkedDrawableId, int uncheckedDrawableId, Constants.STREAM_SERVER channelName) {
        super(context);
        this.context = context;
        this.setChannelName(channelName);
        this.checkedDrawableId = checkedDrawableId;
        this.uncheckedDrawableId = uncheckedDrawableId;
        this.applyLayout();
        // Set after applyLayout; ChannelManager.getSelectedLicenceImageId returns it when this
        // button is the selected one.
        licenceImageId = R.drawable.twitch_api;
    }

    @Override
    public void select(boolean flag) {
        // Example: a count of 4 with flag false shows the notice and returns, leaving its listener
        // to sign in or stream; a count of 5 or 999, or flag true, goes straight to the account
        // check.
        if (SettingsManager.getInstance(context).getTwitchNoticeShowCount() < 5 && !flag) {
            ChannelManager.getInstance(context).showTwitchNotice();
        } else {
            if (accountManager
                    .getStreamChannel(Constants.STREAM_SERVER.TWITCH) == null) {
                Intent intentMainAct = GameLiveUtil.createMainActivityIntent(context);
                if (intentMainAct != null) {
                    intentMainAct.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
                    intentMainAct.putExtra("channelName", Constants.STREAM_SERVER.TWITCH.toString());
                    intentMainAct.putExtra("nextView", Constants.VIEW_ID.PRESTREAM_PANEL.name());
                    context.startActivity(intentMainAct);
                } else {
                    AppLog.error("TwitchChannel", "null intent received");
                }
            } else {
                // Checked only once a stream channel exists, unlike the base select which checks
                // before testing the account.
                this.setChecked(true);
                accountManager.setStreamServer(this.channelName);
                if (!ServiceManager.getInstance(context).startStreaming(this.getChannelName(), false)) {
                    AppLog.debug("TwitchChannel", "Account invalid, cannot createEvent in advance");
                }
            }
        }
    }

    @Override
    public void uncheck() {
        this.setChecked(false);
    }
}
