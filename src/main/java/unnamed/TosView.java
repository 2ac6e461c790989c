/*
 * Shows the terms-of-service consent screen as a full-screen overlay window added directly through
 * WindowManager. showView passes the stored agreed version to initView, which builds the layout
 * for the current orientation and wires listeners, then adds the view; hideView removes it and
 * drops rootView so the next showView inflates it again. An agreed version of -1 shows the agree
 * and shortcut checkboxes and keeps confirm disabled until agree is checked. Confirm records the
 * loaded TOS version as agreed, opens the live stream UI and may create a shortcut; cancel or the
 * back key stops the service.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.ServiceManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.AppLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.ShortcutUtil;
import com.samsung.android.game.gamelive.utility.SvgImageViewWrapper;
import com.samsung.android.game.gamelive.utility.TosUtil;
import com.samsung.android.game.gamelive.utility.VersionUtil;

public class TosView extends OrientationTracker implements View.OnClickListener, View.OnKeyListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "GameLive-TosView";

    private View rootView = null;
    private Button confirmButton, cancelButton;
    private CheckBox agreeCheckBox, shortcutCheckBox;
	/**
	 * Snapshot of the checkbox states, carried across the remove-and-rebuild done on orientation
	 * change.
	 */
	private boolean isAgreeChecked = false, isShortcutChecked = false;
    /**
     * Only ever set to true by initView; nothing in this class sets it back to false.
     */
    private boolean requireAgreement = false;

    private SettingsManager settings;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;
    /**
     * Both listeners default to this view; a replacement from the setters takes effect at the next
     * initView, where they are attached to the buttons and the root view.
     */
    private View.OnClickListener clickListener = this;
    private View.OnKeyListener keyListener = this;
    /**
     * Set when showView adds the window; onOrientationChanged rebuilds the view only once it is
     * true.
     */
    private boolean isAttached = false;
    /**
     * Stays -1 until the runnable posted in initView runs, then holds the latest EULA id or 1.
     */
    private long tosVersion = -1;

    public TosView(Context context) {
        super(context);
        AppLog.debug(TAG, "new TosView");
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        settings = SettingsManager.getInstance(this.context);
    }

    /**
     * agreedVersion of -1 means no version has been agreed yet and switches the screen into
     * agreement mode.
     */
    public void initView(long agreedVersion) {
        if(agreedVersion == -1) {
            requireAgreement = true;
        }
        AppLog.debug(TAG, "initView");
        // Inflates only when rootView is null, so a repeat call on a live view keeps the existing
        // layout and only re-wires it; Nougat and later use the dream layouts, and orientation
        // picks the portrait or landscape variant.
        if (rootView == null && VersionUtil.isAndroidNougatOrLater()) {
            rootView = View.inflate(context, detectOrientation() == Constants.ORIENTATION.PORTRAIT ? R.layout.layout_tos_dream : R.layout.layout_tos_land_dream, null);
        }
        else if (rootView == null) {
            rootView = View.inflate(context, detectOrientation() == Constants.ORIENTATION.PORTRAIT ? R.layout.layout_tos : R.layout.layout_tos_land, null);
        }

        // The window covers the whole screen and takes input focus, so the back key reaches onKey.
        // TYPE_PHONE places it above ordinary app windows.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // Anchors the window at the top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.START;

        ((TextView)rootView.findViewById(R.id.tos_intro_text)).setText(R.string.DREAM_GLS_BODY_ABILITY_TO_STREAM_TO_FACEBOOK_YOUTUBE_TWITCH_AND_OTHER_POPULAR_CHANNELS);

        ((ScrollView) rootView.findViewById(R.id.disclaimerw_tnc_content_scrollview)).getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {
                    private boolean scrolled = false;
                    @Override
                    public void onScrollChanged() {
                        // only the first scroll is reported
                        if(!scrolled) {
                            AnalyticsEvents.logEventWithValue("401", AnalyticsEvents.eventId4004);
                            scrolled = true;
                        }
                    }
                }
        );
        final TextView contentText = (TextView) rootView.findViewById(R.id.disclaimerw_tnc_content);

        // Posted to the view's queue, so it runs after initView returns rather than inline.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // Both branches load the same text and differ only in the version recorded: the
                // latest EULA id when latest text is stored, otherwise 1.
                if (settings.getEulaLatestText() != null) {
                    contentText.setText(TosUtil.getTosText(context));

                    tosVersion = settings.getEulaIdLatest();
                } else {
                    contentText.setText(TosUtil.getTosText(context));
                    tosVersion = 1;
                }
            }
        });


        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.disclaimerw_cb_agree);
        shortcutCheckBox = (CheckBox) rootView.findViewById(R.id.disclaimerw_cb_home_screen_shortcut);

        // Without required agreement both checkboxes are hidden and, below, confirm starts
        // enabled.
        if(!requireAgreement) {
            agreeCheckBox.setVisibility(View.GONE);
            shortcutCheckBox.setVisibility(View.GONE);
        }
        else {
            agreeCheckBox.setVisibility(View.VISIBLE);
            shortcutCheckBox.setVisibility(View.VISIBLE);
            // Clicks on the checkboxes fall to the default case of onClick; their checked state is
            // handled in onCheckedChanged.
            agreeCheckBox.setOnClickListener(this);
            shortcutCheckBox.setOnClickListener(this);
            agreeCheckBox.setOnCheckedChangeListener(this);
            shortcutCheckBox.setOnCheckedChangeListener(this);
        }

        confirmButton = (Button) rootView.findViewById(R.id.disclaimerw_confirm);
        confirmButton.setOnClickListener(clickListener);
        // Confirm starts enabled exactly when agreement isn't required, and the arrow alpha
        // mirrors it: 1 when enabled, 0.4 when disabled.
        confirmButton.setEnabled(!requireAgreement);
        SvgImageViewWrapper arrow = ((SvgImageViewWrapper)rootView.findViewById(R.id.iv_next));
        arrow.setResourceId(R.raw.tw_btn_icon_next_mtrl);
        arrow.setAlpha(confirmButton.isEnabled()? 1 : 0.4f);
        View nextLayout = rootView.findViewById(R.id.iv_next_ll);
        // Some layouts lack this container; when present, tapping it forwards to confirm only
        // while confirm is enabled.
        if (nextLayout != null) {
            nextLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(confirmButton != null && confirmButton.isEnabled()) {
                                confirmButton.callOnClick();
                            }
                        }
                    });
        }
        cancelButton = (Button) rootView.findViewById(R.id.disclaimerw_cancel);
        cancelButton.setOnClickListener(clickListener);

        // Focusable in touch mode so the root view holds focus and receives key events such as
        // back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.refreshDrawableState();
        rootView.setOnKeyListener(keyListener);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public long getTosVersion() {
        return tosVersion;
    }

    private void startLiveStream(String gameName, String gamePackageName) {
        AppLog.debug(TAG, "createLiveStreamUi");
        ServiceManager.getInstance(context).showLiveStreamUi(gameName, gamePackageName);
    }

    public void showView() {
        AppLog.debug(TAG, "addViewToWindow");
        // initView runs on every call, even when the view is already shown, but the window is
        // added only if the view is not yet shown; it then fades from 0 to 0.95.
        initView(settings.getEulaIdAgreed());

        if (windowManager != null && !rootView.isShown()) {
            registerListener();

            windowManager.addView(rootView, layoutParams);
            isAttached = true;
            fadeView(rootView, 0.0f, 0.95f, null);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.refreshDrawableState();
        }
    }

    public void hideView() {
        AppLog.info(TAG, "removeView");
        // The view is removed right after the fade is started, and rootView is cleared so the next
        // initView inflates a fresh layout.
        if (windowManager != null && rootView != null && rootView.isShown()) {
            unregisterListener();
            fadeView(rootView, 0.95f, 0.0f, 50L, null);
            windowManager.removeView(rootView);
            rootView = null;
        }
    }

    public View getView() {
        return rootView;
    }

    public Constants.VIEW_ID getViewId() {
        return Constants.VIEW_ID.DISCLAIMER_WELCOME;
    }

    @Override
    public void onOrientationChanged(Constants.ORIENTATION orientation) {
        AppLog.debug(TAG, "onOrientationChanged " + "orientation=" + orientation + "< mIsCbAgreeChecked=" + isAgreeChecked + ", mIsCbShortcutChecked" + isShortcutChecked);

        // Example: with agree checked in portrait, rotating copies true, hideView removes and
        // clears the view, showView inflates the landscape layout with new checkboxes, and
        // setChecked(true) fires onCheckedChanged, which enables confirm again.
        if (isAttached) {
            isAgreeChecked = agreeCheckBox.isChecked();
            isShortcutChecked = shortcutCheckBox.isChecked();
            hideView();
            showView();
            agreeCheckBox.setChecked(isAgreeChecked);
            shortcutCheckBox.setChecked(isShortcutChecked);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean value) {
        AppLog.debug(TAG, "onCheckedChanged isChecked=" + value);
        if (cb != null) {
            if (cb == agreeCheckBox) {
                // Checking agree enables confirm with a fully opaque arrow; unchecking disables it
                // and dims the arrow to 0.4.
                if (value == true) {
                    confirmButton.setEnabled(true);
                    rootView.findViewById(R.id.iv_next).setAlpha(1.0f);
                }
                else {
                    confirmButton.setEnabled(false);
                    rootView.findViewById(R.id.iv_next).setAlpha(0.4f);
                }
                isAgreeChecked = value;
                AnalyticsEvents.logEventWithValue("401", AnalyticsEvents.eventId4001);
            } else if (cb == shortcutCheckBox) {
                isShortcutChecked = value;
                AnalyticsEvents.logEventWithValue("401", AnalyticsEvents.eventId4002);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.disclaimerw_confirm :
                    // This local instance supplies the launch origin and foreground package, while
                    // the agreed id is written through the field.
                    SettingsManager settings = SettingsManager.getInstance(context);

                    this.settings.setEulaIdAgreed(tosVersion);

                    startLiveStream(settings.getLaunchOrigin(), settings.getForegroundPackageName());

                    // A shortcut is created only when the checkbox exists and is checked.
                    if (this.shortcutCheckBox != null && this.shortcutCheckBox.isChecked()) {
                        ShortcutUtil.createShortcut(context);
                    }
                    // The overlay is removed through FloatingViewManager under the
                    // DISCLAIMER_WELCOME id.
                    FloatingViewManager.getInstance(context).removeView(getViewId());

                    AnalyticsEvents.logEventWithValue("401", AnalyticsEvents.eventId4003);
                    break;
                case R.id.disclaimerw_cancel :
                    // Cancel stops the whole service rather than just removing this view.
                    ServiceManager.getInstance(context).stopService();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // Only the key-up of back is consumed and stops the service; the key-down and every other
        // key return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            isConsumed = true;
            AppLog.debug(TAG, "back key handled");
            ServiceManager.getInstance(context).stopService();
        }

        return isConsumed;
    }
}
