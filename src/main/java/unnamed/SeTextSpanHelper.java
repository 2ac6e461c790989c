package unnamed;

import android.text.TextPaint;
import android.text.TextUtils;

public class SeTextSpanHelper {

    /**
     * The array comes straight from TextUtils.semGetPrefixCharForSpan, unchanged.
     */
    public static char[] getPrefixChars(TextPaint tp, String cs, char[] fetchChars) {
        return TextUtils.semGetPrefixCharForSpan(tp, cs, fetchChars);
    }

}
