/*
 * Routes getPrefixCharForSpan to the Se or Sdl implementation, checking hasSemInt() on each call
 * and returning whatever array it gives.
 */
package com.samsung.android.game.libwrapper;

import android.text.TextPaint;

import com.samsung.android.game.libsdl.SdlTextUtils;
import com.samsung.android.game.libse.SeTextUtils;
import unnamed.SamsungDevice;

public class TextUtilsWrapper {

    public static char[] getPrefixCharForSpan(TextPaint p, String text, char[] prefixChars) {
        return SamsungDevice.hasSemInt()
                ? SeTextUtils.getPrefixCharForSpan(p, text, prefixChars)
                : SdlTextUtils.getPrefixCharForSpan(p, text, prefixChars);
    }
}
