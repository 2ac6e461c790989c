/*
 * Process-wide holder of one ChannelButton per enabled stream server, built once by getInstance
 * from the first context it receives and rebuilt only after clearInstance. Callers read copies of
 * the button list, look buttons up by server and ask which button is checked; that lookup also
 * writes the chosen server to SettingsManager. It also runs the Twitch notice dialog: shown
 * through FloatingViewManager, then its listener saves the dialog's choices and either opens the
 * account chooser or checks the Twitch button and starts the stream.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public final class ChannelManager {
    /**
     * Static so clearInstance can empty it without an instance; volatile for readers outside the
     * synchronized methods.
     */
    private static volatile List<ChannelButton> channelButtons;
    private static ChannelManager instance = null;
    /**
     * Context from the getInstance call that built the manager; contexts passed later are ignored
     * until clearInstance lets a new build happen.
     */
    private static Context appContext = null;
    /**
     * Cached result of updateSelectedButton; null when no button is checked.
     */
    private ChannelButton selectedButton;
    private Handler handler;

    /**
     * The list is created only once per process and survives clearInstance, which just empties it.
     */
    private ChannelManager() {
        if (channelButtons == null) {
            channelButtons = new ArrayList<>();
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Buttons follow the order returned by DeviceUtil, the same order each button uses for its
     * first and last margins; servers without a case here get no button. Clearing first keeps a
     * rebuild from duplicating buttons.
     */
    private static void createChannelButtons() {
        if (!channelButtons.isEmpty()) {
            channelButtons.clear();
        }

        for (Constants.STREAM_SERVER _stream : DeviceUtil.getEnabledStreamServers(appContext)) {
            switch (_stream) {
                case YOUTUBE:
                        channelButtons.add(new ChannelButton(appContext, R.drawable.youtube_active_discover,
                                R.drawable.youtube_inactive_discover, Constants.STREAM_SERVER.YOUTUBE));
                    break;
                case TWITCH:
                        channelButtons.add(new TwitchChannelButton(appContext, R.drawable.twitch_active_discover,
                                R.drawable.twitch_inactive_discover, Constants.STREAM_SERVER.TWITCH));
                    break;
                case IQIYI:
                        channelButtons.add(new IqiyiChannelButton(appContext, R.drawable.iqiy_active,
                                R.drawable.iqiyi_inactive, Constants.STREAM_SERVER.IQIYI));
                    break;
                case FACEBOOK:
                        channelButtons.add(new FacebookChannelButton(appContext, R.drawable.fb_active,
                                R.drawable.fb_inactive, Constants.STREAM_SERVER.FACEBOOK));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Synchronized so only one manager and one button set are built; buttons are created after the
     * constructor because createChannelButtons reads appContext and the static list.
     */
    public static synchronized ChannelManager getInstance(Context context) {
        if (instance == null) {
            appContext = context;
            instance = new ChannelManager();
            createChannelButtons();
        }
        return instance;
    }

    /**
     * The next getInstance call builds a new manager and new buttons; views still holding old
     * buttons keep them.
     */
    public static synchronized void clearInstance() {
        instance = null;
        if (channelButtons != null) {
            channelButtons.clear();
        }
    }

    /**
     * A copy, so callers can add or remove entries without touching the shared list; the buttons
     * themselves are shared.
     */
    public List<ChannelButton> getChannelButtons() {
        return new ArrayList<ChannelButton>(channelButtons);
    }

    public void refreshButtonSizes(int parentwidth) {
        AppLog.debug("ChannelManager", "refreshButtonSizes parentwidth" + parentwidth);
        for (ChannelButton channelButton : channelButtons) {
            channelButton.refreshButtonSize(parentwidth);
        }
    }

    /**
     * Re-scans the buttons on every call, so the answer reflects the current checked state and, as
     * a side effect, that server is stored in SettingsManager.
     */
    public Constants.STREAM_SERVER getSelectedChannel() {
        this.updateSelectedButton();
        return (selectedButton == null) ? null : selectedButton.getChannelName();
    }

    /**
     * The first checked button in list order wins; with none checked the cache is cleared. If the
     * list is null the cache is left as it was.
     */
    private void updateSelectedButton() {
        if (channelButtons != null) {
            for (ChannelButton button : channelButtons) {
                if (button.isChecked()) {
                    AppLog.debug("ChannelManager", "button: " + button);
                    selectedButton = button;
                    SettingsManager.getInstance(appContext).setStreamServer(selectedButton.getChannelName());
                    return;
                }
            }
            selectedButton = null;
        }
    }

    /**
     * Reuses the cached button when there is one, so a later change of check is seen only after
     * getSelectedChannel refreshes it. Returns -1 with nothing checked, and 0 for buttons that
     * never set a licence image.
     */
    public int getSelectedLicenceImageId() {
        if (selectedButton == null) {
            this.updateSelectedButton();
        }
        return (selectedButton == null) ? -1 : selectedButton.getLicenceImageId();
    }

    /**
     * Returns null when no button exists for that server, e.g. when it is not enabled on this
     * device.
     */
    public ChannelButton getChannelButton(Constants.STREAM_SERVER type) {
        for (ChannelButton button : this.getChannelButtons()) {
            if (button != null && button.getChannelName().equals(type)) {
                return button;
            }
        }
        return null;
    }

    /**
     * The WINDOW_TITLE text is also the key used by dismissTwitchNotice and the listener to remove
     * the dialog. When a Twitch stream channel is already saved, the button is checked and
     * streaming started while the dialog is still up; confirming runs the same steps again.
     */
    public void showTwitchNotice() {
        AppLog.debug("ChannelManager", "showTwitchNoticeDialog");
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", appContext.getString(R.string.MIDS_GLS_TWITCH_NOTICE_TITLE));
        bundle.putString("CONTENT", appContext.getString(R.string
                .DREAM_GLS_POP_LIVE_STREAMS_ON_TWITCH_CANT_BE_SAVED_TO_WATCH_LATER_IN_GAME_LIVE_MSG2));
        bundle.putString("WINDOW_TITLE", "Twitch Notice");
        bundle.putString("DIALOG_TYPE", NoticeDialogView.NoticeType.NOTICE_TWITCH.name());
        bundle.putString("OK_TEXT", appContext.getString(R.string.DREAM_GLS_BUTTON_OK_10));
        FloatingViewManager.getInstance(appContext).addDialogView(bundle, new TwitchNoticeListener());
        SettingsManager accountManager = SettingsManager.getInstance(appContext);
        if (accountManager
                .getStreamChannel(Constants.STREAM_SERVER.TWITCH) != null) {
            ChannelButton twitchButton = ChannelManager.getInstance(appContext).getChannelButton
                    (Constants.STREAM_SERVER.TWITCH);
            AppLog.debug("ChannelManager", "Already signed in..");
            if (twitchButton != null) {
                twitchButton.setChecked(true);
                AppLog.debug("ChannelManager", "Account selected :" + twitchButton.getChannelName());
                accountManager.setStreamServer(twitchButton.getChannelName());
                if (!ServiceManager.getInstance(appContext).startStreaming(twitchButton.getChannelName(), false)) {
                    AppLog.debug("TwitchChannel", "Account invalid, cannot createEvent in advance");
                }
            }
        }
    }

    public void dismissTwitchNotice() {
        AppLog.debug("ChannelManager", "removeTwitchNoticeDialog");
        FloatingViewManager.getInstance(appContext).removeDialogView("Twitch Notice");
    }

    /**
     * Confirm and cancel share one path, so every dismissal counts as a showing and applies both
     * checkboxes.
     */
    private class TwitchNoticeListener implements NoticeDialogView.DialogListener {
        @Override
        public void onConfirm(final View layout) {
            SettingsManager accountManager = SettingsManager.getInstance
                    (appContext);
            AppLog.debug("ChannelManager", "AlertDialog OK_click dismiss");
            // Counted on each dismissal; TwitchChannelButton.select stops showing the notice once
            // the count reaches 5.
            accountManager.incrementTwitchNoticeShowCount();
            if (layout != null) {
                CheckBox saveToDeviceCheckBox = (CheckBox) layout
                        .findViewById(R.id.twitch_notice_save_to_device);
                AppPrefs.setAutosave(appContext, saveToDeviceCheckBox.isChecked());
                CheckBox neverShowCheckBox = (CheckBox) layout
                        .findViewById(R.id.twitch_notice_never_showagain);
                // 999 keeps the count well past the limit of 5, so the count test no longer brings
                // the notice back.
                if (neverShowCheckBox.isChecked()) {
                    accountManager.setTwitchNoticeShowCount(999);
                }
            }
            // The dialog is removed before the sign-in or stream step below.
            FloatingViewManager.getInstance(appContext).removeDialogView("Twitch Notice");
            if (accountManager
                    .getStreamChannel(Constants.STREAM_SERVER.TWITCH) == null) {
                // No Twitch sign-in yet: open the account chooser instead of checking the button;
                // nothing happens if the intent is null.
                Intent intent = GameLiveUtil.createMainActivityIntent(appContext);
                if (intent != null) {
                    intent.setAction("INTENT_ACTION_ACCOUNT_CHOOSER");
                    intent.putExtra("channelName", Constants.STREAM_SERVER.TWITCH.toString());
                    intent.putExtra("nextView", Constants.VIEW_ID.PRESTREAM_PANEL.name());
                    appContext.startActivity(intent);
                }
            } else {
                ChannelButton twitchButton = ChannelManager.getInstance(appContext).getChannelButton
                        (Constants.STREAM_SERVER.TWITCH);
                if (twitchButton != null) {
                    twitchButton.setChecked(true);
                    accountManager.setStreamServer(twitchButton.getChannelName());
                    if (!ServiceManager.getInstance(appContext).startStreaming(twitchButton.getChannelName(),
                            false)) {
                        AppLog.debug("TwitchChannel",
                                "Account invalid, cannot createEvent in advance");
                    }
                }
            }
        }

        /**
         * Cancel is treated exactly like confirm, including the count increment and the sign-in or
         * stream step.
         */
        @Override
        public void onCancel(View view) {
            AppLog.debug("ChannelManager", "AlertDialog cancel_click dismiss");
            this.onConfirm(view);
        }
    }
}
