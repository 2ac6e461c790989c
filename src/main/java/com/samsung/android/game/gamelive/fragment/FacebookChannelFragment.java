/*
 * Shows the Facebook account row of a streaming settings screen and lets the user pick an account
 * through the live-broadcast manager. Tapping the row creates a Facebook service manager,
 * registers this fragment as its listener and starts account selection. Results of any login
 * screen come back through onActivityResult, which forwards only the manager's own request codes.
 * When the manager reports a successful selection, the account name is saved in SettingsManager
 * and shown as the row summary on the main thread. The summary is hidden whenever no Facebook
 * account is stored.
 */
package com.samsung.android.game.gamelive.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

public class FacebookChannelFragment extends BaseFragment implements ILVBManagerListener {

    private static final String TAG = "GameLive-FacebookChannelFragment";

    private static final String FACEBOOK_CLIENT_ID = "YOUR_FACEBOOK_APP_ID";
    private static final int REQUEST_CODE_EMAIL = 1234;

    /**
     * Created on each tap of the account row, so it stays null until the first tap;
     * onActivityResult checks for null for that reason.
     */
    private ILVBManager mIlvbManagerService;
    private LinearLayout mAccount;
    private LinearLayout mPrivacy;

    private SettingsManager mSharedPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Util.validateYoutubeAccounts(getContext());
        mRootView = inflater.inflate(R.layout.setting_gamelive_facebookchannel, container, false);

        mSharedPref = SettingsManager.getInstance(getActivity());


        mAccount = (LinearLayout) mRootView.findViewById(R.id.lin_facebook_account);
        ((TextView) mAccount.findViewById(R.id.tv_title)).setText(R.string.MIDS_GLS_ACCOUNT);
        // The summary shows the stored account, or is hidden when none is saved; getAccount is
        // read once for the test and again for the text.
        if(mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) != null) {
            ((TextView) mAccount.findViewById(R.id.tv_summary)).setText(mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK));
        } else {
            ((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        bindListener();
        return mRootView;
    }

    /**
     * Must run after mAccount has been looked up in onCreateView, since it attaches the listener
     * to that view.
     */
    void bindListener() {
        mAccount.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Account selection starts 300 ms after the tap, through postDelayed, rather than
                // inside onClick itself.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 10002 selects the Facebook provider
                            mIlvbManagerService = LVBManagerFactory.getServiceManager(ILVBManager.SERVICE_FACEBOOK,
                                    getActivity(), FACEBOOK_CLIENT_ID);
                            // If getServiceManager returns null, the tap does nothing.
                            if (mIlvbManagerService != null) {
                                mIlvbManagerService.setListener(FacebookChannelFragment.this);
                                // Passing null leaves the choice of account to the manager; the
                                // outcome arrives later in onReceiveEventStatus with category
                                // STATUS_SELECT_ACCOUNT.
                                mIlvbManagerService.selectAccount(null);
                            }
                        } catch (ActivityNotFoundException e) {
                            // When no activity can handle the login step, the failure is only
                            // logged and the row stays unchanged.
                            SLog.i(TAG, "selectAccount failed, no activity found: " + e.getMessage());
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getmActivity().setTitle(R.string.DREAM_GLS_TMBODY_FACEBOOK);

        // Only hides the summary and never shows it, so a summary made visible by a successful
        // selection keeps its state until the account is cleared.
        if(mSharedPref.getAccount(Constants.STREAM_SERVER.FACEBOOK) == null) {
            ((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SLog.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Nothing is forwarded before the first tap has created the manager, and request codes the
        // manager does not own are ignored.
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
                        // The name comes from the "accountName" key; a success with no bundle or
                        // without that key changes nothing.
                        final String selectedAccount = bundle.getString("accountName");

                        if (selectedAccount != null) {

                            // The account is stored before the view update, so a later onResume
                            // check finds it.
                            SettingsManager.getInstance(getActivity())
                                    .setAccount(Constants.STREAM_SERVER.FACEBOOK, selectedAccount);

                            // View changes are posted to the main looper so they run on the UI
                            // thread, whichever thread delivers the callback; the name is final so
                            // the runnable can capture it.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) mAccount.findViewById(R.id.tv_summary))
                                            .setVisibility(View.VISIBLE);
                                    ((TextView) mAccount.findViewById(R.id.tv_summary))
                                            .setText(selectedAccount);
                                }
                            });
                        }
                    }

                } else {
                    SLog.i(TAG, "STATUS_SELECT_ACCOUNT, Facebook login is FAIL");
                }
                break;
            default:
                break;
        }
    }
}
