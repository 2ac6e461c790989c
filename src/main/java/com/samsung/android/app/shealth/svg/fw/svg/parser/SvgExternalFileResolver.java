package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Typeface;

/**
 * Subclass this to supply fonts. A null result means no font was resolved.
 */
public abstract class SvgExternalFileResolver {

    /**
     * Returns a Typeface for the given font family, weight and style.
     * Default implementation returns null.
     */
    public Typeface resolveFont(String fontFamily, int fontWeight, String fontStyle) {
        return null;
    }
}
