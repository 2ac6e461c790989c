/*
 * Shows the terms-of-service text supplied by TosUtil and sets the activity title to the terms
 * header on each resume. onCreateView reads an optional isTools argument, records the orientation,
 * inflates the layout and fills in the text. When the orientation changes, the text is set again.
 */
package com.samsung.android.game.gamelive.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.TosUtil;

public class SettingTermsAndConditions extends BaseFragment {
    private static String LOG_TAG = SettingTermsAndConditions.class.getSimpleName();

    private int               mCurrentOrientation = 0;
    /**
     * Set from the isTools argument and false when it is absent; here it is only logged.
     */
    private boolean           mIsTools            = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built without a parent container.
        if (container == null) {
            return null;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsTools = bundle.getBoolean("isTools", false);
            SLog.d(LOG_TAG, "SettingTermsAndConditions:bundle = " + mIsTools);
        }

        mCurrentOrientation = getResources().getConfiguration().orientation;

        mRootView = inflater.inflate(R.layout.setting_terms_and_conditions, container, false);

        initialize();
        bindListener();

        return mRootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real orientation change reloads the text; other configuration changes are
        // ignored.
        if (mCurrentOrientation != newConfig.orientation) {
            mCurrentOrientation = newConfig.orientation;
            initialize();
            bindListener();
        }
    }

    private void initialize(){
        ((TextView) mRootView.findViewById(R.id.tv_content)).setText(TosUtil.getTosText(getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();

        getmActivity().setTitle(R.string.DREAM_GLS_HEADER_TERMS_AND_CONDITIONS_ABB7);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    void bindListener() {
    }
}
