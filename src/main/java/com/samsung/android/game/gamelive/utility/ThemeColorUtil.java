/*
 * Recolors text views and dividers from attributes of the context's current theme. When
 * isOnlyThemeApply is set, each setter acts only while the system setting read by isThemeActive is
 * present. Each setter also returns without change below API 23, for a null or wrongly typed
 * target, or when the attribute gives no resource id.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Theme 관련한 유틸을 여기에 추가하면 됩니다
 */
public class ThemeColorUtil {
    public static void setValueTextColor(Context context, Object object, boolean isOnlyThemeApply) {
        if(isOnlyThemeApply && !isThemeActive(context)) {
            return;
        }

        // Context.getColor(int) exists only from API 23 (M), which is why older versions are
        // skipped.
        if(object == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || !(object instanceof TextView)) {
            return;
        }

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
        // resourceId stays 0 when the theme does not define the attribute through a resource, and
        // then nothing is changed.
        if (typedValue.resourceId > 0) {
            ((TextView) object).setTextColor(context.getColor(typedValue.resourceId));
        }
    }

    public static void setSummaryTextColor(Context context, Object object, boolean isOnlyThemeApply) {
        if(isOnlyThemeApply && !isThemeActive(context)) {
            return;
        }

        if(object == null
        || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || !(object instanceof TextView)) {
            return;
        }

        TypedValue typedValue = new TypedValue();
        // Summary text takes textColorSecondary, while value text and dividers share
        // colorPrimaryDark.
        context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, typedValue, true);
        if (typedValue.resourceId > 0) {
            ((TextView) object).setTextColor(context.getColor(typedValue.resourceId));
        }
    }

    public static void setDividerColor(Context context, Object object, boolean isOnlyThemeApply) {
        if(isOnlyThemeApply && !isThemeActive(context)) {
            return;
        }

        if(object == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || !(object instanceof View)) {
            return;
        }

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true);
        if (typedValue.resourceId > 0) {
            ((View) object).setBackgroundColor(context.getColor(typedValue.resourceId));
        }
    }

    public static boolean isThemeActive(Context context) {
        final String CURRENT_SEC_ACTIVE_THEME_PACKAGE = "current_sec_active_themepackage";
        // Any non-null value of this Settings.System key counts as an active theme; a missing key
        // reads as null.
        return Settings.System.getString(context.getContentResolver(), CURRENT_SEC_ACTIVE_THEME_PACKAGE)
                == null? false: true;
    }
}
