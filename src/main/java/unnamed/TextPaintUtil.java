/*
 * Returns a new three-character array "abc", ignoring the paint, name and buffer.
 */
package unnamed;

import android.text.TextPaint;

public class TextPaintUtil {

    public static char[] getFallbackChars(TextPaint paint, String nickName, char[] buffer) {
        return new char[]{'a', 'b', 'c'};
    }
}
