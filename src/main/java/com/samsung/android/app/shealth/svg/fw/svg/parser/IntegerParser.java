/*
 * Parses a decimal or hexadecimal integer from part of a string. It returns the value with the
 * index just past the last digit read, or null when no digit was read or the value is out of
 * range. Parsing stops at the first character that is not a digit, so callers continue from
 * getEndPos.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

public class IntegerParser {

    private final long mValue;
    private final int mPos;

    public IntegerParser(long value, int pos)
    {
        mValue = value;
        mPos = pos;
    }

    public int getEndPos()
    {
        return mPos;
    }

    /**
     * Narrows the stored long to int. Hex results above 0x7FFFFFFF wrap to negative, so "FFFFFFFF"
     * gives -1.
     */
    public int value() {
        return (int)mValue;
    }

    public static IntegerParser parseInt(String text)
    {
        return parseInt(text, 0, text.length());
    }

    public static IntegerParser parseInt(String text, int start, int end)
    {
        long value = 0;
        int pos = start;
        if (pos< end) {
            boolean negative = false;
            // '-' falls through into the '+' case, so either sign character is skipped. A sign
            // with no digits after it gives null.
            switch (text.charAt(pos)) {
                case '-':
                    negative = true;
                case '+':
                    pos++;
            }
            int valPos = pos;
            while (pos<end) {
                int digit = text.charAt(pos);
                if (digit<'0' || digit>'9')
                    break;
                if (negative) {
                    digit -= '0';
                    // Negative numbers accumulate downward so that -2147483648 is reachable. For
                    // example, "-12x" yields -12 with end position 3.
                    value = value*10-digit;
                    if (value < -2147483648)
                        return null;
                } else {
                    digit -= '0';
                    value = value*10+digit;
                    if (value > 2147483647)
                        return null;
                }
                pos++;
            }
            if (pos==valPos)
                return null;
            return new IntegerParser(value, pos);
        } else
            return null;
    }

    public static IntegerParser parseHex(String text)
    {
        return parseHex(text,0,text.length());
    }

    /**
     * Takes no sign or "0x" prefix and accepts both letter cases. "1aG" yields 26 with end
     * position 2, and a first character that is not a hex digit yields null.
     */
    public static IntegerParser parseHex(String text, int start, int end)
    {
        IntegerParser result = null;
        long value = 0;
        int pos = start;
        if (pos< end) {
            while (pos<end) {
                int digit = text.charAt(pos);
                if (digit>='0' && digit<='9')
                    value = value*16 + digit-'0';
                else if (digit>='A' && digit<='F')
                    value = value*16 + 10 + digit-'A';
                else if (digit>='a' && digit<='f')
                    value = value*16 + 10 + digit-'a';
                else
                    break;
                if (value > 4294967295L)
                    return null;
                pos++;
            }
            if (pos!=start) {
                result = new IntegerParser(value, pos);
            }
        }
        return result;

    }
}
