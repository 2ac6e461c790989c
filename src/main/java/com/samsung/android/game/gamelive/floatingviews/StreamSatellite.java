/*
 * Shows a full-screen, non-focusable overlay window that holds a three-button satellite layout. A
 * tap on the root view asks FloatingViewManager to remove it by its STREAM_SATELLITE id. The view
 * is inflated in the constructor, added by addViewToWindow and detached by removeView, which also
 * clears it.
 */
package com.samsung.android.game.gamelive.floatingviews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.libwrapper.DrawerParamsWrapper;

public class StreamSatellite extends AbstractView {
    private View mView;
    private FloatingViewManager mFloatingViewManager;
    public SettingsManager mSharePref;
    private Context mContext;
    private WindowManager.LayoutParams mDrawerParams;
    private WindowManager mWindowManager;

    /**
     * The window manager is taken from the caller rather than fetched from the context, and the
     * view is inflated right away.
     */
    public StreamSatellite(FloatingViewManager fvm, WindowManager windowManager, Context context) {
        super(context);
        mFloatingViewManager = fvm;
        mWindowManager = windowManager;
        mContext = context;
        mSharePref = SettingsManager.getInstance(context);
        inflateView();
    }

    /**
     * Public and callable again: after removeView clears mView, this must run before
     * addViewToWindow can add the window again. Each call replaces the root click listener.
     */
    public void inflateView() {
        if (mView == null) {
            mView = View.inflate(mContext, R.layout.layout_satellite_linear_3button_port, null);
        }

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal goes through the manager by view id rather than calling removeView
                // directly.
                mFloatingViewManager.removeView(getViewId());
            }
        });
    }

    @Override
    public void addViewToWindow() {
        // Does nothing when mView is null or already shown; the params are rebuilt on each add.
        if (mView != null && mWindowManager != null && !mView.isShown()) {
            // FLAG_NOT_FOCUSABLE leaves key input with other windows, and LEFT|TOP gravity anchors
            // the full-screen window at the top-left corner.
            mDrawerParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    PixelFormat.TRANSLUCENT);
            DrawerParamsWrapper.addExtensionFlags(mDrawerParams,
                    DrawerParamsWrapper.EXTENSION_FLAG_FAKE_FOCUS);

            mDrawerParams.gravity = Gravity.LEFT | Gravity.TOP;
            mDrawerParams.setTitle("GameLive-StreamOptions");

            mWindowManager.addView(mView, mDrawerParams);
            animateAlpha(mView, 0f, 1f, null);
        }
    }

    @Override
    public void removeView() {
        if (mWindowManager != null && mView != null && mView.isShown()) {
            unregisterOrientationListener();
            mWindowManager.removeView(mView);
            // Once cleared, addViewToWindow does nothing until inflateView runs again.
            mView = null;
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public Constants.VIEW_ID getViewId() {
        return Constants.VIEW_ID.STREAM_SATELLITE;
    }

    @Override
    public void onOrientationChanged(Constants.ORIENTATION orientation) {

    }
}
