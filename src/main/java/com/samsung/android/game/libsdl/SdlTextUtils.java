/*
 * Calls the static TextUtils method getPrefixCharForIndian by reflection with a null target, and
 * casts whatever it returns to char[].
 */
package com.samsung.android.game.libsdl;

import android.text.TextPaint;
import android.text.TextUtils;
import unnamed.SeReflect;

public class SdlTextUtils {
    public static char[] getPrefixCharForSpan(TextPaint textPaint, String text, char[] prefixList) {
        return (char[]) SeReflect.invoke(TextUtils.class, null, "getPrefixCharForIndian",
                new Class[]{TextPaint.class, String.class, char[].class}, textPaint, text, prefixList);
    }
}
