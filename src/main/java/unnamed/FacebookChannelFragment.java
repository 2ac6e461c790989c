/*
 * Settings screen for a Facebook streaming account. It shows the stored account and share-on
 * channel, starts account selection through an ILVBManager, and offers unlinking through a
 * confirmation dialog. Click listeners in sibling classes call back into this fragment. The
 * sign-in result reaches the manager through onActivityResult, and the chosen account then arrives
 * in onReceiveEventStatus. A new account is saved, the manager is released and the group chooser
 * opens so a channel can be picked. SettingsManager holds the persisted state, and updateAllViews
 * re-reads it on resume and whenever either dialog closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

import java.util.Iterator;

import org.json.JSONObject;

public class FacebookChannelFragment extends BaseFragment
    implements ILVBManagerListener
{
    /**
     * Created by initLVBServiceManager and set to null by releaseLVBServiceManager. It is
     * package-private so SelectAccountRunnable can check and use it. Uses outside
     * initLVBServiceManager test it for null, since it is released after a handled selection,
     * after a failed login and in onDestroy.
     */
    ILVBManager lvbManager;

    private LinearLayout facebookAccountLayout;
    private LinearLayout shareOnLayout;
    private LinearLayout unlinkLayout;

    /**
     * Persistent store for account, channel and channel map. ShareOnClickListener reads it too, so
     * it is set in onCreate, before any view exists.
     */
    SettingsManager streamAccountManager;
    /**
     * Null until the chooser is first shown, and again after dismissGroupSelectDialog. A non-null
     * reference may still point at a dialog that has closed, so callers use
     * isGroupSelectDialogShowing rather than a null test.
     */
    private FacebookGroupChooserDialog groupSelectDialog = null;

    private AlertDialog unlinkDialog;
    private AlertDialog.Builder unlinkDialogBuilder;

    /**
     * Last known orientation. It is captured in onCreateView and compared in
     * onConfigurationChanged to detect a rotation.
     */
    private int screenOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("GameLive-FacebookChannelFragment", "onCreate");
        streamAccountManager = SettingsManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("GameLive-FacebookChannelFragment", "onCreateView");
        screenOrientation = getActivity().getResources().getConfiguration().orientation;

        contentView = inflater.inflate(R.layout.setting_gamelive_facebookchannel, container, false);

        facebookAccountLayout = contentView.findViewById(R.id.lin_facebook_account);
        shareOnLayout = contentView.findViewById(R.id.lin_facebook_shareon);
        unlinkLayout = contentView.findViewById(R.id.lin_facebook_unlink);

        ((TextView)unlinkLayout.findViewById(R.id.tv_summary)).setVisibility(View.GONE);

        // Built once per view creation. showFacebookUnlinkDialog calls create() on it each time,
        // so every showing gets a new dialog with these buttons.
        unlinkDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT)
                .setMessage(getString(R.string.MIDS_GLS_UNLINK_DESCRIPTION, getString(R.string.DREAM_GLS_TMBODY_FACEBOOK)))
                .setPositiveButton(R.string.DREAM_GLS_BUTTON_OK_10, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the stored account, its channel map and the post-on
                        // flag. With the account null, updateAllViews later grays out share-on and
                        // unlink.
                        streamAccountManager.setAccount(Constants.STREAM_SERVER.FACEBOOK, null);
                        streamAccountManager.setStreamChannelMap(Constants.STREAM_SERVER.FACEBOOK, null);
                        streamAccountManager.setFacebookPostOn(getActivity(), false);
                        // Reset runs only when a manager is live, as it is after
                        // UnlinkClickListener has called initLVBServiceManager before this dialog
                        // appears.
                        if (lvbManager != null) {
                            AppLog.debug("GameLive-FacebookChannelFragment", "mIlvbManagerService.reset()");
                            lvbManager.reset();
                        }

                        // Dismissing fires the listener set in showFacebookUnlinkDialog, which
                        // refreshes the views and creates a new manager.
                        dismissFacebookUnlinkDialog();
                        AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5042);
                    }
                }).setNegativeButton(R.string.DREAM_GLS_BUTTON_CANCEL_10, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissFacebookUnlinkDialog();
                        AnalyticsEvents.logEventWithValue("501", AnalyticsEvents.eventId5043);

                    }
                });

        // The listeners attach to the three layouts looked up above, so this must come after those
        // findViewById calls.
        setClickListeners();

        return contentView;
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        AppLog.debug("GameLive-FacebookChannelFragment", "onConfigurationChanged");
        // Only a real orientation change rebuilds the chooser; any other configuration change just
        // passes to super.
        if (screenOrientation != newconfig.orientation) {
            AppLog.debug("GameLive-FacebookChannelFragment", "onConfigurationChanged orientation changed mScreenOrientation=" + screenOrientation + ", newconfig=" + newconfig.orientation);
            screenOrientation = newconfig.orientation;
            if (isGroupSelectDialogShowing()) {
                // The selection is read before dismissal and written into the new dialog
                // afterwards, so a rotation keeps the user's pick. showGroupSelectDialog returns
                // early while a chooser is showing, which is why the old one is dismissed first.
                String group_name_selected = groupSelectDialog.getSelectedGroup();
                AppLog.debug("GameLive-FacebookChannelFragment", "onConfigurationChanged group_name_selected=" + group_name_selected);
                dismissGroupSelectDialog();
                showGroupSelectDialog();
                groupSelectDialog.setSelectedGroup(group_name_selected);
            }
        }
        super.onConfigurationChanged(newconfig);
    }

    /**
     * Creates a new manager and registers this fragment as its listener, so account results reach
     * onReceiveEventStatus.
     */
    void initLVBServiceManager() {
        AppLog.debug("GameLive-FacebookChannelFragment", "initLVBServiceManager");
        lvbManager = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_FACEBOOK, getActivity(),
                "YOUR_FACEBOOK_APP_ID");
        lvbManager.setListener(this);
    }

    /**
     * A second call finds the field null and does nothing.
     */
    void releaseLVBServiceManager() {
        AppLog.debug("GameLive-FacebookChannelFragment", "releaseLVBServiceManager");
        if (lvbManager != null) {
            lvbManager.release();
            lvbManager = null;
        }
    }

    void setClickListeners() {
        facebookAccountLayout.setOnClickListener(new AccountClickListener(this));
        shareOnLayout.setOnClickListener(new ShareOnClickListener(this));
        unlinkLayout.setOnClickListener(new UnlinkClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("GameLive-FacebookChannelFragment", "onCLick onResume");
        getHostActivity().setTitle(R.string.DREAM_GLS_TMBODY_FACEBOOK);
        // Refreshing on every resume shows changes stored while the screen was hidden.
        updateAllViews();
    }

    @Override
    public void onDestroy() {
        // Releases any live manager and leaves the field null.
        releaseLVBServiceManager();
        super.onDestroy();
    }

    private void updateAllViews() {
        AppLog.debug("GameLive-FacebookChannelFragment", "updateAllViews");
        // View work is skipped while the fragment is leaving, because this method also runs from
        // posted runnables and dismiss listeners that can fire after that point.
        if(isRemoving() || isDetached()){
            AppLog.debug("GameLive-FacebookChannelFragment", "updateAllViews return");
            return;
        }

        TextView titleAccount = (TextView)facebookAccountLayout.findViewById(R.id.tv_title);
        TextView titleShareOn = (TextView)shareOnLayout.findViewById(R.id.tv_title);

        TextView summaryAccount = (TextView)facebookAccountLayout.findViewById(R.id.tv_summary);
        TextView summaryShareOn = (TextView)shareOnLayout.findViewById(R.id.tv_summary);
        TextView titleUnlink = (TextView)unlinkLayout.findViewById(R.id.tv_title);

        titleAccount.setText(R.string.DREAM_GLS_TMBODY_ACCOUNT);
        titleShareOn.setText(R.string.DREAM_GLS_PHEADER_SHARE_ON);
        titleUnlink.setText(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT);

        //Handle no account scenario
        if (streamAccountManager.getAccount(Constants.STREAM_SERVER.FACEBOOK) == null) {
            summaryAccount.setVisibility(View.GONE);
            summaryShareOn.setVisibility(View.GONE);

            // With no account, share-on and unlink are drawn gray and disabled, so taps on them
            // are ignored.
            titleShareOn.setTextColor(Color.LTGRAY);
            shareOnLayout.setEnabled(false);
            unlinkLayout.setEnabled(false);
            titleUnlink.setTextColor(Color.LTGRAY);

            AppLog.debug("GameLive-FacebookChannelFragment", "updateAllViews 1");
        }else  {

            summaryAccount.setVisibility(View.VISIBLE);
            summaryShareOn.setVisibility(View.VISIBLE);

            // The account name is shown as stored. The channel goes through formatAccountName,
            // which falls back to the timeline label when no channel is stored.
            summaryAccount.setText(streamAccountManager.getAccount(Constants.STREAM_SERVER.FACEBOOK));

            summaryShareOn.setText(formatAccountName(
                    streamAccountManager.getStreamChannel(Constants.STREAM_SERVER.FACEBOOK)));

            titleShareOn.setTextColor(Color.DKGRAY);

            titleUnlink.setTextColor(Color.DKGRAY);

            shareOnLayout.setEnabled(true);
            unlinkLayout.setEnabled(true);

            AppLog.debug("GameLive-FacebookChannelFragment", "updateAllViews 2");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("GameLive-FacebookChannelFragment", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // An open group chooser takes every result first. Only otherwise is the result offered to
        // the manager, and only for request codes it recognises.
        if (isGroupSelectDialogShowing()) {
            AppLog.debug("GameLive-FacebookChannelFragment", "onActivityResult 1");
            groupSelectDialog.forwardActivityResult(requestCode, resultCode, data);
        } else if (lvbManager != null && lvbManager.isLVBManagerRequestCode(requestCode)) {
            AppLog.debug("GameLive-FacebookChannelFragment", "onActivityResult 2");
            lvbManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReceiveEventStatus(int status, int errorCode, Bundle bundle) {
        AppLog.debug("GameLive-FacebookChannelFragment", "onReceiveEventStatus: cat=" + status + ", errorCode=" + errorCode);
        // Only account selection is handled here; every other status is logged and ignored.
        switch (status) {

            case ILVBManager.STATUS_SELECT_ACCOUNT:
                // A success without a bundle takes the failure branch and releases the manager.
                if (errorCode == ILVBManager.SUCCESS && bundle != null) {
                    AppLog.debug("GameLive-FacebookChannelFragment", "STATUS_SELECT_ACCOUNT, facebook login is success, mStreamServer=" + Constants.STREAM_SERVER.FACEBOOK.toString());
                    AppLog.info("GameLive-FacebookChannelFragment", "STATUS_SELECT_ACCOUNT, bundle=" + bundle.toString());

                    String selectedAccount = bundle.getString("accountName");

                    String originalAccount = streamAccountManager.getAccount(Constants.STREAM_SERVER.FACEBOOK);

                    // A null name, or one already in the stored channel map, leaves the settings
                    // untouched and keeps the manager alive.
                    if(selectedAccount == null || shouldIgnoreResult(selectedAccount)) {
                    } else {
                        //Save the account
                        streamAccountManager.setAccount(Constants.STREAM_SERVER.FACEBOOK, selectedAccount);
                        //Clear the saved channel when the account changed
                        if(!selectedAccount.equals(originalAccount)){
                            // originalAccount was read before setAccount above, so this compares
                            // against the previous value.
                            streamAccountManager.setStreamChannel(Constants.STREAM_SERVER.FACEBOOK, null);
                        }

                        //Release the lvb service
                        releaseLVBServiceManager();
                        // View work is deferred through handler rather than done inside the
                        // callback. The chooser opens only after the views show the new account.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateAllViews();
                                showGroupSelectDialog();
                            }
                        });
                    }

                } else {
                    AppLog.debug("GameLive-FacebookChannelFragment", "STATUS_SELECT_ACCOUNT, Facebook login is FAIL");
                    releaseLVBServiceManager();
                }

                // Posted for every STATUS_SELECT_ACCOUNT outcome (saved, ignored or failed) to
                // hide the progress shown by SelectAccountRunnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Returns true for a null name or for a name that is already a key of the stored channel map.
     * For example, keys X and Y with selected Y gives true. An absent map or no match gives false.
     */
    private boolean shouldIgnoreResult(String selectedAccount) {
        AppLog.debug("GameLive-FacebookChannelFragment", "shouldIgnoreResult selectedAccount=" + selectedAccount);
        if (selectedAccount == null) {
            return true;
        }

        JSONObject channelMap = streamAccountManager.getStreamChannelMap(Constants.STREAM_SERVER.FACEBOOK);

        if (channelMap != null) {
            for (Iterator<String> it = channelMap.keys(); it.hasNext(); ) {
                String key = it.next();
                if (selectedAccount.equals(key)) {
                    AppLog.debug("GameLive-FacebookChannelFragment", "shouldIgnoreResult matched return true");
                    return true;
                }
            }
        } else {
            AppLog.debug("GameLive-FacebookChannelFragment", "shouldIgnoreResult channelMap null return false");
            return false;
        }
        AppLog.debug("GameLive-FacebookChannelFragment", "shouldIgnoreResult return false");
        return false;
    }

    @Override
    public void onReceiveChatMessages(ChatMessageList chatMessageList) {
    }

    /**
     * Returns without effect while a chooser is already showing, while the fragment is leaving, or
     * when no context is attached. Each showing creates a new dialog, and its dismiss listener
     * refreshes the views so anything it stored appears at once.
     */
    final void showGroupSelectDialog() {
        AppLog.debug("GameLive-FacebookChannelFragment", "showGroupSelectDialog");
        if (isGroupSelectDialogShowing() || isRemoving() || getContext() == null) {
            AppLog.debug("GameLive-FacebookChannelFragment", "showGroupSelectDialog return");
            return;
        }

        groupSelectDialog = new FacebookGroupChooserDialog(getContext(), getActivity());
        groupSelectDialog.show();
        groupSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateAllViews();
            }
        });
    }

    private void dismissGroupSelectDialog() {
        AppLog.debug("GameLive-FacebookChannelFragment", "dismissGroupSelectDialog");
        if (isGroupSelectDialogShowing()) {
            groupSelectDialog.dismiss();
        }
        // The reference is cleared even when the dialog had already closed, so the next showing
        // starts from a new dialog.
        groupSelectDialog = null;
    }

    private boolean isGroupSelectDialogShowing() {
        return (groupSelectDialog != null && groupSelectDialog.isShowing());
    }

    final void showFacebookUnlinkDialog() {
        AppLog.debug("GameLive-FacebookChannelFragment", "showFacebookUnlinkDialog");
        if ((unlinkDialog != null && unlinkDialog.isShowing()) || isRemoving() || getContext() == null) {
            return;
        }

        // Reaching this line means no unlink dialog is showing, so this only drops an old
        // reference.
        dismissFacebookUnlinkDialog();

        unlinkDialog = unlinkDialogBuilder.create();
        unlinkDialog.show();
        // Any dismissal, by either button or otherwise, refreshes the views and creates a new
        // manager through initLVBServiceManager.
        unlinkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                AppLog.debug("GameLive-FacebookChannelFragment", "dismissGroupSelectDialog setOnDismissListener noDismiss");
                updateAllViews();

                initLVBServiceManager();
            }
        });

    }

    private void dismissFacebookUnlinkDialog() {
        AppLog.debug("GameLive-FacebookChannelFragment", "dismissFacebookUnlinkDialog");
        if (unlinkDialog != null && unlinkDialog.isShowing()) {
            unlinkDialog.dismiss();
            AppLog.debug("GameLive-FacebookChannelFragment", "FacebookUnlinkDialog dismiss");
        }
        unlinkDialog = null;
    }

    /**
     * While attached, returns the text after the first hyphen, or the timeline label when name is
     * null or has no hyphen. For example, 12-Gamers gives Gamers and a-b-c gives b-c. While
     * removing or detached it returns name unchanged, possibly null, because getString needs an
     * attached fragment.
     */
    String formatAccountName(String name) {
        String accountName = name;
        if (!isRemoving() && !isDetached()) {
            accountName = getString(R.string.DREAM_GLS_OPT_MY_TIMELINE);
            if (name == null || !name.contains("-")) {
                return accountName;
            }
            return name.substring(name.indexOf("-") + 1);
        }

        return accountName;
    }

    /**
     * The progress bar id comes from the streaming library's resources, so the inflated layout
     * must contain that view.
     */
    private void hideProgress() {
        ((ProgressBar) contentView.findViewById(com.sec.lvb.R.id.progress_bar)).setVisibility(View.GONE);
    }

    final void showProgress() {
        ((ProgressBar) contentView.findViewById(com.sec.lvb.R.id.progress_bar)).setVisibility(View.VISIBLE);
    }
}
