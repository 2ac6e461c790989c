package com.samsung.android.game.libse;

import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Static pass-through to the Samsung TextUtils extension.
 */
public class SeTextUtils {

    public static char[] getPrefixCharForSpan(TextPaint p, String text, char[] prefixChars) {
        return TextUtils.semGetPrefixCharForSpan(p, text, prefixChars);
    }
}
