/*
 * Shows a full-screen, dimmed modal dialog in its own window, built from a Bundle whose keys are
 * the constants below. addViewToWindow inflates the layout, fills in the title, content and button
 * labels, adds extra widgets for the DIALOG_TYPE, then adds the window and fades it in. The OK and
 * cancel buttons, the BACK key and an outside touch all report to the registered EventCallback.
 * Without a callback, BACK asks FloatingViewManager to remove the dialog by its window title. The
 * bundle's WINDOW_TITLE names the dialog throughout: it becomes the window's title and is the key
 * used for removal.
 */
package com.samsung.android.game.gamelive.floatingviews;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.game.gamelive.ChannelViews.ChannelButton;
import com.samsung.android.game.gamelive.ChannelViews.ChannelManager;
import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.model.SettingData;
import com.samsung.android.game.gamelive.utility.DeviceUtil;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.libwrapper.DrawerParamsWrapper;

public class DialogView extends AbstractView implements View.OnTouchListener, View.OnKeyListener, View.OnClickListener {
    public static final String TAG = "GameLive-DialogView";
    /**
     * Bundle keys read by inflateView and handleDialogTypes. CANCEL_TEXT and CONTENT are optional,
     * and when either is missing its view is hidden. WINDOW_TITLE also identifies the dialog.
     */
    public final static String CANCEL_TEXT = "CANCEL_TEXT";
    public final static String OK_TEXT = "OK_TEXT";
    public final static String WINDOW_TITLE = "WINDOW_TITLE";
    public final static String TITLE = "TITLE";
    public final static String CONTENT = "CONTENT";
    public final static String DIALOG_TYPE = "DIALOG_TYPE";
    /**
     * May stay null, in which case the buttons and outside touches report nothing and BACK falls
     * back to direct removal through FloatingViewManager.
     */
    private EventCallback mCallback;
    private WindowManager.LayoutParams mLayoutParams = null;
    private View mView = null;
    private Context mContext = null;
    private SettingsManager mSettingsManager = null;
    private WindowManager mWindowManager = null;
    /**
     * Built from the package name and the window title; its flattened form becomes the window
     * title in inflateView.
     */
    private ComponentName mComponent;
    private Bundle mBundle;

    /**
     * Compared by name() against the DIALOG_TYPE string, so the bundle must hold exactly these
     * spellings. ALERT_DIALOG, or any unknown or missing value, keeps the plain layout.
     */
    public static enum Dialogs {
        NOTICE_TWITCH, ALERT_DIALOG, STREAM_EXIT, STREAM_EXIT_LOADING;
    }

    public static interface EventCallback {
        public void onClickOK(View v);
        public void onCancel(View v);
    }

    public DialogView(Context c, Bundle bundle) {
        super(c);
        SLog.d(TAG, "DialogView");
        mContext = c;
        mSettingsManager = SettingsManager.getInstance(mContext);
        mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        mBundle = bundle;
        // ComponentName rejects a null class name, so the bundle needs a WINDOW_TITLE entry before
        // construction.
        mComponent = new ComponentName(mContext.getPackageName(), getWindowTitle());
    }

    /**
     * The callback is read when each event arrives, so setting it after the window is shown still
     * takes effect.
     */
    public void setCallback(EventCallback cb) {
        mCallback = cb;
    }

    @Override
    public void addViewToWindow() {
        SLog.d(TAG, "addViewToWindow");
        inflateView();
        // isShown keeps the same view from being added twice. Because mView is kept after the
        // first inflate, repeated calls refresh texts and params but add the window only while it
        // is not visible.
        if (mWindowManager != null && mView != null && !mView.isShown()) {
            mWindowManager.addView(mView, mLayoutParams);
            animateAlpha(mView, 0f, 1f, null);
        }
    }

