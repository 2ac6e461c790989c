/*
 * Builds the Twitch settings screen, which has an account row and a privacy row. The account row's
 * summary shows the stored Twitch account name, or is hidden when none is stored. Tapping the
 * account row waits 300 ms, gets a Twitch service manager, registers this fragment as its listener
 * and asks it to select an account. The outcome arrives in onReceiveEventStatus, which saves the
 * name in SettingsManager and posts the summary update to the main thread. The privacy row is
 * hidden when the view is created, but its summary and click listener are still set up.
 */
package com.samsung.android.game.gamelive.fragment;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.model.SettingData;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;
import com.sec.lvb.manager.ILVBManager;
import com.sec.lvb.manager.ILVBManagerListener;
import com.sec.lvb.manager.LVBManagerFactory;
import com.sec.lvb.manager.model.ChatMessageList;

public class TwitchFragment extends BaseFragment implements ILVBManagerListener {

    private static final String TAG = "GameLive-TwitchFragment";
    private static final String TWITCH_CLIENT_ID = "YOUR_TWITCH_CLIENT_ID";
    private static final int REQUEST_CODE_EMAIL = 1234;
    private LinearLayout mAccount;
    private LinearLayout mPrivacy;
    /**
     * Settings store assigned in onCreateView; onResume reads it, so it depends on the view having
     * been created first.
     */
    private SettingsManager mSharedPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Util.validateYoutubeAccounts(getContext());
        mRootView = inflater.inflate(R.layout.setting_gamelive_twitch, container, false);
        mSharedPref = SettingsManager.getInstance(getActivity());

        mAccount = (LinearLayout) mRootView.findViewById(R.id.lin_twitch_account);
        ((TextView) mAccount.findViewById(R.id.tv_title)).setText(R.string.MIDS_GLS_ACCOUNT);

        // A null account means nothing is stored yet, so the summary line is hidden and the row
        // shows only its title.
        if (mSharedPref.getAccount(Constants.STREAM_SERVER.TWITCH) != null) {
            ((TextView) mAccount.findViewById(R.id.tv_summary)).setText(
                    mSharedPref.getAccount(Constants.STREAM_SERVER.TWITCH));
        } else {
            ((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }

        mPrivacy = (LinearLayout) mRootView.findViewById(R.id.lin_twitch_privacy);
        ((TextView) mPrivacy.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_PRIVACY);
        // The privacy row and its divider are hidden here, yet bindListener still fills in its
        // summary and attaches its click listener.
        mPrivacy.setVisibility(View.GONE);
        mRootView.findViewById(R.id.line_divider2).setVisibility(View.GONE);

        bindListener();

        return mRootView;
    }

    /**
     * Sets the privacy summary from the stored access method, where 0 gives the link-only text and
     * any other value gives public, and then attaches the click handlers for both rows.
     */
    void bindListener() {
        if (SettingData.getTwitchAccessMethod(getActivity()) == 0) {
            ((TextView) mPrivacy.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
        } else {
            ((TextView) mPrivacy.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
        }


        mAccount.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                // The action runs 300 ms after the tap, once the base SettingClickListener
                // handling in super.onClick has finished.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // When no manager is returned, nothing happens and the tap has no
                            // visible effect.
                            ILVBManager manager = LVBManagerFactory.getServiceManager(
                                    ILVBManager.SERVICE_TWITCH, getActivity(), TWITCH_CLIENT_ID);

                            if (manager != null) {
                                // The listener is registered before selectAccount is called so the
                                // selection status is delivered to onReceiveEventStatus below.
                                manager.setListener(TwitchFragment.this);
                                manager.selectAccount(null);
                            }
                        } catch (ActivityNotFoundException anfe) {
                            SLog.i(TAG, "selectAccount failed, activity not found: " + anfe.getMessage());
                        }
                    }
                }, 300);
            }
        });


        mPrivacy.setOnClickListener(new SettingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((GameLiveSettingsActivity) mActivity).showFragment("FRAGMENT_TWITCH_PRIVACY");
                        } catch (ActivityNotFoundException anfe) {
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
	public void onResume() {
        super.onResume();
		getmActivity().setTitle(R.string.DREAM_GLS_TMBODY_TWITCH);
        // Hides the summary again if the stored account has been cleared while the fragment was
        // paused; it never re-shows the summary, which only onReceiveEventStatus does.
        if (mSharedPref.getAccount(Constants.STREAM_SERVER.TWITCH) == null) {
            ((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.GONE);
        }
	}

    @Override
    public void onReceiveEventStatus(int what, int arg1, Bundle obj) {
        SLog.i(TAG, "onReceiveEventStatus: cat=" + what + ", errorCode=" + arg1);
        if (obj != null) {
            SLog.i(TAG, "onReceiveEventStatus errorType= " + obj.getInt("errortype"));
        }
        switch (what) {
            // select account status
            case ILVBManager.STATUS_SELECT_ACCOUNT:
                // success result
                if (arg1 == ILVBManager.SUCCESS) {
                    SLog.i(TAG, "STATUS_SELECT_ACCOUNT, twitch login is success, mStreamServer="+Constants.STREAM_SERVER.TWITCH.toString());
                    if (obj != null) {
                        SLog.i(TAG, "STATUS_SELECT_ACCOUNT, bundle="+obj.toString());
                        // Without an accountName entry nothing is stored and the summary stays as
                        // it was.
                        final String selectedAccount = obj.getString("accountName");
                        if (selectedAccount != null) {
                            SettingsManager.getInstance(getActivity()).setAccount(Constants.STREAM_SERVER.TWITCH, selectedAccount);
                            // The setting is stored right away on the calling thread, while the
                            // view changes are posted to the main looper so they run on the UI
                            // thread whichever thread delivers this callback.
                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((TextView) mAccount.findViewById(R.id.tv_summary)).setVisibility(View.VISIBLE);
                                            ((TextView) mAccount.findViewById(R.id.tv_summary)).setText(selectedAccount);
                                        }
                                    });
                        }
                    }
                } else {
                    SLog.i(TAG, "STATUS_SELECT_ACCOUNT, twitch login is FAIL");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Chat messages are not used on this screen, so the callback is left empty.
     */
    @Override
    public void onReceiveChatMessages(ChatMessageList chatMessageList) {
    }
}
