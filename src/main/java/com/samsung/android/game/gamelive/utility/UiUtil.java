/*
 * Screen and view helpers: dp and sp to pixel conversions, rounding and distance math, reads of
 * two system settings, lookups of the platform's status and navigation bar heights, and background
 * tint changes. getNavigationBarHeight reports a height only when ServiceManager's
 * max-aspect-ratio flag is set and DeviceUtil.isKnownDevice matches the device.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.ServiceManager;

public final class UiUtil {
    /**
     * dp to px
     *
     * @return px
     */
    public static int dpToPx(Context context, double dp) {
        // A missing context, Resources or DisplayMetrics yields 0 rather than throwing.
        if (context == null || context.getResources() == null
                || context.getResources().getDisplayMetrics() == null) {
            return 0;
        }

        // Rounds the magnitude and restores the sign afterwards, so halves round away from zero
        // for both signs. At density 1.75, dp -2 gives 3.5, which rounds to 4 and returns -4,
        // where Math.round(-3.5) would give -3.
        double resultInDouble = ((double) context.getResources().getDisplayMetrics().density
                * Math.abs(dp));

        int result = (int) Math.round(resultInDouble);
        if (dp < 0) {
            result *= -1;
        }

        return result;
    }

    /**
     * sp to px
     */
    public static int spToPx(Context context, float sp) {
        // The cast truncates, so a converted 36.75 px becomes 36. Unlike dpToPx, there is no null
        // guard.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Scales the value and rounds it to the nearest integer
     */
    public static int roundScaled(float scale, float value) {
        // Adding 0.5 before the cast rounds half up for non-negative products: 1.5 times 3 is 4.5,
        // then 5.0, then 5. A negative product is truncated toward zero: -1.2 becomes -0.7 and
        // then 0.
        return (int) ((double) value * scale + 0.5);
    }

    public static boolean isMobileKeyboardOn(Context context) {
        // An unset mobile_keyboard setting counts as off; any non-zero value counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                "mobile_keyboard", 0) != 0;

    }

    public static boolean isButtonBackgroundShown(Context context) {
        // An unset show_button_background counts as shown, and only the value 1 returns true.
        int id = Settings.System.getInt(context.getContentResolver(),
                "show_button_background", 1);
        return id == 1;
    }

    /**
     * Return StatusBarHeight
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, leaving the height at
        // 0; the result is in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        AppLog.debug("GameLive-CommonUiUtil", "statusBarHeight : DP " + statusBarHeight);
        return statusBarHeight;
    }

    public static int getNavigationBarHeight(Context context) {
        // Returns 0 unless the max aspect ratio is on and Build.DEVICE matches one of the names in
        // DeviceUtil.isKnownDevice.
        if (!ServiceManager.getInstance(context).mIsMaxAspectRatioEnabled || !DeviceUtil.isKnownDevice()) {
            return 0;
        }

        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // Pixel size of the platform's navigation_bar_height dimension; it stays 0 when the
            // resource is missing.
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        AppLog.debug("GameLive-CommonUiUtil", "getNavigationBarHeight :" + result);
        return result;
    }

    public static void setWhiteBackground(Context context, View view) {

        if (view != null) {
            Drawable drawable = view.getBackground();
            // Replaces the background with BitmapUtil.tint's result for the white color resource;
            // a null view is a no-op.
            drawable = BitmapUtil.tint(context, drawable, R.color.white);
            view.setBackground(drawable);
        }
    }

    /**
     * Clear view background tint
     *
     * @param context context
     * @param view    self
     */
    public static void clearBackgroundTint(Context context, View view) {
        if (view != null) {
            // Passing null removes any tint list set on the background.
            view.setBackgroundTintList(null);
        }
    }

    public static int getDistance(Point p1, Point p2) {
        int dis = 0;
        // Euclidean distance truncated to int: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1
        // from 1.414.
        dis = (int) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
        return dis;
    }
}