    private void inflateView() {
        SLog.d(TAG, "inflateView");
        // Inflated once and reused, but the bundle is read on every call. mBundle must be non-null
        // here, unlike in getWindowTitle.
        if (mView == null) {
            mView = View.inflate(mContext, R.layout.dialog_floating, null);
        }
        if (mView != null) {
            handleDialogTypes();
            TextView title = (TextView)mView.findViewById(R.id.twitch_notice_title);
            if (mBundle.containsKey(TITLE)) {
                title.setText(mBundle.getString(TITLE));
            }

            TextView content = (TextView)mView.findViewById(R.id.twitch_notice_content);
            if (mBundle.containsKey(CONTENT)) {
                content.setText(mBundle.getString(CONTENT));
            } else {
                // Without CONTENT, the body text is taken out of the layout rather than left
                // blank.
                content.setVisibility(View.GONE);
            }

            Button button_ok = (Button)mView.findViewById(R.id.twitch_notice_ok);
            // OK_TEXT is not checked with containsKey, so the OK button is always shown and
            // listened to, whatever its label.
            button_ok.setText(mBundle.getString(OK_TEXT));
            button_ok.setOnClickListener(this);

            Button button_cancel = (Button)mView.findViewById(R.id.twitch_notice_cancel);
            if (mBundle.containsKey(CANCEL_TEXT)) {
                button_cancel.setText(mBundle.getString(CANCEL_TEXT));
                button_cancel.setOnClickListener(this);
            } else {
                // Without CANCEL_TEXT, the cancel button is hidden and gets no listener, so a
                // cancel can then come only from BACK or an outside touch.
                button_cancel.setVisibility(View.GONE);
            }

            // FLAG_DIM_BEHIND with a dimAmount of 0.5 darkens whatever lies behind this
            // full-screen window. No FLAG_NOT_FOCUSABLE is set, so the window can take key focus
            // for the BACK handling in onKey.
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            mLayoutParams.gravity = Gravity.CENTER;
            mLayoutParams.dimAmount = 0.5f;
            mLayoutParams.setTitle(mComponent.flattenToString());
            DrawerParamsWrapper.addExtensionFlags(mLayoutParams, DrawerParamsWrapper.EXTENSION_FLAG_FAKE_FOCUS);

            // The root view must be focusable in touch mode and hold focus, or the key listener
            // set below would not receive BACK.
            mView.setFocusableInTouchMode(true);
            mView.requestFocus();
            mView.refreshDrawableState();
            mView.setOnKeyListener(this);
        }
    }

    /**
     * Adjusts the shared layout per DIALOG_TYPE. The checks are not exclusive, so
     * STREAM_EXIT_LOADING gets both the centered layout and the progress bar. Views are only ever
     * made visible here, never hidden.
     */
    private void handleDialogTypes() {
        CheckBox cb_save_to_device = (CheckBox)mView.findViewById(R.id.twitch_notice_save_to_device);
        CheckBox cb_never_show_again = (CheckBox)mView.findViewById(R.id.twitch_notice_never_showagain);
        if (Dialogs.NOTICE_TWITCH.name().equals(mBundle.getString(DIALOG_TYPE))) {
            cb_save_to_device.setVisibility(View.VISIBLE);
            // The box is preset from the stored auto-save state. When saving to the device is
            // unsupported, it stays visible but is disabled and faded to 0.37 alpha.
            cb_save_to_device.setChecked(SettingData.getAutoSaveState(mContext));
            boolean isLocalVideoSaveSupported = DeviceUtil.isVideoSaveToDeviceSupported();
            cb_save_to_device.setEnabled(isLocalVideoSaveSupported);
            cb_save_to_device.setAlpha(isLocalVideoSaveSupported ? 1.00f: 0.37f);

            cb_never_show_again.setVisibility(View.VISIBLE);
        }

        if (Dialogs.STREAM_EXIT.name().equals(mBundle.getString(DIALOG_TYPE))
                || Dialogs.STREAM_EXIT_LOADING.name().equals(mBundle.getString(DIALOG_TYPE))) {
            TextView title  = (TextView)mView.findViewById(R.id.twitch_notice_title);
            LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams)title.getLayoutParams();
            // Title, content and the dialog container are each re-centered by editing their
            // LinearLayout params; the casts require those parents to be LinearLayouts.
            lp.gravity = Gravity.CENTER;
            title.setLayoutParams(lp);

            TextView description  = (TextView)mView.findViewById(R.id.twitch_notice_content);
            LinearLayout.LayoutParams lp1  = (LinearLayout.LayoutParams)description.getLayoutParams();
            lp1.gravity = Gravity.CENTER;
            description.setLayoutParams(lp1);

            LinearLayout ll_dialog  = (LinearLayout)mView.findViewById(R.id.twitch_notice_dialog);
            LinearLayout.LayoutParams lp2  = (LinearLayout.LayoutParams)ll_dialog.getLayoutParams();
            lp2.gravity = Gravity.CENTER;
            ll_dialog.setLayoutParams(lp2);
        }

