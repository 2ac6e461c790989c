/*
 * Calls the static TextUtils.semGetPrefixCharForSpan by reflection; the result is null when the
 * method is missing or fails.
 */
package unnamed;

import android.text.TextPaint;
import android.text.TextUtils;

public class SeTextSpanHelper {

    public static char[] getPrefixChars(TextPaint tp, String cs, char[] fetchChars) {
        return (char[]) SeReflect.invoke(TextUtils.class, null, "semGetPrefixCharForSpan", new Class[]{TextPaint.class, CharSequence.class, char[].class}, tp, cs, fetchChars);
    }

}
