/*
 * Resolves attributes of the context's theme to resource ids and applies the resulting colors,
 * drawables or tints to views. The setters share one pattern: optionally return early unless
 * isThemeOn finds a theme package in system settings, skip null targets and API levels below 23,
 * resolve the attribute, and apply only when a positive resource id came back. getAttribute and
 * applyTint make none of these checks. Two readers of system settings report the theme and
 * easy-mode state.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * This class is used to apply theme related items. This works only for android 6.0 and above.
 */

public class ThemeUtil {

    /**
     * With resolveRefs true, references are followed to the final value; the result is 0 when the
     * attribute is missing or resolves to an inline value rather than a resource.
     */
    public static int getAttribute(Resources.Theme theme, int attrRes) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(attrRes, typedValue, true);
        return typedValue.resourceId;
    }

    public static int getSelectableItemBackground(Resources.Theme theme) {
        return getAttribute(theme, android.R.attr.selectableItemBackground);
    }

    public static int getActivatedBackground(Resources.Theme theme) {
        return getAttribute(theme, android.R.attr.activatedBackgroundIndicator);
    }

    /**
     * Objects that are not a TextView are ignored without error.
     */
    public static void setTextColorToTextColorPrimary(Context context, Object object, boolean isCheckThemeOn) {
        if (isCheckThemeOn && !isThemeOn(context)) {
            return;
        }

        if (object != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (object instanceof TextView) {
                TypedValue attrColor = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, attrColor, true);
                // A resourceId of 0 means the color was given inline or not found, so the text
                // color is left unchanged.
                if (attrColor.resourceId > 0) {
                    ((TextView) object).setTextColor(context.getColor(attrColor.resourceId));
                }
            }
        }
    }

    /**
     * The object is cast to View without a type check, so any other non-null type throws
     * ClassCastException.
     */
    public static void setBackGroundColorFromAttr(Context context, Object object, int AttrResId, boolean isCheckThemeOn) {
        if (isCheckThemeOn && !isThemeOn(context)) {
            return;
        }

        if (object != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedValue attrColor = new TypedValue();
            context.getTheme().resolveAttribute(AttrResId, attrColor, true);
            // Clearing the background first makes setBackgroundColor install a new ColorDrawable
            // instead of recoloring whatever drawable was there.
            if (attrColor.resourceId > 0) {
                ((View) object).setBackground(null);
                ((View) object).setBackgroundColor(context.getColor(attrColor.resourceId));
            }
        }
    }

    /**
     * Replaces the whole background with the resolved drawable; like the color variant, a non-View
     * object throws ClassCastException.
     */
    public static void setBackGroundDrawableFromAttr(Context context, Object object, int AttrResId, boolean isCheckThemeOn) {
        if (isCheckThemeOn && !isThemeOn(context)) {
            return;
        }

        if (object != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TypedValue attrValue = new TypedValue();
            context.getTheme().resolveAttribute(AttrResId, attrValue, true);
            if (attrValue.resourceId > 0) {
                ((View) object).setBackground(context.getDrawable(attrValue.resourceId));
            }
        }
    }

    /**
     * Same as the textColorPrimary setter, but the attribute is chosen by the caller.
     */
    public static void setTextColorFromAttr(Context context, Object object, int AttrResId, boolean isCheckThemeOn) {
        if (isCheckThemeOn && !isThemeOn(context)) {
            return;
        }

        if (object != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (object instanceof TextView) {
                TypedValue attrColor = new TypedValue();
                context.getTheme().resolveAttribute(AttrResId, attrColor, true);
                if (attrColor.resourceId > 0) {
                    ((TextView) object).setTextColor(context.getColor(attrColor.resourceId));
                }
            }
        }
    }

    /**
     * No resourceId check is made here: if the attribute does not resolve to a color resource,
     * getColor receives 0 and throws Resources.NotFoundException. mutate() gives this drawable its
     * own state, so the tint does not spread to other drawables loaded from the same resource, but
     * the passed icon itself is tinted and returned.
     */
    public static Drawable applyTint(Context context, Drawable icon, int tintColorAttrResId) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(tintColorAttrResId, typedValue, true);

        Drawable wrappedDrawable = icon.mutate();
        wrappedDrawable.setTint(context.getColor(typedValue.resourceId));
        return wrappedDrawable;
    }

    /**
     * A failed drawable lookup reaches the other overload as a null icon and fails there on
     * mutate().
     */
    public static Drawable applyTint(Context context, int iconResId, int tintColorAttrResId) {
        Drawable icon = context.getDrawable(iconResId);
        return applyTint(context, icon, tintColorAttrResId);
    }

    public static void setTextColorToColorPrimaryDark(Context context, Object object, boolean isCheckThemeOn) {
        if (isCheckThemeOn && !isThemeOn(context)) {
            return;
        }

        if (object != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (object instanceof TextView) {
                TypedValue attrColor = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, attrColor, true);
                if (attrColor.resourceId > 0) {
                    ((TextView) object).setTextColor(context.getColor(attrColor.resourceId));
                }
            }
        }
    }

    public static void setTextColorToColorSecondary(Context context, Object object, boolean isCheckThemeOn) {
        if (isCheckThemeOn && !isThemeOn(context)) {
            return;
        }

        if (object != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (object instanceof TextView) {
                TypedValue attrColor = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, attrColor, true);
                if (attrColor.resourceId > 0) {
                    ((TextView) object).setTextColor(context.getColor(attrColor.resourceId));
                }
            }
        }
    }

    /**
     * Unlike setBackGroundColorFromAttr, the existing background is not cleared first, and objects
     * that are not a View are skipped.
     */
    public static void setBackGroundColorToColorPrimaryDark(Context context, Object object, boolean isCheckThemeOn) {
        if (isCheckThemeOn && !isThemeOn(context)) {
            return;
        }

        if (object != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (object instanceof View) {
                TypedValue attrColor = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, attrColor, true);
                if (attrColor.resourceId > 0) {
                    ((View) object).setBackgroundColor(context.getColor(attrColor.resourceId));
                }
            }
        }
    }

    /**
     * Any non-null value of this setting counts as a theme being active.
     */
    public static boolean isThemeOn(Context content) {
        String curTheme = Settings.System.getString(content.getContentResolver(), "current_sec_active_themepackage");
        return (curTheme != null) ?  true: false;
    }

    /**
     * Returns true only when the stored value is 0; a missing setting defaults to 1 and yields
     * false.
     */
    public static boolean isEasyModeOn(Context context) {
        int easyMode = Settings.System.getInt(context.getContentResolver(), "easy_mode_switch", 1);
        return (easyMode == 0) ? true: false;
    }
}
