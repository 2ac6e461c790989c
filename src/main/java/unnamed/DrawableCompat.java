/*
 * Sends drawable operations to a per-platform implementation chosen once from
 * Build.VERSION.SDK_INT when the class is loaded. Each public static method forwards to the shared
 * IMPL instance. The implementations form the chain Base, Api11, Api17, Api19, Api21, Api23. Each
 * level overrides only the operations it handles differently and inherits the rest. The base sends
 * tinting, wrapping and inflation to DrawableTintCompat helpers and gives no-ops or fixed results
 * for the other operations.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DrawableCompat {
    /**
     * Assigned once by the static block below; every public method calls through it.
     */
    static DrawableCompatImpl IMPL;

    static {
        int version;

        version = Build.VERSION.SDK_INT;

        // The checks run from the highest level down, so the first match wins. On SDK 22 the 23
        // test fails and the 21 test passes, which gives DrawableCompatApi21. On SDK 10 every test
        // fails and the base is used.
        if (version >= 23) {
            IMPL = new DrawableCompatApi23();
        } else if (version >= 21) {
            IMPL = new DrawableCompatApi21();
        } else if (version >= 19) {
            IMPL = new DrawableCompatApi19();
        } else if (version >= 17) {
            IMPL = new DrawableCompatApi17();
        } else if (version >= 11) {
            IMPL = new DrawableCompatApi11();
        } else {
            IMPL = new DrawableCompatBase();
        }
    }

    /**
     * Operations each level implementation supplies; the public static methods at the end map
     * one-to-one onto these.
     */
    interface DrawableCompatImpl {
        void applyTheme(Drawable drawable, Resources.Theme theme);

        void clearColorFilter(Drawable drawable);

        boolean canApplyTheme(Drawable drawable);

        ColorFilter getColorFilter(Drawable drawable);

        void inflate(Drawable drawable, Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, Resources.Theme theme)
                throws XmlPullParserException, IOException;

        void setHotspot(Drawable drawable, float x, float y);

        void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom);

        boolean setLayoutDirection(Drawable drawable, int layoutDirection);

        int getLayoutDirection(Drawable drawable);

        boolean isAutoMirrored(Drawable drawable);

        void jumpToCurrentState(Drawable drawable);

        void setAutoMirrored(Drawable drawable, boolean mirrored);

        void setTint(Drawable drawable, int color);

        void setTintList(Drawable drawable, ColorStateList colorStateList);

        void setTintMode(Drawable drawable, PorterDuff.Mode mode);

        Drawable wrap(Drawable drawable);
    }

    /**
     * Used below API 11. Hotspot, theming, auto-mirroring and layout-direction setting do nothing
     * or return fixed results (0, false, null). Tinting, wrapping and inflation go through
     * DrawableTintCompat, and clearing the color filter calls the Drawable directly.
     */
    static class DrawableCompatBase implements DrawableCompatImpl {
        DrawableCompatBase() {
        }

        @Override
        public void jumpToCurrentState(Drawable drawable) {
        }

        @Override
        public void applyTheme(Drawable drawable, Resources.Theme theme) {
        }

        @Override
        public int getLayoutDirection(Drawable drawable) {
            // Returns 0 whatever direction the drawable has.
            return 0;
        }

        @Override
        public void setAutoMirrored(Drawable drawable, boolean mirrored) {
        }

        @Override
        public boolean isAutoMirrored(Drawable drawable) {
            return false;
        }

        @Override
        public void setHotspot(Drawable drawable, float x, float y) {
        }

        @Override
        public void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        }

        @Override
        public void setTint(Drawable drawable, int tint) {
            DrawableTintCompat.setTint2(drawable, tint);
        }

        @Override
        public void setTintList(Drawable drawable, ColorStateList tint) {
            DrawableTintCompat.setTintList2(drawable, tint);
        }

        @Override
        public void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            DrawableTintCompat.setTintMode2(drawable, tintMode);
        }

        @Override
        public Drawable wrap(Drawable drawable) {
            return DrawableTintCompat.wrapForTinting(drawable);
        }

        @Override
        public boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
            // Returns false without touching the drawable.
            return false;
        }

        @Override
        public boolean canApplyTheme(Drawable drawable) {
            return false;
        }

        @Override
        public ColorFilter getColorFilter(Drawable drawable) {
            return null;
        }

        @Override
        public void clearColorFilter(Drawable drawable) {
            drawable.clearColorFilter();
        }

        @Override
        public void inflate(Drawable drawable, Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
                throws IOException, XmlPullParserException {
            DrawableTintCompat.inflateDrawable(drawable, res, parser, attrs, theme);
        }
    }

    /**
     * Adds state jumping and wrapping through DrawableApi11Helper; every other operation stays
     * with the base.
     */
    static class DrawableCompatApi11 extends DrawableCompatBase {
        DrawableCompatApi11() {
        }

        @Override
        public void jumpToCurrentState(Drawable drawable) {
            DrawableApi11Helper.jumpToCurrentState(drawable);
        }

        @Override
        public Drawable wrap(Drawable drawable) {
            return DrawableApi11Helper.wrap(drawable);
        }
    }

    /**
     * Changes only setLayoutDirection. getLayoutDirection still returns the base's 0 until the API
     * 19 level overrides it.
     */
    static class DrawableCompatApi17 extends DrawableCompatApi11 {
        DrawableCompatApi17() {
        }

        @Override
        public boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
            return DrawableApi17Helper.setLayoutDirection(drawable, layoutDirection);
        }
    }

    /**
     * Adds auto-mirroring and reading the layout direction, and replaces the API 11 wrap with
     * DrawableApi19Helper's. setLayoutDirection is still inherited from the API 17 level.
     */
    static class DrawableCompatApi19 extends DrawableCompatApi17 {
        DrawableCompatApi19() {
        }

        @Override
        public void setAutoMirrored(Drawable drawable, boolean mirrored) {
            DrawableApi19Helper.setAutoMirrored(drawable, mirrored);
        }

        @Override
        public boolean isAutoMirrored(Drawable drawable) {
            return DrawableApi19Helper.isAutoMirrored(drawable);
        }

        @Override
        public Drawable wrap(Drawable drawable) {
            return DrawableApi19Helper.wrap(drawable);
        }

        @Override
        public int getLayoutDirection(Drawable drawable) {
            return DrawableApi19Helper.getLayoutDirection(drawable);
        }
    }

    /**
     * Moves hotspots, tinting, theming, color-filter access and inflation to DrawableApi21Helper,
     * and replaces wrap once more. All base methods that called DrawableTintCompat are overridden
     * here, so that class is not reached from this level upward.
     */
    static class DrawableCompatApi21 extends DrawableCompatApi19 {
        DrawableCompatApi21() {
        }

        @Override
        public void setHotspot(Drawable drawable, float x, float y) {
            DrawableApi21Helper.setHotspot(drawable, x, y);
        }

        @Override
        public void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
            DrawableApi21Helper.setHotspotBounds(drawable, left, top, right, bottom);
        }

        @Override
        public void setTint(Drawable drawable, int tint) {
            DrawableApi21Helper.setTint(drawable, tint);
        }

        @Override
        public void setTintList(Drawable drawable, ColorStateList tint) {
            DrawableApi21Helper.setTintList(drawable, tint);
        }

        @Override
        public void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
            DrawableApi21Helper.setTintMode(drawable, tintMode);
        }

        @Override
        public Drawable wrap(Drawable drawable) {
            return DrawableApi21Helper.wrap(drawable);
        }

        @Override
        public void applyTheme(Drawable drawable, Resources.Theme theme) {
            DrawableApi21Helper.applyTheme(drawable, theme);
        }

        @Override
        public boolean canApplyTheme(Drawable drawable) {
            return DrawableApi21Helper.canApplyTheme(drawable);
        }

        @Override
        public ColorFilter getColorFilter(Drawable drawable) {
            return DrawableApi21Helper.getColorFilter(drawable);
        }

        @Override
        public void clearColorFilter(Drawable drawable) {
            DrawableApi21Helper.clearColorFilter(drawable);
        }

        @Override
        public void inflate(Drawable drawable, Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
                throws IOException, XmlPullParserException {
            DrawableApi21Helper.inflate(drawable, res, parser, attrs, theme);
        }
    }

    /**
     * Takes layout direction from DrawableApi23Helper and returns drawables without wrapping. It
     * clears the color filter on the Drawable itself instead of going through the API 21 helper;
     * everything else is inherited from the API 21 level.
     */
    static class DrawableCompatApi23 extends DrawableCompatApi21 {
        DrawableCompatApi23() {
        }

        @Override
        public boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
            return DrawableApi23Helper.setLayoutDirection(drawable, layoutDirection);
        }

        @Override
        public Drawable wrap(Drawable drawable) {
            // The argument comes back as is; no wrapper object is created on this level.
            return drawable;
        }

        @Override
        public void clearColorFilter(Drawable drawable) {
            drawable.clearColorFilter();
        }
    }

    /**
     * Like every static method below, this only delegates to IMPL, so its behaviour depends on the
     * level picked at class load.
     */
    public static void jumpToCurrentState(Drawable drawable) {
        IMPL.jumpToCurrentState(drawable);
    }

    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        IMPL.setAutoMirrored(drawable, mirrored);
    }

    public static boolean isAutoMirrored(Drawable drawable) {
        return IMPL.isAutoMirrored(drawable);
    }

    public static void setHotspot(Drawable drawable, float x, float y) {
        IMPL.setHotspot(drawable, x, y);
    }

    public static void setHotspotBounds(Drawable drawable, int left, int top, int right, int bottom) {
        IMPL.setHotspotBounds(drawable, left, top, right, bottom);
    }

    public static void setTint(Drawable drawable, int tint) {
        IMPL.setTint(drawable, tint);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        IMPL.setTintList(drawable, tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        IMPL.setTintMode(drawable, tintMode);
    }

    public static int getLayoutDirection(Drawable drawable) {
        // Below API 19 this is the base's 0, whatever direction was set.
        return IMPL.getLayoutDirection(drawable);
    }

    public static void applyTheme(Drawable drawable, Resources.Theme theme) {
        IMPL.applyTheme(drawable, theme);
    }

    public static boolean canApplyTheme(Drawable drawable) {
        // Always false below API 21.
        return IMPL.canApplyTheme(drawable);
    }

    public static ColorFilter getColorFilter(Drawable drawable) {
        // Below API 21 this returns null even if the drawable has a filter.
        return IMPL.getColorFilter(drawable);
    }

    public static void clearColorFilter(Drawable drawable) {
        IMPL.clearColorFilter(drawable);
    }

    public static void inflate(Drawable drawable, Resources res, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        IMPL.inflate(drawable, res, parser, attrs, theme);
    }

    /**
     * On API 23 and up the argument is returned unchanged. Lower levels return whatever the
     * selected helper's wrap produces, so callers should keep the returned reference.
     */
    public static Drawable wrap(Drawable drawable) {
        return IMPL.wrap(drawable);
    }

    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        // Returns false below API 17 without changing the drawable.
        return IMPL.setLayoutDirection(drawable, layoutDirection);
    }
}
