/*
 * A channel button whose select checks for a saved FACEBOOK account: without one it opens the
 * account chooser, naming a share-on view to go to on success and the pre-stream panel on failure,
 * and leaves the button unchecked; with one it checks the button, records the server and starts
 * streaming. The constructor repeats the base four-argument constructor's steps through the
 * one-argument one, so applyLayout runs after the channel and drawable ids are set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

public class FacebookChannelButton extends ChannelButton {
    public FacebookChannelButton(Context context, int checkedDrawableId, int uncheckedDrawableId, Constants.STREAM_SERVER channelName) {
        super(context);
        this.context = context;
        this.setChannelName(channelName);
        this.checkedDrawableId = checkedDrawableId;
        this.uncheckedDrawableId = uncheckedDrawableId;
        this.applyLayout();
    }

    @Override
    public void select(boolean flag) {
        // Uses getAccount here, whereas the other buttons test getStreamChannel.
        if (accountManager.getAccount(Constants.STREAM_SERVER.FACEBOOK) == null) {
            Intent intentMainAct = GameLiveUtil.createMainActivityIntent(context);
            if (intentMainAct != null) {
                intentMainAct.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
                intentMainAct.putExtra("channelName", Constants.STREAM_SERVER.FACEBOOK.toString());
                intentMainAct.putExtra("nextView", "Facebook_Channel_Shareon");
                intentMainAct.putExtra("nextViewOnFail", Constants.VIEW_ID.PRESTREAM_PANEL.name());
                context.startActivity(intentMainAct);
            } else {
                AppLog.error("FaceBookChannel", "null intent received");
            }
        } else {
            this.setChecked(true);
            accountManager.setStreamServer(this.channelName);
            if (!ServiceManager.getInstance(context).startStreaming(this.getChannelName(), false)) {
                AppLog.debug("FacebookChannel", "Account invalid, cannot createEvent in advance");
            }
        }
    }

    @Override
    public void uncheck() {
        this.setChecked(false);
    }
}
