/*
 * Lets the user choose, for each streaming service, whether a stream is reachable only through its
 * link or is public. onCreate reads the service from the fragment arguments and gets the
 * SettingsManager. onCreateView fills two row layouts built from the same child ids and binds
 * their clicks, and onResume checks the radio button that matches the stored value. A tap on a row
 * checks its button, unchecks the other, stores "unlisted" or "public" for that service and logs a
 * usage event.
 */
package com.samsung.android.game.gamelive.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.bigdata.BigData;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SettingsManager;

public class SettingPrivacyFragment extends BaseFragment {

    private LinearLayout mLinkOnly;
    private RadioButton mLinkOnlyRadioButton;
    private LinearLayout mPublic;
    private RadioButton mPublicRadioButton;

    /**
     * The service whose privacy is shown and changed; it stays null when the fragment has no
     * arguments.
     */
    private Constants.STREAM_SERVER mCurrentStreamServer;

    SettingsManager mSettingsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read back with Bundle.get and cast to the enum type.
            mCurrentStreamServer = (Constants.STREAM_SERVER) bundle.get("key_access_method");
        }

        mSettingsManager = SettingsManager.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.setting_gamelive_privacy, container, false);

        mLinkOnly = (LinearLayout) mRootView.findViewById(R.id.linear_link);
        // Both rows use the same child ids, so each lookup is scoped to its own row rather than to
        // mRootView.
        mLinkOnlyRadioButton = (RadioButton) mLinkOnly.findViewById(R.id.radio);
        ((TextView) mLinkOnly.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_SBODY_ONLY_ACCESS_THROUGH_A_LINK);
        ((TextView) mLinkOnly.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_BODY_SHARE_A_LINK_TO_YOUR_VIDEO);

        mPublic = (LinearLayout) mRootView.findViewById(R.id.linear_public);
        mPublicRadioButton = (RadioButton) mPublic.findViewById(R.id.radio);
        ((TextView) mPublic.findViewById(R.id.tv_title)).setText(R.string.DREAM_GLS_TMBODY_PUBLIC);
        ((TextView) mPublic.findViewById(R.id.tv_summary)).setText(R.string.DREAM_GLS_SBODY_ALLOW_ANYONE_TO_WATCH_YOUR_VIDEO_ON_YOUTUBE);

        bindListener();

        return mRootView;
    }

    void updateLayout() {
        // Only the exact value "unlisted" selects link-only; any other stored value, including
        // null, shows public as checked.
        if ("unlisted".equals(mSettingsManager.getStreamLinkPrivacy(mCurrentStreamServer))) {
            // Both buttons are set explicitly because they sit in separate row layouts, so
            // checking one does not uncheck the other by itself.
            mLinkOnlyRadioButton.setChecked(true);
            mPublicRadioButton.setChecked(false);
        } else {
            mLinkOnlyRadioButton.setChecked(false);
            mPublicRadioButton.setChecked(true);
        }
    }

    void bindListener() {
        mLinkOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickLinkOnly();
                // The click lands on the row, so the radio button sends its own clicked
                // accessibility event.
                mLinkOnlyRadioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                BigData.sendSALog("005", getBigDataEventForChannel(mCurrentStreamServer), "006");
            }
        });

        mPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPublicAccess();
                mPublicRadioButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                BigData.sendSALog("005", getBigDataEventForChannel(mCurrentStreamServer), "007");
            }
        });
    }

    /**
     * Maps the service to its event code string; a service without a case here yields the empty
     * string.
     */
    private String getBigDataEventForChannel(Constants.STREAM_SERVER stream_server) {
        String event = "";
        switch (stream_server) {
            case YOUTUBE:
                event = "3001";
                break;
            case TWITCH:
                event = "3002";
                break;
            case IQIYI:
                event = "3025";
                break;
            case FACEBOOK:
                event = "3004";
                break;
        }
        return event;
    }

    /**
     * Acts only while attached to an activity; otherwise neither the buttons nor the stored value
     * change, though the caller still logs the event.
     */
    void onClickLinkOnly() {
        if (getmActivity() != null) {
            mLinkOnlyRadioButton.setChecked(true);
            mPublicRadioButton.setChecked(false);
            mSettingsManager.setStreamLinkPrivacy(mCurrentStreamServer, "unlisted");
        }
    }

    void onClickPublicAccess() {
        if (getmActivity() != null) {
            mLinkOnlyRadioButton.setChecked(false);
            mPublicRadioButton.setChecked(true);
            mSettingsManager.setStreamLinkPrivacy(mCurrentStreamServer, "public");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayout();
    }
}
