package com.samsung.android.game.gamelive.ChannelViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.constant.Constants.STREAM_SERVER;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;

/**
 * Subclass used specifically for controlling twitch.tv button.
 *
 */

public class TwitchChannel extends ChannelButton {

    /**
     * Builds a blank twitch.tv channel button
     * @param context application context
     */
    public TwitchChannel(Context context) {
        // This constructor sets no icon, channel name or licence image and does not call init();
        // the others do.
        super(context);
        mContext = context;
    }

    /**
     * Builds a twitch.tv button using the prompted resource as icon
     * @param context application context
     * @param res resource id
     */
    public TwitchChannel(Context context, int res)
    {
        super(context);
        mContext = context;
        setIcon(res);
        init();
        mLicenceImageId = R.drawable.twitch_api;
    }

    /**
     * Builds a twitch.tv button using prompted drawable and channel name
     * @param context application context
     * @param drawable Drawable resource
     * @param channelName channel name
     */
    public TwitchChannel(Context context , Drawable drawable , STREAM_SERVER channelName)
    {
        super(context);
        mContext = context;
        setChannelName(channelName);
        setButtonDrawable(drawable);
        init();
        mLicenceImageId = R.drawable.twitch_api;    }

    /**
     * Builds a twitch.tv button using prompted resource as icon and prompted channel name
     * @param context application context
     * @param id resource id
     * @param channelName channel name
     */
    public TwitchChannel(Context context , int id , STREAM_SERVER channelName)
    {
        super(context);
        mContext = context;
        setIcon(id);
        setChannelName(channelName);
        init();
        mLicenceImageId = R.drawable.twitch_api;
    }

    /**
     * Builds a twitch button using prompted id's as active and inactive icons and prompted channel name
     * @param context application context
     * @param activeResource active resource id
     * @param inActiveResource inactive resource id
     * @param channelName channel name
     */
    public TwitchChannel(Context context ,int activeResource,int inActiveResource, STREAM_SERVER channelName)
    {
        super(context);
        mContext = context;
        setChannelName(channelName);
        // Both icon ids are assigned before init() so they are in place when it runs.
        mResActiveIcon = activeResource;
        mResInactiveIcon = inActiveResource;
        init();
        mLicenceImageId = R.drawable.twitch_api;
    }

    /**
     * Behavior when this channel has been set to true
     * @param isInit whether the channel is being set during initialization
     */
    @Override
    public void onSet(boolean isInit) {
        SettingsManager settingsManager = SettingsManager.getInstance(mContext);
        // The notice replaces the rest of this method while fewer than 5 notices have been
        // counted. During initialization it is skipped so a saved selection is restored without a
        // dialog. In the notice case the button is not checked and nothing is logged.
        if(settingsManager.getTwitchNoticeShowCount() < 5 && !isInit)
        {
            ChannelManager.getInstance(mContext).showTwitchNoticeDialog();
        }
        else
        {
            // With no Twitch account selected, the account chooser opens and the button is left
            // unchecked.
            if(mSettingsManager.getSelectedAccount(STREAM_SERVER.TWITCH) == null)
            {
                Intent accountChooserIntent = Util.getIntentForMainTransAct(mContext);
                // A null intent returns early, so no analytics event is sent for this tap.
                if(accountChooserIntent == null) {
                    SLog.e("TwitchChannel",  "null intent received");
                    return;
                }
                accountChooserIntent.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
                accountChooserIntent.putExtra("channelName",
                        Constants.STREAM_SERVER.TWITCH.toString());
                // The chooser receives the pre-stream panel's view id under "nextView".
                accountChooserIntent.putExtra("nextView",
                        Constants.VIEW_ID.PRESTREAM_PANEL.name());

                mContext.startActivity(accountChooserIntent);
            }
            else
            {
                setChecked(true);
                mSettingsManager.setSelectedStreamServer(mChannelName);
                // A failed startStreaming is only logged; the button stays checked and Twitch
                // stays the selected server.
                if(!ServiceManager.getInstance(mContext).startStreaming(getChannelName(), false))
                    SLog.d("TwitchChannel", "Account invalid, cannot createEvent in advance");
            }
            // This is sent after either account branch, but never after the notice dialog or a
            // null intent.
            BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_CHANNEL_TWITCH, "004");

        }
    }

    /**
     * Behavior on this channel being set to false
     */
    @Override
    public void onUnSet() {
        // Only the checked state and analytics change here; the selected stream server setting is
        // left as it was.
        setChecked(false);
        BigData.sendSALog("002", BigData.SA_EV_PRE_STREAM_PANEL_CHANNEL_TWITCH, "005");
    }
}
