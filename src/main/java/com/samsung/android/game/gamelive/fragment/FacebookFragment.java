/*
 * Shows two Facebook rows on a settings screen: a switch that turns Facebook posting on or off,
 * and an unlink action guarded by a confirmation dialog. The posting flag and the linked account
 * name live in SettingsManager, and the switch, the unlink row and the ILVBManager
 * account-selection callback all read and write them. Turning the switch on with a network and no
 * stored account starts account selection; its success stores the account, enables unlink and
 * checks the switch. Confirming unlink clears both the account and the posting flag. Whether the
 * dialog is open survives recreation through the saved-state key "dialogShown".
 */
package com.samsung.android.game.gamelive.fragment;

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
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

public class FacebookFragment extends BaseFragment implements ILVBManagerListener {

    private String TAG = "GameLive-FacebookFragment";
    private static final String FACEBOOK_CLIENT_ID = "YOUR_FACEBOOK_APP_ID";
    public static final boolean DEBUG_SNS = false;

    /**
     * Holds the name from the last successful selection; the same value is also written to
     * SettingsManager.
     */
    private String selectedAccount = null;
    private Switch mSettingStateSwitch;
    private ILVBManager mIlvbManagerService;
    private SettingsManager mSharedPref;
    private LinearLayout mShare;
    private LinearLayout mUnlink;
    /**
     * Built once in onCreateView and reused each time the unlink dialog is shown, including when
     * it is reopened after a state restore.
     */
    private AlertDialog.Builder dialog;
    private AlertDialog mShownDialog;
    /**
     * True while the unlink dialog is open; the OK, Cancel and cancel-listener paths each reset
     * it, and onSaveInstanceState stores it.
     */
    private boolean mDialogState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.setting_gamelive_facebook, container, false);

        mShare = (LinearLayout) mRootView.findViewById(R.id.lin_facebook_account);
        ((TextView) mShare.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_ALLOW_SHARING);
        ((TextView) mShare.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_FACEBOOK);
        mSettingStateSwitch = (Switch) mShare.findViewById(R.id.switch_object);

        mUnlink = (LinearLayout) mRootView.findViewById(R.id.lin_facebook_unlink);
        ((TextView) mUnlink.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT);
        ((TextView) mUnlink.findViewById(R.id.tv_summary)).setVisibility(View.GONE);

        // 10002 selects the Facebook provider
        mIlvbManagerService = LVBManagerFactory.getServiceManager(
                ILVBManager.SERVICE_FACEBOOK, getActivity(),
                FACEBOOK_CLIENT_ID);

        mSharedPref = SettingsManager.getInstance(getActivity());

        // Sets up the dialog's text, buttons and callbacks only; the dialog appears when the
        // unlink row is tapped with an account stored, or on restore.
        dialog= new AlertDialog.Builder(getActivity()).setTitle(R.string.DREAM_GLS_TMBODY_UNLINK_ACCOUNT)
                .setMessage(getString(R.string.DREAM_GLS_POP_YOU_WONT_BE_ABLE_TO_LIVE_STREAM_ON_FACEBOOK_IF_YOU_UNLINK_YOUR_ACCOUNT))
                .setPositiveButton(R.string.DREAM_GLS_BUTTON_OK_10, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clearing the account and turning posting off together keeps the stored
                        // state matching a switch shown as off.
                        SettingsManager.getInstance(getActivity()).setAccount(Constants.STREAM_SERVER.FACEBOOK, null);
                        SettingsManager.getInstance(getActivity()).setFacebookPostOn(getActivity(), false);
                        // The posted runnable greys out the unlink row and unchecks the switch; if
                        // the switch listener is bound, setChecked(false) reaches it and writes
                        // the posting flag false again.
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView)mUnlink.findViewById(R.id.tv_title)).setEnabled(false);
                                ((TextView)mUnlink.findViewById(R.id.tv_title)).setTextColor(Color.LTGRAY);
                                mSettingStateSwitch.setChecked(false);
                                mUnlink.setEnabled(false);
                            }
                        });
                        dialog.dismiss();
                        mDialogState = false;
                    }
                }).setNegativeButton(R.string.DREAM_GLS_BUTTON_CANCEL_10, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        dialog.dismiss();
                        mDialogState = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mDialogState = false;
                    }
                });

        // Sets the initial state: with an account stored, the switch follows the saved posting
        // flag and unlink is enabled; without one, the switch is off and unlink is disabled. The
        // switch listener is bound later in onResume, so these setChecked calls do not trigger it.
        if(mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) != null) {
            ((TextView) mUnlink.findViewById(R.id.tv_title)).setTextColor(Color.DKGRAY);
            mUnlink.setEnabled(true);

            if (SettingsManager.getInstance(getActivity()).isFacebookPostOn(getActivity())) {
                mSettingStateSwitch.setChecked(true);

            } else {
                mSettingStateSwitch.setChecked(false);
            }
        } else {
            mSettingStateSwitch.setChecked(false);
            ((TextView) mUnlink.findViewById(R.id.tv_title)).setTextColor(Color.LTGRAY);
            mUnlink.setEnabled(false);
        }

        return mRootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle means a fresh start, so no dialog is reopened.
        if(savedInstanceState != null){
            mDialogState = savedInstanceState.getBoolean("dialogShown", false);

            if(mDialogState){
                // Reopens the unlink dialog when it was open at save time, keeping the reference
                // so onDestroyView can dismiss it.
                mShownDialog = dialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // dismiss does not call the cancel listener, so mDialogState keeps its value and can still
        // be recorded by onSaveInstanceState.
        if (mShownDialog != null) {
            mShownDialog.dismiss();
            mShownDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("dialogShown", mDialogState);
        }
    }

    /**
     * Called from onResume, after onCreateView has set the initial switch state; each call
     * replaces the earlier listeners on the same views.
     */
    private void bindListener() {
        mSettingStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Posting is turned on only when the switch is checked and a network is available.
                if (isChecked && Util.isNetworkAvailable(getActivity())) {
                    SettingsManager.getInstance(getActivity()).setFacebookPostOn(getActivity(), true);

                    // Selection starts only while no Facebook account is stored; its result comes
                    // back through onReceiveEventStatus.
                    if(mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) == null &&
                            mIlvbManagerService != null) {
                        mIlvbManagerService.setListener(FacebookFragment.this);
                        mIlvbManagerService.selectAccount(null);
                    }
                } else {
                    // Example: switched on with no network, the switch is forced back off and this
                    // call returns; that setChecked(false) re-enters the listener with isChecked
                    // false, which shows the network toast and stores posting off.
                    if (isChecked) {
                        buttonView.setChecked(false);
                        return;
                    }
                    // On the switch-off path, the toast appears only when the network is also
                    // down.
                    if (!Util.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), R.string.DREAM_GLS_TPOP_CONNECT_TO_A_NETWORK_THEN_TRY_AGAIN,
                                Toast.LENGTH_SHORT).show();
                    }

                    SettingsManager.getInstance(getActivity()).setFacebookPostOn(getActivity(), false);
                }
            }
        });

        mUnlink.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                BigData.sendSALog("005", "3005", "003");

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog opens only while an account is stored; with none, the tap
                        // only logs.
                        if (mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) != null) {
                            mShownDialog = dialog.show();
                            mDialogState = true;
                        }
                    }
                }, 300);
            }
        });

        mShare.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Tapping the row flips the switch, which runs the switch listener above;
                        // the logged code depends on the new state.
                        if (mSettingStateSwitch.isChecked()) {
                            mSettingStateSwitch.setChecked(false);
                            BigData.sendSALog("005", "3005", "005");
                        } else {
                            mSettingStateSwitch.setChecked(true);
                            BigData.sendSALog("005", "3005", "004");
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult : requestCode=" + requestCode + "| resultCode=" + resultCode);
        // The manager is created in onCreateView, so results can be forwarded from the start;
        // request codes it does not own are ignored.
        if (mIlvbManagerService != null && mIlvbManagerService.isLVBManagerRequestCode(requestCode)) {
            mIlvbManagerService.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Chat messages are not used on this screen, so this callback is empty.
     */
    @Override
    public void onReceiveChatMessages(ChatMessageList chatMessageList) {

    }

    @Override
    public void onReceiveEventStatus(int category, int errorCode, Bundle bundle) {
        SLog.i(TAG, "onReceiveEventStatus: cat=" +category + ", errorCode=" + errorCode);
        if (bundle != null) {
            SLog.i(TAG, "onReceiveEventStatus errorType= " + bundle.getInt("errortype"));
        }
        switch (category) {
            // select account status
            case ILVBManager.STATUS_SELECT_ACCOUNT:
                // server success
                if (errorCode == ILVBManager.SUCCESS) {
                    SLog.i(TAG, "STATUS_SELECT_ACCOUNT, facebook login is success" +
                            ", mStreamServer=" +
                            Constants.STREAM_SERVER.FACEBOOK.toString());


                    if (bundle != null) {
                        SLog.i(TAG, "STATUS_SELECT_ACCOUNT, bundle=" + bundle.toString());
                        // Kept in the field and, when non-null, in SettingsManager; a missing
                        // "accountName" key leaves the UI unchanged.
                        selectedAccount = bundle.getString("accountName");

                        if (selectedAccount != null) {

                            SettingsManager.getInstance(getActivity())
                                    .setAccount(Constants.STREAM_SERVER.FACEBOOK, selectedAccount);

                            Handler mHandler = new Handler(Looper.getMainLooper());
                            // Posted to the main looper. Checking the switch calls its listener
                            // again: if the network is still up, that writes posting on once more
                            // and skips selection, because an account is now stored.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView)mUnlink.findViewById(R.id.tv_title)).setEnabled(true);
                                    ((TextView)mUnlink.findViewById(R.id.tv_title)).setTextColor(Color.DKGRAY);
                                    mSettingStateSwitch.setChecked(true);
                                }
                            });
                        }
                    }

                } else {
                    // A failed selection greys out unlink and unchecks the switch, which through
                    // the listener stores posting off.
                    SLog.i(TAG, "STATUS_SELECT_ACCOUNT, Facebook login is FAIL");
                    ((TextView)mUnlink.findViewById(R.id.tv_title)).setEnabled(false);
                    ((TextView)mUnlink.findViewById(R.id.tv_title)).setTextColor(Color.LTGRAY);
                    mSettingStateSwitch.setChecked(false);
                }
                break;
            default:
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
        getmActivity().setTitle(R.string.DREAM_GLS_TMBODY_FACEBOOK);

        // Binds on every resume; the new listeners replace the old ones, so handlers do not pile
        // up.
        bindListener();
    }
}
