/*
 * Converts and classifies Korean Hangul text by Unicode code point. getInitialConsonants maps each
 * precomposed syllable to its leading consonant and each compatibility letter through JAMO_MAP, so
 * text can be compared by initial sounds. containsHangul and containsMappedJamo scan for
 * characters in the Hangul ranges; containsMappedJamo also requires a compatibility letter with a
 * nonzero map entry. The methods are static and share only JAMO_MAP and JAMO_COUNT.
 */
package com.samsung.android.game.gamelive.contactpicker;

public class HangulUtils {

    // Compatibility Jamo (from 0x3131) to initial consonant Jamo, 0 if none
    private static int[] JAMO_MAP = {
    	    0x1100, 0x1101, 0, 0x1102, 0, 0, 0x1103, 0x1104,
            0x1105, 0, 0, 0, 0, 0, 0, 0,
            0x1106, 0x1107, 0x1108, 0, 0x1109, 0x110A, 0x110B, 0x110C,
            0x110D, 0x110E, 0x110F, 0x1110, 0x1111, 0x1112
        };
    /**
     * Must equal JAMO_MAP's 30 entries, because offsets from 0x3131 are checked against it before
     * indexing the table.
     */
    private static  int JAMO_COUNT = 30;
    
    public static String getInitialConsonants(String src) {
        int codePoint;
        int codePointIndex = 0;
        StringBuilder numberBuilder = new StringBuilder();
        final int length = src.length();
        numberBuilder.setLength(0);
        do {
            codePoint = src.codePointAt(codePointIndex);
            codePointIndex += Character.charCount(codePoint);
            // Spaces are dropped from the output; a space in the last position ends the scan.
            if (codePoint == ' ') {
                if (codePointIndex >= length) {
                    break;
                } else {
                    continue;
                }
            } else if (codePoint >= 0xac00) {// 44032
                // Precomposed syllables are laid out as 19 leading by 21 vowels by 28 trailing, so
                // dividing the offset by 588 (21 times 28) gives the leading consonant index. For
                // example, 0xAC00 gives 0x1100 and 0xAE4C (offset 588) gives 0x1101.
                int base = codePoint - 0xac00;//44032
                codePoint = 0x1100 + base/588;//1100H   4352
            } else if (codePoint >= 0x3131) {//12593
                // 0x3131 is the start of Compatibility Jamo
                if (codePoint - 0x3131 >= JAMO_COUNT) {
                    // A compatibility character beyond the table, or one mapped to 0, stops the
                    // conversion, so the result holds only what came before it.
                    break;
                }
                codePoint = JAMO_MAP[codePoint - 0x3131];
                if (codePoint == 0) {
                    break;
                }
            }
            // Characters below 0x3131, such as Latin letters and digits, are appended unchanged.
            numberBuilder.appendCodePoint(codePoint);
        } while (codePointIndex < length);

        return numberBuilder.toString();
    }

    public static boolean containsMappedJamo(String src) {
        int ch;
        
        if (src == null || src.length() == 0) {
            return false;
        }
        
        for (int i = 0, length = src.length(); i < length; i++) {
            ch = src.codePointAt(i);
            
            // Together these tests pass only code points 0x3131 through 0x314E, so the check
            // reduces to a compatibility letter whose map entry is nonzero.
            if (ch >= 0x1100
                && (ch <= 0x1112 || ch >= 0x3131) 
                && (ch <= 0x314e || ch >= 0xac00) 
                && ch <= 0xd7a3
                && ch >= 0x3131
                && ch - 0x3131 < JAMO_COUNT) {   

                // 0x3131 is the start of Compatibility Jamo 
                if (JAMO_MAP[ch - 0x3131] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsHangul(String src) {
        int ch;
        boolean containsHangul = false;
        
        if (src == null || src.length() == 0) {
            return false;
        }
        
        for (int i = 0, length = src.length(); i < length; i++) {
            ch = src.codePointAt(i);
            
            // Accepts three ranges: leading conjoining consonants 0x1100 to 0x1112, compatibility
            // letters 0x3131 to 0x314E, and precomposed syllables 0xAC00 to 0xD7A3. The first hit
            // ends the scan.
            if (ch >= 0x1100
                && (ch <= 0x1112 || ch >= 0x3131) 
                && (ch <= 0x314e || ch >= 0xac00) 
                && ch <= 0xd7a3) {   

                containsHangul = true;
                break;
            }
        }
        return containsHangul;
    }
}
