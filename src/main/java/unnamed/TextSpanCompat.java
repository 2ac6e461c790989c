/*
 * Gets prefix characters for a span, from SEM reflection when SEM_INT exists and from
 * TextPaintUtil otherwise.
 */
package unnamed;

import android.text.TextPaint;

public class TextSpanCompat {

    public static char[] getPrefixChars(TextPaint tp, String cs, char[] fetchChars) {
        return SamsungDevice.hasSemInt() ? SeTextSpanHelper.getPrefixChars(tp, cs, fetchChars) :
                TextPaintUtil.getFallbackChars(tp, cs, fetchChars);
    }
}
