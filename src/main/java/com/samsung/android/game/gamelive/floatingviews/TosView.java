/*
 * Shows the terms-of-service screen as a full-screen overlay window, with optional agree and
 * home-shortcut checkboxes and confirm and cancel controls. addViewToWindow builds the view
 * through initView from the stored agreed EULA id and adds it to the WindowManager. removeView
 * fades the view out, removes it and drops it, so the next add inflates a fresh layout. Confirm
 * records the displayed EULA id as agreed, asks ServiceManager to open the live stream UI, can
 * create a launcher shortcut, and closes the overlay through FloatingViewManager; cancel and Back
 * stop the service. An orientation change removes and re-adds the window while carrying the
 * checkbox states across.
 */
package com.samsung.android.game.gamelive.floatingviews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.constant.Constants;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.TosUtil;
import com.samsung.android.game.gamelive.utility.Util;

public class TosView extends AbstractView
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, View.OnKeyListener {
    public static final String TAG = "GameLive-TosView";
    private boolean mIsCbAgreeChecked = false;
    private boolean mIsCbShortcutChecked = false;
    /**
     * Set to true when initView receives -1 and never set back to false here, so later rebuilds of
     * this instance keep the checkbox mode.
     */
    private boolean mIsDefaultTosShown = false;
    /**
     * Set once the view has been added to the window; onOrientationChanged does nothing until
     * then, and removeView does not clear it.
     */
    private boolean mIsFloatingViewMode = false;
    /**
     * Stays -1 until the runnable posted in initView has run, so getDisplayedEulaId can return -1
     * just after the view is built.
     */
    private long mEulaId = -1;
    private View mView;
    private CheckBox mCheckboxAgreeDisclaimer;
    private CheckBox mCheckboxHomescreenShortcut;
    private Button mButtonConfirm;
    private Button mButtonCancel;
    /**
     * Both listeners default to this object; initView reads them when wiring the buttons and root
     * view, so the setters below must be called before initView to take effect.
     */
    private View.OnClickListener mOnClickListener = this;
    private View.OnKeyListener mOnKeyListener = this;
    private Context mContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private SettingsManager mSettingsManager;

    public TosView(Context context) {
        super(context);
        SLog.d(TAG, "new TosView");
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mSettingsManager = SettingsManager.getInstance(mContext);
    }

    /**
     * An id of -1 selects the mode with visible checkboxes and a disabled confirm button; any
     * other id hides the checkboxes and enables confirm at once.
     */
    public void initView(final long id) {
        if (id == -1) {
            mIsDefaultTosShown = true;
        }
        SLog.d(TAG, "initView");
        // The view is inflated only when mView is null, and the layout is chosen by the OS check
        // and the current orientation; removeView nulls mView, so a re-add after rotation inflates
        // the layout for the new orientation.
        if (mView == null && Util.isN_OS())
            mView = View.inflate(mContext,
                    getCurrentOrientation() == Constants.ORIENTATION.PORTRAIT ? R.layout.layout_tos_dream : R.layout.layout_tos_land_dream,
                    null);
        else if (mView == null) {
            mView = View.inflate(mContext,
                    getCurrentOrientation() == Constants.ORIENTATION.PORTRAIT ? R.layout.layout_tos : R.layout.layout_tos_land,
                    null);
        }
        // A full-screen TYPE_PHONE overlay with a translucent pixel format that is drawn above
        // other apps and may extend past the screen decorations.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH),
                PixelFormat.TRANSLUCENT);

        mLayoutParams.gravity = Gravity.TOP | Gravity.START;

        final TextView tv_intro = (TextView) mView.findViewById(R.id.tos_intro_text);
        tv_intro.setText(R.string.DREAM_GLS_BODY_LIVE_STREAM_USING_YOUTUBE_IQIYI_TWITCH_OR_MOBCRUSH);
        final TextView tv_tnc = (TextView) mView.findViewById(R.id.disclaimerw_tnc_content);
        // The text is set in a post on the view, so it runs later on the UI thread; mEulaId is
        // assigned in the same runnable and is not final until it runs.
        tv_tnc.post(new Runnable() {
            @Override
            public void run() {
                String eulaText = mSettingsManager.getLatestEulaText();
                // When settings hold no latest EULA text, the id falls back to the fixed value 1
                // instead of the stored latest id.
                if (null != eulaText) {
                    tv_tnc.setText(TosUtil.getTosContent(mContext));
                    mEulaId = mSettingsManager.getLatestEualId();
                } else {
                    tv_tnc.setText(TosUtil.getTosContent(mContext));
                    mEulaId = 0x01;
                }

            }
        });

        mCheckboxAgreeDisclaimer = (CheckBox) mView.findViewById(R.id.disclaimerw_cb_agree);
        mCheckboxHomescreenShortcut = (CheckBox) mView.findViewById(R.id.disclaimerw_cb_home_screen_shortcut);
        // The shortcut box gets no checked-change listener, so its state is read straight from the
        // widget on confirm and on rotation.
        if (!mIsDefaultTosShown) {
            mCheckboxAgreeDisclaimer.setVisibility(View.GONE);
            mCheckboxHomescreenShortcut.setVisibility(View.GONE);
        } else {
            mCheckboxAgreeDisclaimer.setVisibility(View.VISIBLE);
            mCheckboxHomescreenShortcut.setVisibility(View.VISIBLE);
            mCheckboxAgreeDisclaimer.setOnClickListener(this);
            mCheckboxHomescreenShortcut.setOnClickListener(this);
            mCheckboxAgreeDisclaimer.setOnCheckedChangeListener(this);
            mCheckboxHomescreenShortcut.setOnCheckedChangeListener(null);
        }

        mButtonConfirm = (Button) mView.findViewById(R.id.disclaimerw_confirm);
        mButtonConfirm.setOnClickListener(mOnClickListener);
        // In checkbox mode, confirm starts disabled and only onCheckedChanged on the agree box can
        // enable it.
        mButtonConfirm.setEnabled(!mIsDefaultTosShown);

        View nextImage = mView.findViewById(R.id.iv_next);
        nextImage.setBackgroundResource(R.raw.tw_btn_icon_next_mtrl);
        // The next arrow mirrors the confirm state, fully opaque when enabled and at 0.4 alpha
        // when disabled; onCheckedChanged keeps this in step.
        nextImage.setAlpha(mButtonConfirm.isEnabled() ? 1f : 0.4f);

        View nextImageLL = mView.findViewById(R.id.iv_next_ll);
        // Only some layouts contain this container; its click is forwarded to confirm only while
        // confirm is enabled, so it cannot get past the agree gate.
        if (nextImageLL != null) {
            nextImageLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mButtonConfirm != null && mButtonConfirm.isEnabled()) {
                        mButtonConfirm.callOnClick();
                    }
                }
            });
        }

        mButtonCancel = (Button) mView.findViewById(R.id.disclaimerw_cancel);
        mButtonCancel.setOnClickListener(mOnClickListener);

        // Focus on the root view lets onKey receive the Back key.
        mView.setFocusableInTouchMode(true);
        mView.requestFocus();
        mView.refreshDrawableState();
        mView.setOnKeyListener(mOnKeyListener);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
    }

    public long getDisplayedEulaId() {
        return mEulaId;
    }

    private void createLiveStreamUi(String launchPackage, String launchActivity) {
        SLog.d(TAG, "createLiveStreamUi");
        ServiceManager.getInstance(mContext).showLiveStreamUi(launchPackage, launchActivity);
    }

    @Override
    public void addViewToWindow() {
        SLog.d(TAG, "addViewToWindow");
        // initView runs on every add and rebuilds the layout params and listeners; the isShown
        // check keeps an already visible view from being added a second time.
        initView(mSettingsManager.getEulaAgreedId());
        if (mWindowManager != null && !mView.isShown()) {
            registerOrientationListener();
            mWindowManager.addView(mView, mLayoutParams);
            mIsFloatingViewMode = true;
            animateAlpha(mView, 0f, .95f, null);
            mView.setFocusableInTouchMode(true);
            mView.requestFocus();
            mView.refreshDrawableState();
        }
    }

    @Override
    public void removeView() {
        SLog.i(TAG, "removeView");
        // Does nothing when the view is not shown, and in that case mView is kept.
        if (mWindowManager != null && mView != null && mView.isShown()) {
            unregisterOrientationListener();
            animateAlpha(mView, .95f, 0f, 50L, null);
            mWindowManager.removeView(mView);
            mView = null;
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public Constants.VIEW_ID getViewId() {
        return Constants.VIEW_ID.DISCLAIMER_WELCOME;
    }

    @Override
    public void onOrientationChanged(Constants.ORIENTATION orientation) {
        SLog.d(TAG, "onOrientationChanged orientation=" + orientation + "< mIsCbAgreeChecked=" + mIsCbAgreeChecked +
                ", mIsCbShortcutChecked" + mIsCbShortcutChecked);
        // For example, going from portrait with agree checked saves true and false, removes the
        // view, re-adds it with the landscape layout, then calls setChecked(true) on the new box,
        // which fires onCheckedChanged and enables confirm again.
        if (mIsFloatingViewMode) {
            mIsCbAgreeChecked = mCheckboxAgreeDisclaimer.isChecked();
            mIsCbShortcutChecked = mCheckboxHomescreenShortcut.isChecked();
            removeView();
            addViewToWindow();
            mCheckboxAgreeDisclaimer.setChecked(mIsCbAgreeChecked);
            mCheckboxHomescreenShortcut.setChecked(mIsCbShortcutChecked);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SLog.d(TAG, "onCheckedChanged isChecked=" + isChecked);
        if (buttonView != null) {
            // Only the agree box gates confirm; the flags record states so that a rotation can
            // restore them.
            if (buttonView == mCheckboxAgreeDisclaimer) {
                if (isChecked) {
                    mButtonConfirm.setEnabled(true);
                    mView.findViewById(R.id.iv_next).setAlpha(1f);
                } else {
                    mButtonConfirm.setEnabled(false);
                    mView.findViewById(R.id.iv_next).setAlpha(.4f);
                }
                mIsCbAgreeChecked = isChecked;
            } else if (buttonView == mCheckboxHomescreenShortcut) {
                mIsCbShortcutChecked = isChecked;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // The agreed id is stored before the live stream UI opens and before the overlay
                // removes itself through FloatingViewManager.
                case R.id.disclaimerw_confirm:
                    SettingsManager settingDataMod = SettingsManager.getInstance(mContext);
                    mSettingsManager.setEulaAgreedId(mEulaId);
                    createLiveStreamUi(settingDataMod.getLaunchOrigin(), settingDataMod.getForegroundPackageName());
                    if (mCheckboxHomescreenShortcut != null && mCheckboxHomescreenShortcut.isChecked()) {
                        Util.createShortCutOnLauncher(mContext);
                    }
                    FloatingViewManager.getInstance(mContext).removeView(getViewId());
                    break;
                case R.id.disclaimerw_cancel:
                    ServiceManager.getInstance(mContext).stopService();
                    break;
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isCompleted = false;
        // Back is handled on key-up only; its key-down and every other key return false and are
        // left to normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            SLog.d(TAG, "back key handled");
            isCompleted = true;
            ServiceManager.getInstance(mContext).stopService();
        }
        return isCompleted;
    }
}
