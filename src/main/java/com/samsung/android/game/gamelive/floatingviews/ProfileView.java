/*
 * Shows the user's profile photo in a small floating window that can be dragged with one finger
 * and resized with a pinch. init builds the window params from the saved size and the saved
 * position for the current orientation, and loads the photo. setListeners attaches a touch
 * listener that feeds a ScaleGestureDetector and moves the window. addViewToWindow runs both and
 * then adds the view. The drag and pinch paths share mLayoutParams and the mScalingOngoing flag.
 * That flag blocks dragging from the start of a pinch until ACTION_UP, and every ACTION_UP saves
 * the position for the current orientation.
 */
package com.samsung.android.game.gamelive.floatingviews;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.samsung.android.game.gamelive.FloatingViewManager;
import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.constant.Constants;
import com.samsung.android.game.gamelive.model.SettingData;
import com.samsung.android.game.gamelive.utility.CommonUiUtil;
import com.samsung.android.game.gamelive.utility.ImageLoader;
import com.ixdeno.gamecastlib.logger.SLog;
import com.samsung.android.game.gamelive.utility.SettingsManager;
import com.samsung.android.game.gamelive.utility.Util;

public class ProfileView extends AbstractView {
    private static final String TAG = "GameLive-CircleProfileView";
    private WindowManager mWindowManager;
    private Context mContext;
    private View mView;
    private WindowManager.LayoutParams mLayoutParams;
    private FloatingViewManager mFloatingViewManager;
    private final boolean mIsRearCamera = false;
    private SettingsManager mSharedPref;
    /**
     * Grows or shrinks the window by the change in finger span, throttled by temp_time.
     * onScaleBegin also sets mScalingOngoing, so the drag code stops moving the window.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The span difference in pixels between this scale event and the previous one; it is
            // positive when the fingers spread.
            float scalePix = detector.getCurrentSpan() - detector.getPreviousSpan();

            float scaleFactor = detector.getScaleFactor();
            SLog.i(TAG, "createCameraPreview,onScale=" + scaleFactor);
            // scale_factor multiplies up between applied updates, but scaleView only logs it; the
            // size change comes from scalePix.
            scale_factor *= scaleFactor;
            long current = SystemClock.elapsedRealtime();
            // Applies a layout update only once elapsedRealtime has moved past the last update, so
            // an event in the same millisecond is skipped. The factor restarts at 1.0 after each
            // applied update.
            if (current - temp_time > 0) {
                scaleView(mView, mLayoutParams, scale_factor, scalePix);
                scale_factor = 1.0f;
                temp_time = SystemClock.elapsedRealtime();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            SLog.i(TAG, "createCameraPreview,onScaleBegin=" + detector.getScaleFactor());
            temp_time = SystemClock.elapsedRealtime();
            scale_factor = 1.0f;
            // Cleared only on ACTION_UP in the touch listener, not in onScaleEnd, so dragging
            // stays off until that ACTION_UP arrives.
            mScalingOngoing = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            SLog.i(TAG, "createCameraPreview,onScaleEnd=" + detector.getScaleFactor());
            super.onScaleEnd(detector);
        }
    };

    private void scaleView(View view, WindowManager.LayoutParams params_circle_gltextureview, float scaleFactor,
            float scalePix) {
        SLog.i(TAG, "scaleView, scaleFactor=" + scaleFactor);
        if (view == null || params_circle_gltextureview == null || mWindowManager == null) {
            return;
        }
        // Resizes around the center: the pixel delta is rounded and made even, then half of it is
        // taken from x and y and all of it is added to width and height. For 7.4 the delta becomes
        // 8, so x and y drop by 4 and the size grows by 8. For -3 it becomes -2, so x and y rise
        // by 1 and the size shrinks by 2.
        scalePix = ((float)Math.round(scalePix));
        scalePix += (((int)scalePix) % 2 == 0 ? 0 : 1);// make even
        params_circle_gltextureview.x -= scalePix / 2.0f;
        params_circle_gltextureview.y -= scalePix / 2.0f;
        params_circle_gltextureview.width += scalePix;
        params_circle_gltextureview.height += scalePix;
        SLog.i(TAG, "scaleView, updateViewLayout, scalePix=" + scalePix + ", x,y="
                + params_circle_gltextureview.x + "," + params_circle_gltextureview.y + ", w,h="
                + params_circle_gltextureview.width + "," + params_circle_gltextureview.height);
        mWindowManager.updateViewLayout(view, params_circle_gltextureview);
    }

    /**
     * Pinch state shared by ScaleListener and the touch listener: the accumulated factor, the time
     * of the last applied resize, and whether a pinch has begun since the last ACTION_UP.
     */
    private float scale_factor;
    private long temp_time;
    private boolean mScalingOngoing = false;

