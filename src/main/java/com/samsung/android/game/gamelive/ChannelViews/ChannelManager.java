/*
 * Keeps one shared list of channel buttons, one for each stream server that DeviceUtil reports as
 * enabled, and tracks which button is the active channel. The list and context are static and are
 * filled only when getInstance creates the singleton, so getInstance must run before any other
 * method; deleteInstance drops the singleton and empties the list, so the next getInstance
 * rebuilds both. The active channel is found by scanning for the first checked button, and that
 * scan also saves the chosen server in SettingsManager. It also shows the Twitch notice dialog;
 * when the dialog is dismissed, it either opens the account chooser or selects Twitch and starts
 * streaming.
 */
package com.samsung.android.game.gamelive.ChannelViews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.floatingviews.DialogView;
import com.samsung.android.game.gamelive.model.SettingData;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;

import java.util.ArrayList;
import java.util.List;

final public class ChannelManager {

    private static final String TAG = "ChannelManager";

    /**
     * Static and shared by every instance; the constructor replaces it with a new empty list each
     * time an instance is created.
     */
    private static volatile List<ChannelButton> mChannelList;

    private static ChannelManager mManager = null;
    private ChannelButton mActiveChannel;
    /**
     * Set only when the singleton is created, so later getInstance calls with a different context
     * do not change it.
     */
    private static Context mContext = null;

    public static final String TWITCH_NOTICE_DIALOG_TITLE = "Twitch Notice";

    private ChannelManager() {

        mChannelList = new ArrayList<>();


    }
    /**
     * Clears and then refills, so calling it again never duplicates buttons; the buttons follow
     * the order DeviceUtil returns, and a server with no matching case gets no button.
     */
    private static void populateChannels(){
        if(!mChannelList.isEmpty()) {
            mChannelList.clear();
        }

        List<Constants.STREAM_SERVER> listEnabledStreamServers =   DeviceUtil.getEnabledStreamServers(mContext);

        for (Constants.STREAM_SERVER streamServer : listEnabledStreamServers) {
            switch(streamServer) {
                case YOUTUBE:
                    mChannelList.add(new ChannelButton(mContext, R.drawable.gamelive_psp_channel_youtube_active,
                                    R.drawable.gamelive_psp_channel_youtube_inactive, Constants.STREAM_SERVER.YOUTUBE));
                    break;
                case TWITCH:
                    mChannelList.add(new TwitchChannel(mContext, R.drawable.gamelive_psp_channel_twitch_active,
                                    R.drawable.gamelive_psp_channel_twitch_inactive, Constants.STREAM_SERVER.TWITCH));
                    break;
                case FACEBOOK:
                    mChannelList.add(new FacebookChannel(mContext, R.drawable.gamelive_psp_channel_facebook_active,
                                    R.drawable.gamelive_psp_channel_facebook_inactive, Constants.STREAM_SERVER.FACEBOOK));
                    break;
                case IQIYI:
                    mChannelList.add(new IqiyiChannel(mContext, R.drawable.gamelive_psp_channel_iqiy_active,
                                    R.drawable.gamelive_psp_channel_iqiy_inactive, Constants.STREAM_SERVER.IQIYI));
                    break;

            }
        }

    }

    /**
     * Order matters: mContext and the empty list must both exist before populateChannels runs,
     * because it reads the context and adds to the list.
     */
    public static synchronized ChannelManager getInstance(Context context) {

        if (mManager == null) {
            mContext = context;
            mManager = new ChannelManager();
            populateChannels();
        }

        return mManager;
    }

    /**
     * mContext is left in place here; the next getInstance overwrites it with the context it is
     * given.
     */
    public static synchronized void deleteInstance() {
        mManager = null;
        if (mChannelList != null) {
            mChannelList.clear();
        }
    }

    public List<ChannelButton> getChannelList() {

        // Returns a new ArrayList, so adding to or removing from the result leaves the managed
        // list untouched, while the button objects themselves are shared.
        return new ArrayList<>(mChannelList);
    }

    /**
     * Passes 0 as the parent width to every button.
     */
    public void refreshButtonSizes() {

        for(ChannelButton button : mChannelList) {
            button.refreshButtonSize(0);
        }

    }

    public void refreshButtonSizes(int parentwidth) {
        SLog.d(TAG, "refreshButtonSizes parentwidth" + parentwidth);
        for(ChannelButton cb : mChannelList) {
            cb.refreshButtonSize(parentwidth);
        }
    }

    /**
     * Always rescans instead of using the cached button, so the result reflects the current
     * checked state; the rescan also saves the selection in SettingsManager.
     */
    public Constants.STREAM_SERVER getActiveChannelName() {

        setActiveChannel();

        return (mActiveChannel == null) ? null : mActiveChannel.getChannelName();
    }

    /**
     * The first checked button in list order wins; if none is checked the active channel becomes
     * null, and if the list is null the cached value is left as it was.
     */
    private void setActiveChannel() {

        if (mChannelList != null) {
            for (ChannelButton button : mChannelList) {
                if (button.isChecked()) {

                    SLog.d(TAG, "button: " + button);
                    mActiveChannel = button;
                    SettingsManager.getInstance(mContext).setSelectedStreamServer(mActiveChannel.getChannelName());
                    return;
                }
            }
            mActiveChannel= null;
        }
    }

    /**
     * Rescans only when nothing is cached, so a button cached earlier is still reported after it
     * is unchecked; -1 means no checked button was found.
     */
    public int getActiveChannelLicenceId() {
        if (mActiveChannel == null) {
            setActiveChannel();
        }

        return (mActiveChannel == null) ? -1 : mActiveChannel.getLicenceImageId();
    }