        if (Dialogs.STREAM_EXIT_LOADING.name().equals(mBundle.getString(DIALOG_TYPE))) {
            ProgressBar progressBar = (ProgressBar)mView.findViewById(R.id.twitch_notice_progressbar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        SLog.d(TAG, "keyCode=" + keyCode + "< event=" + event.getAction());
        // Only the ACTION_UP half of BACK is handled, and the DOWN half returns false. With a
        // callback, the callback decides what cancel means; otherwise the dialog is removed by its
        // window title. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mCallback != null) {
                mCallback.onCancel(mView);
            } else {
                FloatingViewManager.getInstance(mContext).removeDialogView(getWindowTitle());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onOrientationChanged(Constants.ORIENTATION orientation) {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SLog.d(TAG, "onTouch");
        // Hit-tests the release point against the dialog container's rectangle. With the container
        // at screen (100, 400) and size 800x500, a release at x=50 or at y=950 falls outside and
        // cancels, while one at (500, 600) does not.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View twitch_notice_dialog = (View)mView.findViewById(R.id.twitch_notice_dialog);
            int[] dialog_location_on_screen = new int[] { 0, 0 };
            twitch_notice_dialog.getLocationOnScreen(dialog_location_on_screen);

            int width = twitch_notice_dialog.getWidth();
            int height = twitch_notice_dialog.getHeight();

            // A touch outside the dialog bounds cancels it
            if (event.getX() < dialog_location_on_screen[0] || event.getY() < dialog_location_on_screen[1]
                    || event.getX() > dialog_location_on_screen[0] + width
                    || event.getY() > dialog_location_on_screen[1] + height) {
                ChannelButton cb = ChannelManager.getInstance(mContext)
                        .getButtonForStreamServer(Constants.STREAM_SERVER.TWITCH);
                if (cb != null) {
                    // The check is keyed on the window title, not DIALOG_TYPE. Only a dialog whose
                    // WINDOW_TITLE is NOTICE_TWITCH unchecks the Twitch channel button, and it
                    // does so even with no callback.
                    if (getWindowTitle().equals(Dialogs.NOTICE_TWITCH.name())) {
                        cb.setChecked(false);
                        cb.setViewProperty(false);
                    }
                }
                if (mCallback != null) {
                    mCallback.onCancel(mView);
                }
                // Outside releases are consumed; releases inside the dialog and all other actions
                // return false.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Both buttons pass the root dialog view to the callback, not the
        // button that was clicked.
        switch (v.getId()) {
            case R.id.twitch_notice_ok : {
                if (mCallback != null) {
                    mCallback.onClickOK(mView);
                }
                break;
            }
            case R.id.twitch_notice_cancel : {
                    if (mCallback != null) {
                        mCallback.onCancel(mView);
                    }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void removeView() {
        SLog.d(TAG, "removeView");
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public Constants.VIEW_ID getViewId() {
        // Returns null, so this dialog has no VIEW_ID and is addressed through getWindowTitle
        // instead.
        return null;
    }

    public String getWindowTitle() {
        // Null when there is no bundle or when the bundle lacks WINDOW_TITLE.
        String title = null;
        if (mBundle != null) {
            title = mBundle.getString(WINDOW_TITLE);
        }
        return title;
    }
}