    public ProfileView(Context c) {
        super(c);
        SLog.i(TAG, "CircleCameraProfileView");
        mContext = c;
        mWindowManager = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        mSharedPref = SettingsManager.getInstance(mContext);
        mFloatingViewManager = FloatingViewManager.getInstance(c);
    }

    private void init() {
        if (mView == null) {
            mView = View.inflate(mContext, R.layout.profile_photo_circle, null);
        }

        // The 54dp default only seeds the params; width and height are overwritten below by the
        // saved size.
        int viewSizeDefault = CommonUiUtil.getDpToPix(mContext, 54);
        // FLAG_NOT_FOCUSABLE means this TYPE_SYSTEM_ALERT window never takes key input. Its
        // LEFT|TOP gravity makes x and y offsets from the top-left corner.
        mLayoutParams = new WindowManager.LayoutParams(viewSizeDefault,
                viewSizeDefault, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSPARENT);

        mLayoutParams.setTitle("GTP");

        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Initialize x and y locations
        Point coordinates = mSharedPref.getProfileSourceCoordinates(getCurrentOrientation());
        // Coordinates are saved per orientation, so portrait and landscape each keep their own
        // position.
        mLayoutParams.x = coordinates.x;
        mLayoutParams.y = coordinates.y;
        // The saved size is a float rounded to whole pixels, so 150.6 becomes 151.
        mLayoutParams.width = Math.round(mSharedPref.getProfileViewSize());
        mLayoutParams.height = Math.round(mSharedPref.getProfileViewSize());

        // The params pass through adjustLayoutToScreenBounds before the window exists, and
        // addViewToWindow passes them through again.
        adjustLayoutToScreenBounds(mLayoutParams);

        boolean isProfileImageEnable = SettingData.getUserProfileImageEnable(mContext);
        // The photo is decoded at the window's width. If the setting is off or no drawable
        // results, the ImageView keeps what the layout inflated.
        if (isProfileImageEnable) {
            String mImagePath = SettingData.getUserProfileImage(mContext);
            ImageLoader imgLoader = ImageLoader.getImagLoader(mContext);
            Drawable profileDrawable = imgLoader.createBitmapDrawable(mImagePath, true,
                    mLayoutParams.width);

            if(profileDrawable != null)
            {
                ImageView imageView = (ImageView) mView.findViewById(R.id.iv_profile_photo);
                imageView.setImageDrawable(profileDrawable);
            }
        }
    }

