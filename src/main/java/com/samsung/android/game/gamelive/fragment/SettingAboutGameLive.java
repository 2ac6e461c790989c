/*
 * Shows the settings "about" screen: the app icon, title and version, either a latest-version note
 * or an update button, and underlined links to the terms and to the open-source license.
 * onCreateView starts an update check and inflates one layout that holds both a portrait and a
 * landscape subtree. initialize then picks the subtree for the current orientation and fills it,
 * and bindListener attaches the two link handlers to the views initialize just found. On rotation
 * the same two calls run again against the other subtree, with focus saved before and restored
 * after. The link handlers open other settings fragments through the hosting activity after a
 * short delay.
 */
package com.samsung.android.game.gamelive.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.activity.GameLiveSettingsActivity;
import com.samsung.android.game.gamelive.bigdata.BigData;
import unnamed.StubUpdateResponse;
import com.samsung.android.game.gamelive.stub.StubListener;
import com.samsung.android.game.gamelive.stub.StubUtil;
import com.samsung.android.game.gamelive.utility.UiUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.VersionUtil;

public class SettingAboutGameLive extends BaseFragment
        implements View.OnClickListener {

    private static String TAG = SettingAboutGameLive.class.getSimpleName() + ": ";

    /**
     * Last orientation seen. onConfigurationChanged compares against it so views are rebuilt only
     * on a real change, and initialize reads it to choose the subtree.
     */
    private int mCurrentOrientation = 0;

    private TextView mTermsAndConditions;
    /**
     * Cleared as soon as a tap on the terms link is accepted and set again about 400 ms later, so
     * further taps in that window are dropped instead of opening the fragment twice.
     */
    private boolean mTermsAndConditionsClickable = true;
    private TextView mOpenSourceLicense;
    /**
     * Same tap guard, used for the open-source license link.
     */
    private boolean mOpenSourceLicenseClickable = true;

    private ImageView mIcon;
    private TextView mTitleName;
    private TextView mVersionText;
    private TextView mVersionInfo;
    private TextView mUpdateInfoText;
    private Button mUpdateButton;
    /**
     * Application context taken from the hosting activity and passed to the update check.
     */
    private Context mContext;

    /**
     * Static, so every instance shares it; initialize reads it to choose between the
     * latest-version text and the update button.
     */
    public static boolean isUpdateAvailable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a parent container no view is built and nothing else in this method runs.
        if (container == null) {
            return null;
        }

        mContext = getActivity().getApplicationContext();

        // Requests an update check for this app's own package name.
        StubUtil.checkUpdate(new StubListener() {
            @Override
            public void onUpdateAvailable(StubUpdateResponse stubData) {
            }

            @Override
            public void onNoMatchingApplication(StubUpdateResponse stubData) {
            }

            @Override
            public void onUpdateNotNecessary(StubUpdateResponse stubData) {
            }

            @Override
            public void onUpdateCheckFail(StubUpdateResponse stubData) {
            }

            @Override
            public void onGetDownloadUrlSuccess(StubUpdateResponse stubData) {
            }

            @Override
            public void onGetDownloadUrlFail(StubUpdateResponse stubData) {
            }

            @Override
            public void onDownloadApkSuccess(String downloadPath) {
            }

            @Override
            public void onDownloadApkFail() {
            }
        }, mContext, "com.samsung.android.game.gamelive");

        SLog.d(TAG, "isUpdateAvailable : " + isUpdateAvailable);

        // Captured before initialize runs so that it selects the subtree matching the current
        // screen.
        mCurrentOrientation = getResources().getConfiguration().orientation;

        // Inflated once; both orientation subtrees live in this one view, and rotation only
        // toggles which one is visible.
        mRootView = inflater.inflate(R.layout.setting_aboutgames_header, container, false);

        initialize();
        bindListener();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes that leave the orientation unchanged are ignored.
        if (mCurrentOrientation != newConfig.orientation) {
            mCurrentOrientation = newConfig.orientation;

            // Focus is recorded from the outgoing subtree before initialize hides it, so
            // loadPrevFocus can restore it afterwards.
            if (mCurrentOrientationRootView != null &&
                    mCurrentOrientationRootView.findFocus() != null)
                saveCurrentFocus(mCurrentOrientationRootView.findFocus());

            // The fields now point at views in the newly visible subtree, so the listeners must be
            // bound again.
            initialize();
            bindListener();
            loadPrevFocus();
        }
    }

    /**
     * Shows the subtree for mCurrentOrientation, hides the other and looks up every view field
     * inside it; all later use of those fields depends on this having run. Each call also resets
     * the texts and re-creates the update button listener, so it can run again on every rotation.
     */
    private void initialize() {
        if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mCurrentOrientationRootView = (LinearLayout) mRootView.findViewById(R.id.layout_portrait);
            mRootView.findViewById(R.id.layout_landscape).setVisibility(View.GONE);
            mCurrentOrientationRootView.setVisibility(View.VISIBLE);

            LinearLayout belowLayout = (LinearLayout) mCurrentOrientationRootView
                    .findViewById(R.id.below_layout);
            if (belowLayout != null) {
                // Runs only while the top padding is still zero, so once a nonzero offset has been
                // added, later calls do not stack another one.
                if (belowLayout.getPaddingTop() == 0) {
                    Point pt = new Point();
                    // pt receives the display size in pixels.
                    getmActivity().getWindowManager().getDefaultDisplay().getSize(pt);

                    ((WindowManager) getmActivity().getSystemService("window"))
                            .getDefaultDisplay().getSize(pt);
                    float mDensity = getResources().getDisplayMetrics().density;
                    // Display height converted from pixels to dp; for example, 1920 px at density
                    // 3 gives 640.
                    int mHeight = (int) (pt.y / mDensity);

                    boolean isMobileKeyboadrdOn = UiUtil.isMobileKeyboardOn(
                            getmActivity().getApplicationContext());
                    // When the keyboard state reports on, 202 is added, so 640 becomes 842.
                    if (isMobileKeyboadrdOn) {
                        mHeight += 202;
                    }

                    // The top padding changes only in that case, growing by (height - 217)
                    // converted back to pixels: (842 - 217) * 3 = 1875 px.
                    if (isMobileKeyboadrdOn) {
                        belowLayout.setPadding(belowLayout.getPaddingLeft(),
                                belowLayout.getPaddingTop() + (int) ((mHeight - 217) * mDensity),
                                belowLayout.getPaddingRight(),
                                belowLayout.getPaddingBottom());
                    }
                }
            }

        } else {
            // Landscape, and any orientation value other than portrait, takes this branch, and no
            // padding adjustment is made here.
            mCurrentOrientationRootView = (LinearLayout) mRootView.findViewById(R.id.layout_landscape);
            mRootView.findViewById(R.id.layout_portrait).setVisibility(View.GONE);
            mCurrentOrientationRootView.setVisibility(View.VISIBLE);
        }

        mIcon = (ImageView) mCurrentOrientationRootView.findViewById(R.id.game_live_icon);
        mIcon.setBackground(getmActivity().getDrawable(R.drawable.app_launcher_large));

        mTitleName = (TextView) mCurrentOrientationRootView.findViewById(R.id.tv_app_title);
        mTitleName.setText(getmActivity().getString(R.string.DREAM_GLS_HEADER_GAME_LIVE));

        // The version label is the format string filled with the installed version name from
        // VersionUtil.
        String versionStr = getmActivity().getString(R.string.DREAM_GLS_BODY_VERSION_PS, VersionUtil.getVersionName(getmActivity()));
        mVersionText = (TextView) mCurrentOrientationRootView.findViewById(R.id.tv_version);
        mVersionText.setText(versionStr);

        mVersionInfo = (TextView) mCurrentOrientationRootView.findViewById(R.id.tv_version_info2);
        mVersionInfo.setText(getmActivity().getString(R.string.DREAM_GLS_BODY_THIS_IS_THE_LATEST_VERSION));

        mUpdateButton = (Button) mCurrentOrientationRootView.findViewById(R.id.but_update);
        // The update button opens a deep-link intent built for this app's package name.
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(StubUtil.makeDeepLinkIntent("com.samsung.android.game.gamelive"));
            }
        });

        // Exactly one of the latest-version note and the update button is visible, chosen from the
        // static flag as it stands when initialize runs.
        if (isUpdateAvailable) {
            mVersionInfo.setVisibility(View.GONE);
            mUpdateButton.setVisibility(View.VISIBLE);
        } else {
            mVersionInfo.setVisibility(View.VISIBLE);
            mUpdateButton.setVisibility(View.GONE);
        }

        mTermsAndConditions = (TextView) mCurrentOrientationRootView.findViewById(R.id.tv_tnc);
        // Wrapping the text in u tags makes Html.fromHtml return underlined text; together with
        // the hyperlink colour below, it is styled as a link.
        mTermsAndConditions.setText(Html.fromHtml("<u>" + getString(R.string.DREAM_GLS_HEADER_TERMS_AND_CONDITIONS_ABB7) + "</u>"));
        mTermsAndConditions.setTextColor(getmActivity().getResources().getColor(R.color.hyperlink_text_color));

        mOpenSourceLicense = (TextView) mCurrentOrientationRootView.findViewById(R.id.tv_opensource);
        mOpenSourceLicense.setText(Html.fromHtml("<u>" + getString(R.string.DREAM_GLS_OPT_OPEN_SOURCE_LICENSE) + "</u>"));
        mOpenSourceLicense.setTextColor(getmActivity().getResources().getColor(R.color.hyperlink_text_color));

        // System font size level, 0 when the setting is missing; levels above 9 are treated as 6.
        int mFontLevel = Settings.Global.getInt(getActivity().getContentResolver(), "font_size", 0);
        int mPixelMargin = 0;
        if (mFontLevel > 9) {
            mFontLevel = 6;
        }
        // The spacer height is (9 - level) dp: level 0 gives 9 dp, level 4 gives 5 dp, level 9
        // gives 0, and level 12 is clamped to 6 and gives 3 dp.
        mPixelMargin = UiUtil.dpToPx(getContext(), 9 - mFontLevel);
        mCurrentOrientationRootView.findViewById(R.id.margin_view_1)
                .setLayoutParams(new LinearLayout.LayoutParams(0, mPixelMargin));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is reset on every resume, because fragments opened from here, such as the
        // terms screen, set their own titles.
        getmActivity().setTitle(getmActivity().getString(R.string.MIDS_GLS_ABOUT_GAME_LIVE));
        // When no earlier focus is restored, focus goes to the open-source license link by
        // default.
        if (!loadPrevFocus()) {
            mOpenSourceLicense.requestFocus();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must run after initialize, because it attaches to the view fields that initialize has just
     * looked up.
     */
    void bindListener() {
        mTermsAndConditions.setOnClickListener(this);
        mOpenSourceLicense.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Focus is saved first so the tapped link can get focus back when this screen resumes.
        saveCurrentFocus(view);

        // Created on the thread handling the click, so the delayed runnables run on that same
        // thread.
        Handler localHandler = new Handler();

        switch (id) {
            case R.id.tv_tnc:
                if (mTermsAndConditionsClickable) {
                    // The flag drops at once and comes back only 100 ms after the fragment switch,
                    // which itself waits 300 ms, so taps within about 400 ms do nothing.
                    mTermsAndConditionsClickable = false;

                    // The host is cast to GameLiveSettingsActivity and asked by key to show the
                    // terms fragment.
                    localHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((GameLiveSettingsActivity) SettingAboutGameLive.this.getmActivity()).showFragment("FRAGMENT_TERMS_AND_CONDITIONS_TOOLS");
                            Handler delayHandler = new Handler();
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mTermsAndConditionsClickable = true;
                                }
                            }, 100);
                        }
                    }, 300);
                }

                break;
            case R.id.tv_opensource:
                if (mOpenSourceLicenseClickable) {
                    mOpenSourceLicenseClickable = false;

                    localHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A usage event is logged before the license fragment is shown; the
                            // delay and re-enable timing match the terms link.
                            BigData.sendSALog("005", "3021");

                            ((GameLiveSettingsActivity) SettingAboutGameLive.this.getmActivity()).showFragment("FRAGMENT_OPEN_SOURCE_LICENSE_TOOLS");

                            Handler delayHandler = new Handler();
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mOpenSourceLicenseClickable = true;
                                }
                            }, 100);
                        }
                    }, 300);
                }
                break;
        }
    }
}
