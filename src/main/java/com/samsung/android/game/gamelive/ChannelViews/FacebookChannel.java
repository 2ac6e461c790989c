/*
 * A channel button for Facebook: when it is set, it sends the user to the account chooser if no
 * Facebook account is saved; otherwise it checks itself, records Facebook as the selected server
 * and asks ServiceManager to start streaming. Setting and unsetting each send a usage log event.
 */
package com.samsung.android.game.gamelive.ChannelViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;

public class FacebookChannel extends ChannelButton {

    public FacebookChannel(Context context){
        super(context);
        mContext = context;
    }

    public FacebookChannel(Context context, int resourceId){
        super(context);
        mContext = context;
        setIcon(resourceId);
        init();
    }

    public FacebookChannel(Context context,Drawable mIcon ,Constants.STREAM_SERVER channelName){
        super(context);
        mContext = context;
        setChannelName(channelName);
        setButtonDrawable(mIcon);
        init();
    }

    public FacebookChannel(Context context, int resourceId, Constants.STREAM_SERVER channelName){
        super(context);
        mContext = context;
        setIcon(resourceId);
        setChannelName(channelName);
        init();
    }

    /**
     * Stores the active and inactive icons as resource ids instead of setting a drawable, then
     * calls init after the name and ids are in place; ChannelManager builds Facebook buttons
     * through this constructor.
     */
    public FacebookChannel(Context context, int resIdActive, int resIdInActive, Constants.STREAM_SERVER channelName){
        super(context);
        mContext = context;
        setChannelName(channelName);
        mResActiveIcon = resIdActive;
        mResInactiveIcon = resIdInActive;
        init();

    }

    @Override
    public void onSet(boolean isInit) {

        SettingsManager.getInstance(mContext);

        // Reads the account from the inherited mSettingsManager field, not from the instance
        // fetched just above.
        if (mSettingsManager.getSelectedAccount(Constants.STREAM_SERVER.FACEBOOK) == null) {

            final Intent getAccountIntent = Util.getIntentForMainTransAct(mContext);

            // Returning here also skips the usage log at the end of the method.
            if (getAccountIntent == null) {
                SLog.e("FaceBookChannel", "null intent received");
                return;
            }

            getAccountIntent.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
            getAccountIntent.putExtra("channelName", Constants.STREAM_SERVER.FACEBOOK.toString());
            getAccountIntent.putExtra("nextView", Constants.VIEW_ID.PRESTREAM_PANEL.name());

            // On this path the button is not checked; only the branch with a saved account checks
            // it.
            mContext.startActivity(getAccountIntent);

        } else {
            setChecked(true);
            mSettingsManager.setSelectedStreamServer(mChannelName);
            boolean status = ServiceManager.getInstance(mContext).startStreaming(getChannelName(), false);
            if (!status) {
                SLog.d("FacebookChannel", "Account invalid, cannot createEvent in advance");
            }
        }
        // Sent after either branch, but not when the intent was null.
        BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_CHANNEL_FACEBOOK, "004");
    }

    @Override
    public void onUnSet() {
        // Unsetting only unchecks the button; the selected stream server saved in settings is not
        // changed.
        setChecked(false);
        BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_CHANNEL_FACEBOOK, "005");
    }
}