    /**
     * Compares the enum values with equals over a copy of the list and returns the first match, or
     * null when that server has no button because it is not enabled.
     */
    public ChannelButton getButtonForStreamServer(Constants.STREAM_SERVER streamServer) {

        ChannelButton cb = null;
        for (ChannelButton button : getChannelList()) {
            if(button != null && button.getChannelName().equals(streamServer)) {
                cb = button;
                break;
            }
        }

        return cb;
    }

    /**
     * Uses the same lazy rescan as the licence lookup; if no button is checked, nothing is played.
     */
    public void startVideo() {

        if (mActiveChannel == null) {
            setActiveChannel();
        }

        if (mActiveChannel != null) {
            mActiveChannel.watchVideo();
        }
    }

    /**
     * The Bundle keys are read by the dialog view, and WINDOW_TITLE reuses the constant that
     * removeTwitchNoticeDialog matches on. If a Twitch account is already saved, Twitch is checked
     * and streaming starts while the dialog is still on screen; a false result from startStreaming
     * is only logged.
     */
    public void showTwitchNoticeDialog() {
        SLog.d(TAG, "showTwitchNoticeDialog");
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("TITLE", mContext.getString(R.string.MIDS_GLS_TWITCH_NOTICE_TITLE));
        dialogBundle.putString("CONTENT", mContext.getString(R.string.DREAM_GLS_POP_LIVE_STREAMS_ON_TWITCH_CANT_BE_SAVED_TO_WATCH_LATER_IN_GAME_LIVE_MSG2));
        dialogBundle.putString("WINDOW_TITLE", TWITCH_NOTICE_DIALOG_TITLE);
        dialogBundle.putString("DIALOG_TYPE", DialogView.Dialogs.NOTICE_TWITCH.name());
        dialogBundle.putString("OK_TEXT", mContext.getString(R.string.DREAM_GLS_BUTTON_OK_10));

        FloatingViewManager.getInstance(mContext).addDialogView(dialogBundle, new TwitchDialogEventListener());

        SettingsManager settingsManager = SettingsManager.getInstance(mContext);
        if (settingsManager.getSelectedAccount(Constants.STREAM_SERVER.TWITCH) != null) {
            ChannelButton cb = getInstance(mContext).getButtonForStreamServer(Constants.STREAM_SERVER.TWITCH);
            SLog.d(TAG, "Already signed in..");
            if (cb != null) {
                cb.setChecked(true);
                SLog.d(TAG, "Account selected :" + cb.getChannelName());
                settingsManager.setSelectedStreamServer(cb.getChannelName());

                boolean status = ServiceManager.getInstance(mContext).startStreaming(cb.getChannelName(), false);
                if (!status) {
                    SLog.d("TwitchChannel", "Account invalid, cannot createEvent in advance");
                }
            }
        }
    }

    /**
     * Finds the dialog by the same window title that showTwitchNoticeDialog put in its Bundle.
     */
    public void removeTwitchNoticeDialog() {
        SLog.d(TAG, "removeTwitchNoticeDialog");
        FloatingViewManager.getInstance(mContext).removeDialogView(TWITCH_NOTICE_DIALOG_TITLE);
    }

    /**
     * Inner class, so it reads the outer static mContext; OK and cancel go through the same
     * handling.
     */
    private class TwitchDialogEventListener implements DialogView.EventCallback {

        @Override
        public void onClickOK(View v) {

            SettingsManager settingsManager = SettingsManager.getInstance(mContext);

            SLog.d(TAG, "AlertDialog OK_click dismiss");
            // The count goes up on every dismissal, and ticking the never-show-again box sets it
            // to 999.
            settingsManager.incrementTwitchNoticeShowCount();
            if (v != null) {
                // Assumes v is the dialog layout holding both checkboxes; the auto-save state is
                // stored whatever the user chose.
                CheckBox cb_save_to_device = (CheckBox) v.findViewById(R.id.twitch_notice_save_to_device);
                SettingData.setAutoSaveState(mContext, cb_save_to_device.isChecked());
                CheckBox cb_never_show_again = (CheckBox) v.findViewById(R.id.twitch_notice_never_showagain);
                if (cb_never_show_again.isChecked()) {
                    settingsManager.setTwitchNoticeShowCount(999);
                }
            }

            FloatingViewManager.getInstance(mContext).removeDialogView(TWITCH_NOTICE_DIALOG_TITLE);

            // With no saved Twitch account, the account chooser is opened and told the channel and
            // the view to return to; if no intent is available, nothing further happens.
            if (settingsManager.getSelectedAccount(Constants.STREAM_SERVER.TWITCH) == null) {

                final Intent getAccountIntent = Util.getIntentForMainTransAct(mContext);

                if (getAccountIntent != null) {

                    getAccountIntent.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
                    getAccountIntent.putExtra("channelName", Constants.STREAM_SERVER.TWITCH.toString());
                    getAccountIntent.putExtra("nextView", Constants.VIEW_ID.PRESTREAM_PANEL.name());

                    mContext.startActivity(getAccountIntent);
                }

            } else {
                ChannelButton cb = getInstance(mContext).getButtonForStreamServer(Constants.STREAM_SERVER.TWITCH);
                if (cb != null ) {
                    cb.setChecked(true);
                    settingsManager.setSelectedStreamServer(cb.getChannelName());
                    boolean status = ServiceManager.getInstance(mContext).startStreaming(cb.getChannelName(), false);
                    if (!status) {
                        SLog.d("TwitchChannel", "Account invalid, cannot createEvent in advance");
                    }
                }
            }
        }

        @Override
        public void onCancel(View v) {

            SLog.d(TAG, "AlertDialog cancel_click dismiss");
            // A cancel is handled exactly like OK, so the count, the checkbox choices and the
            // account or streaming step all still apply.
            onClickOK(v);
        }
    }

}
