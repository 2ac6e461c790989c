/*
 * Calls the static TextUtils.semGetPrefixCharForSpan through reflection and returns its result
 * cast to char[], so a null result comes back as null.
 */
package com.samsung.android.game.libse;

import android.text.TextPaint;
import android.text.TextUtils;
import unnamed.SeReflect;

public class SeTextUtils {

    public static char[] getPrefixCharForSpan(TextPaint p, String text, char[] prefixChars) {
        return (char[]) SeReflect.invoke(TextUtils.class, null, "semGetPrefixCharForSpan",
                new Class[]{TextPaint.class, String.class, char[].class}, p, text, prefixChars);
    }
}
