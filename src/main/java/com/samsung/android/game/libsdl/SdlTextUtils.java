package com.samsung.android.game.libsdl;

import android.text.TextPaint;
import android.text.TextUtils;

public class SdlTextUtils {
    /**
     * Passes the arguments through and returns the platform result unchanged.
     */
    public static char[] getPrefixCharForSpan(TextPaint textPaint, String text, char[] prefixList) {
        return TextUtils.getPrefixCharForIndian(textPaint, text, prefixList);
    }
}