    private void setListeners() {
        SLog.i(TAG, "setListeners");
        if (mView != null) {
            // An empty click listener; setting it marks the view clickable.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            mView.setOnTouchListener(new View.OnTouchListener() {

                // The drag origin captured on ACTION_DOWN: the window position and the raw screen
                // touch point.
                private int initialX = 0;
                private int initialY = 0;
                private int initialTouchX = 0;
                private int initialTouchY = 0;
                // One detector per listener, fed every event before the switch, so a pinch is
                // recognized alongside the move handling.
                private final ScaleGestureDetector mScaleDetector =
                        new ScaleGestureDetector(mContext, new ScaleListener());

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mScaleDetector.onTouchEvent(event);
                    // getAction is not masked, so second-finger pointer events match none of these
                    // cases and only reach the detector.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = mLayoutParams.x;
                            initialY = mLayoutParams.y;
                            initialTouchX = (int)event.getRawX();
                            initialTouchY = (int)event.getRawY();
                            break;

                        case MotionEvent.ACTION_UP:
                            mScalingOngoing = false;
                            // Every ACTION_UP saves the current position for the current
                            // orientation, whether it ended a drag, a pinch or a tap.
                            mSharedPref.saveProfileSourceCoordinates(new Point(mLayoutParams.x,
                                    mLayoutParams.y), getCurrentOrientation());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            if (!mScalingOngoing) {
                                // Raw coordinates are screen-based, so moving the window does not
                                // shift them. Starting from x=100 with the touch down at rawX 300,
                                // a move to rawX 350 gives x=150.
                                mLayoutParams.x = initialX + (((int)event.getRawX()) - initialTouchX);
                                mLayoutParams.y = initialY + (((int)event.getRawY()) - initialTouchY);
                                adjustLayoutToScreenBounds(mLayoutParams);
                                SLog.e(TAG, "new params_circle_gltextureview.x-y="
                                        + mLayoutParams.x + "," + mLayoutParams.y
                                        + "; event.getRawX-Y=" + ((int)event.getRawX()) + ","
                                        + ((int)event.getRawY()));
                                if (mWindowManager != null && mView != null && mView.isShown()) {
                                    mWindowManager.updateViewLayout(mView, mLayoutParams);
                                }
                            }
                            break;
                    }
                    // Returning false leaves each event to the view's own handling as well.
                    return false;
                }
            });
        }
    }

    @Override
    public void addViewToWindow() {
        SLog.i(TAG, "addViewToWindow");
        // init must run first because it inflates mView, which setListeners needs. It also
        // rebuilds mLayoutParams from the saved position and size on every call.
        init();
        setListeners();
        adjustLayoutToScreenBounds(mLayoutParams);

        if (mWindowManager != null && mView != null && !mView.isShown()) {
            mWindowManager.addView(mView, mLayoutParams);
            animateAlpha(mView, 0f, 1f, null);
        }
    }

    @Override
    public void removeView() {
        SLog.i(TAG, "removeView");
        if (mWindowManager != null && mView != null && mView.isShown()) {
            // Orientation callbacks are stopped before the view is detached. mView is cleared so
            // the next addViewToWindow inflates a fresh view.
            unregisterOrientationListener();
            animateAlpha(mView, 1f, 0f, 50, null);
            mWindowManager.removeView(mView);
            mView = null;
        }
    }

    @Override
    public View getView() {
        SLog.i(TAG, "getView");
        return mView;
    }

    @Override
    public Constants.VIEW_ID getViewId() {
        SLog.i(TAG, "getViewId");
        return Constants.VIEW_ID.PROFILE_IMAGE;
    }

    @Override
    public void onOrientationChanged(Constants.ORIENTATION new_orientation) {
        SLog.i(TAG, "onOrientationChanged,orientation=" + new_orientation);
        // mLayoutParams exists whenever mView does, since init creates both.
        if (mView != null) {
            Point old_coord = new Point(mLayoutParams.x, mLayoutParams.y);
            // The previous orientation is taken as the opposite of the new one. Any value other
            // than LANDSCAPE is therefore treated as a change from landscape.
            Constants.ORIENTATION orientation = new_orientation == Constants.ORIENTATION.LANDSCAPE
                    ? Constants.ORIENTATION.PORTRAIT : Constants.ORIENTATION.LANDSCAPE;

            // Util converts the position from the old orientation to the new one, and the result
            // is passed through adjustLayoutToScreenBounds before the window is updated.
            Point newCoord = Util.getCorrectedCoordinates(mContext, old_coord, orientation, new_orientation);
            mLayoutParams.x = newCoord.x ;
            mLayoutParams.y = newCoord.y;
            adjustLayoutToScreenBounds(mLayoutParams);
            mWindowManager.updateViewLayout(mView, mLayoutParams);
        }
    }

    /**
     * Applies the saved size without moving x and y, so the window grows or shrinks from its
     * top-left corner, unlike a pinch. The cast truncates, so 150.6 gives 150 here but 151 in
     * init.
     */
    public void updateView() {
        float viewSize = mSharedPref.getProfileViewSize();
        if (mLayoutParams != null && mView != null) {
            mLayoutParams.width = (int)viewSize;
            mLayoutParams.height = (int)viewSize;
            SLog.i(TAG, "onProgressChanged, viewSize=" + viewSize + ", new w,h=" + mLayoutParams.width
                    + "," + mLayoutParams.height);
            mWindowManager.updateViewLayout(mView, mLayoutParams);
        }
    }
}
