/*
 * Static tint helpers that act only on drawables implementing TintableDrawable. The setters do
 * nothing for any other drawable, and wrapForTinting puts such drawables inside a
 * DrawableTintWrapper so later tint calls can reach them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class DrawableTintCompat {

    public static void setTint2(Drawable d, int tintColor) {
        if (d instanceof TintableDrawable)
            ((TintableDrawable) d).setTint(tintColor);
    }

    public static void setTintList2(Drawable d, ColorStateList tint) {
        if (d instanceof TintableDrawable)
            ((TintableDrawable) d).setTintList(tint);
    }

    public static void setTintMode2(Drawable d, PorterDuff.Mode tintMode) {
        if (d instanceof TintableDrawable)
            ((TintableDrawable) d).setTintMode(tintMode);
    }

    /**
     * Already-tintable drawables come back as the same object, so wrapping twice adds no second
     * layer.
     */
    public static Drawable wrapForTinting(Drawable d) {
        if (!(d instanceof TintableDrawable)) {
            return new DrawableTintWrapper(d);
        }
        return d;
    }

    /**
     * The theme argument is not used; inflation goes through the three-argument Drawable.inflate.
     */
    public static void inflateDrawable(Drawable d, Resources r, XmlPullParser parser,
                                       AttributeSet attrs, Resources.Theme t) throws IOException, XmlPullParserException {
        d.inflate(r, parser, attrs);
    }

}
