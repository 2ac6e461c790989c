/*
 * A settings screen for linking an account used for posting, with a sharing switch and an unlink
 * row. onCreateView labels the rows, obtains a service manager and settings store, and prepares an
 * unlink confirmation. onResume redraws both rows from the stored account and binds listeners.
 * Turning sharing on with a network connection stores the posting flag and, if no account is
 * stored, starts account selection; the result arrives in onReceiveEventStatus, which stores the
 * account name and clears the stream channel. Confirming unlink clears the account and posting
 * flag and resets the manager. dialogShown is carried through saved instance state so the unlink
 * confirmation reappears after recreation.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.NetworkUtil;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

public class FacebookSettingFragment extends BaseFragment
    implements ILVBManagerListener {

    private LinearLayout                lin_facebook_account;
    private LinearLayout                lin_facebook_unlink;


    /**
     * Its checked state is set from the stored posting flag by refreshAccountState, and its change
     * listener writes that flag back.
     */
    Switch                              switch_sharing;

    private ILVBManager                 lvbManager;
    private SettingsManager             accountManager;
    private String                      tag = "GameLive-FacebookFragment";
    private String                      mAccountName = null;
    /**
     * The builder is kept and show() is called on it each time, so every unlink confirmation is a
     * fresh dialog with the same buttons.
     */
    AlertDialog.Builder unlinkDialog;
    /**
     * The confirmation currently on screen, kept so onDestroyView can dismiss it.
     */
    private AlertDialog shownUnlinkDialog;
    /**
     * True while the unlink confirmation is open. It is saved in onSaveInstanceState and read back
     * in onViewStateRestored.
     */
    boolean dialogShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.setting_gamelive_facebook,
            container, false);

        /***********************************************************************
         * To allow posting to Facebook
         **********************************************************************/
        lin_facebook_account = (LinearLayout) contentView
            .findViewById(R.id.lin_facebook_account);
        ((TextView) lin_facebook_account.findViewById(R.id.tv_title))
            .setText(R.string.DREAM_GLS_TMBODY_ALLOW_SHARING);

        switch_sharing = (Switch) lin_facebook_account
            .findViewById(R.id.switch_object);

        /***********************************************************************
         * To un-link Facebook account
         **********************************************************************/
        lin_facebook_unlink = (LinearLayout) contentView
            .findViewById(R.id.lin_facebook_unlink);

        ((TextView) lin_facebook_unlink.findViewById(R.id.tv_title))
            .setText(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT);

        ((TextView) lin_facebook_unlink.findViewById(R.id.tv_summary))
            .setVisibility(View.GONE);

        // The listener is not registered here. It is attached only when the switch starts account
        // selection.
        this.lvbManager = LVBManagerFactory.getServiceManager(
            ILVBManager.SERVICE_FACEBOOK,
            this.getActivity(),
            "YOUR_FACEBOOK_APP_ID");

        accountManager = SettingsManager.getInstance(getActivity());


        unlinkDialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT)
            .setMessage((getString(R.string.MIDS_GLS_UNLINK_DESCRIPTION,
                (getString(R.string.DREAM_GLS_TMBODY_FACEBOOK)))))
            .setPositiveButton(R.string.DREAM_GLS_BUTTON_OK_10,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                        int which) {
                        // Clears the stored account and posting flag before resetting the manager.
                        // The refresh that follows then disables the unlink row and turns the
                        // switch off.
                        accountManager.setAccount(
                            Constants.STREAM_SERVER.FACEBOOK,
                            null);
                        accountManager
                            .setFacebookPostOn(
                            getActivity(), false);

                        if (lvbManager != null) {
                            lvbManager.reset();
                        }

                        refreshAccountState();
                        dialog.dismiss();
                        dialogShown = false;
                        AnalyticsEvents.logEventWithValue(
                            "501",
                            AnalyticsEvents.eventId5053);
                    }
                })
            .setNegativeButton(R.string.DREAM_GLS_BUTTON_CANCEL_10,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                        int which) {
                        dialog.dismiss();
                        dialogShown = false;
                        AnalyticsEvents.logEventWithValue(
                            "501",
                            AnalyticsEvents.eventId5054);
                    }
                })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside touch only clears the flag and leaves the account
                        // untouched.
                        dialogShown = false;
                    }
                });


        return contentView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // onCreateView has already built unlinkDialog by this point, so a confirmation that
            // was open when state was saved is shown again.
            dialogShown = savedInstanceState.getBoolean("dialogShown", false);
            if (dialogShown) {
                shownUnlinkDialog = unlinkDialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (shownUnlinkDialog != null) {
            // Dismissing does not fire the cancel listener, so dialogShown keeps its value for the
            // saved state.
            shownUnlinkDialog.dismiss();
            shownUnlinkDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("dialogShown", dialogShown);
        }
    }

    private void refreshAccountState() {

        String name = accountManager.getAccount(
            Constants.STREAM_SERVER.FACEBOOK);

        // With a linked account, the summary shows the name, the unlink row is enabled with dark
        // text, and the switch follows the stored posting flag.
        if (name != null) {
            ((TextView) lin_facebook_account
                .findViewById(R.id.tv_summary)).setText(name);
            lin_facebook_account
                .findViewById(R.id.tv_summary).setVisibility(View.VISIBLE);
            ((TextView) lin_facebook_unlink
                .findViewById(R.id.tv_title))
                .setTextColor(Color.DKGRAY);
            lin_facebook_unlink.setEnabled(true);

            if (accountManager.isFacebookPostOn(getActivity())) {
                switch_sharing.setChecked(true);
            } else {
                switch_sharing.setChecked(false);
            }
        } else {
            ((TextView) lin_facebook_account
                .findViewById(R.id.tv_summary)).setText(null);
            lin_facebook_account
                .findViewById(R.id.tv_summary).setVisibility(View.GONE);
            // With no account the switch is forced off. If the listener is already bound, this
            // also stores posting as off.
            switch_sharing.setChecked(false);
            ((TextView) lin_facebook_unlink
                .findViewById(R.id.tv_title))
                .setTextColor(Color.LTGRAY);
            lin_facebook_unlink.setEnabled(false);
        }
    }

    private void bindListeners() {
        switch_sharing
            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                    // Posting is stored as on only when the switch is turned on and a network is
                    // available.
                    if (isChecked && NetworkUtil.isNetworkAvailable(getActivity())) {

                        SettingsManager.getInstance(getActivity())
                            .setFacebookPostOn(
                            getActivity(),
                            true);
                        // Account selection starts only when no account is stored. The listener is
                        // set just before so the STATUS_SELECT_ACCOUNT result comes back to this
                        // fragment.
                        if (accountManager
                            .getAccount(Constants.STREAM_SERVER.FACEBOOK) == null && lvbManager != null) {
                            lvbManager.setListener(FacebookSettingFragment.this);
                            lvbManager.selectAccount(null);
                        }
                    } else {
                        if (isChecked) {
                            Toast.makeText(
                                getActivity(),
                                R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN,
                                Toast.LENGTH_SHORT)
                                .show();
                            // Unchecking re-enters this listener with isChecked false, which
                            // stores posting as off. The return prevents writing it a second time
                            // here.
                            buttonView.setChecked(false);
                            return;
                        }
                        SettingsManager.getInstance(getActivity())
                            .setFacebookPostOn(getActivity(), false);
                    }
                }
            });

        lin_facebook_unlink.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // The task runs after 300 ms and checks the account again at that time, so a row
                // that has just been unlinked does not open the confirmation.
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        if (accountManager.getAccount(Constants.STREAM_SERVER.FACEBOOK) != null) {
                            shownUnlinkDialog = unlinkDialog.show();
                            // Recorded so that a recreation while the confirmation is open shows
                            // it again.
                            dialogShown = true;
                        }
                    }
                }, 300);
            }
        });

        lin_facebook_account.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        // Tapping the row flips the switch, which fires the switch's own listener.
                        // Analytics receives "0" when the switch turns off and "1" when it turns
                        // on.
                        if (switch_sharing.isChecked()) {
                            switch_sharing.setChecked(false);
                            AnalyticsEvents.logEventWithValues(
                                "501",
                                AnalyticsEvents.eventId5052, "0");
                        } else {
                            switch_sharing.setChecked(true);
                            AnalyticsEvents.logEventWithValues(
                                "501",
                                AnalyticsEvents.eventId5052, "1");
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(tag, "onActivityResult : requestCode=" + requestCode
            + "| resultCode=" + resultCode);

        // Only the manager's own request codes are forwarded, such as the result of the account
        // selection started from the switch.
        if (lvbManager != null && lvbManager.isLVBManagerRequestCode(requestCode)) {
            lvbManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onReceiveEventStatus(int eventCategory, int state, Bundle arg) {
        AppLog.info(tag, "onReceiveEventStatus: cat=" + eventCategory
            + ", errorCode=" + state);
        if(arg != null)
            AppLog.info(tag, "onReceiveEventStatus errorType= " + arg.getInt("errortype"));
        switch (eventCategory) {
           // The result of the selectAccount call started by the sharing switch.
           case ILVBManager.STATUS_SELECT_ACCOUNT:
            if (state == ILVBManager.SUCCESS) {
                AppLog.info(tag, "STATUS_SELECT_ACCOUNT, facebook login is success, mStreamServer="
                    + Constants.STREAM_SERVER.FACEBOOK.toString());
                if (arg != null) {
                    AppLog.info(tag, "STATUS_SELECT_ACCOUNT, bundle=" + arg.toString());
                    mAccountName = arg.getString("accountName");
                    // A missing "accountName" leaves the stored state unchanged and skips the
                    // refresh.
                    if (mAccountName != null) {
                        SettingsManager.getInstance(getActivity())
                            .setAccount(
                            Constants.STREAM_SERVER.FACEBOOK, mAccountName);
                        // A null channel means the own timeline in the group chooser, so a new
                        // account starts without a group selected.
                        SettingsManager.getInstance(getActivity())
                            .setStreamChannel(Constants.STREAM_SERVER.FACEBOOK,
                        null);

                        // The refresh is posted to the main looper because it changes views.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {

                            @Override
                            public void run() {
                                refreshAccountState();
                            }
                        });
                    }
                }
            } else {
                AppLog.info(tag, "STATUS_SELECT_ACCOUNT, Facebook login is FAIL");
                // On failure the refresh reapplies the stored state. With no account stored, this
                // turns the switch off, and the listener then stores posting as off.
                refreshAccountState();
            }
            break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored after the user returns from other
        // screens.
        getHostActivity().setTitle(R.string.DREAM_GLS_TMBODY_FACEBOOK);
        // The refresh runs before bindListeners, so on the first resume its setChecked calls fire
        // no listener. On later resumes, the listener bound earlier is still attached and reacts
        // to them.
        refreshAccountState();
        bindListeners();
    }

    @Override
    public void onReceiveChatMessages(ChatMessageList arg0) {
    }
}
