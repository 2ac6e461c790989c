/*
 * Parses a decimal floating-point number with optional sign, fraction and exponent from a string
 * range, returning Float.NaN instead of throwing when the text is not a number. Significant digits
 * collect in a long mantissa, and a decimal exponent is worked out from the dot position and the
 * zero counts. The mantissa is then scaled with one power-of-ten table lookup. Each call
 * overwrites mPos with the index where parsing stopped, so getEndPos must be read before the next
 * call on the same instance.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

class NumberParser {
    /**
     * Float powers of ten from 10^0 to 10^38, indexed by exponent. The range check in parseNumber
     * keeps positive exponents within this table.
     */
    private static final float POSITIVEPOWERSOF10[] = {
            1.0F, 10.0F, 100.0F, 1000.0F, 10000.0F, 100000.0F, 1E06F, 1E07F,
            1E08F, 1E09F, 1E10F, 1E11F, 1E12F, 1E13F, 1E14F, 1E15F, 1E16F, 1E17F,
            1E18F, 1E19F, 1E20F, 1E21F, 1E22F, 1E23F, 1E24F, 1E25F, 1E26F, 1E27F,
            1E28F, 1E29F, 1E30F, 1E31F, 1E32F, 1E33F, 1E34F, 1E35F, 1E36F, 1E37F,
            1E38F };
    private static final float NEGATIVEPOWERSOF10[] = {
            1.0F, 0.1F, 0.01F, 0.001F, 0.0001F, 1e-05F, 1e-06F, 1e-07F,
            1e-08F, 1e-09F, 1e-10F, 1e-11F, 1e-12F, 1e-13F, 1e-14F, 1e-15F,
            1e-16F, 1e-17F, 1e-18F, 1e-19F, 1e-20F, 1e-21F, 1e-22F, 1e-23F,
            1e-24F, 1e-25F, 1e-26F, 1e-27F, 1e-28F, 1e-29F, 1e-30F, 1e-31F,
            1e-32F, 1e-33F, 1e-34F, 1e-35F, 1e-36F, 1e-37F, 1e-38F };
    /**
     * Largest mantissa that can still be multiplied by ten without overflowing a long.
     */
    private static final long TOO_BIG = Long.MAX_VALUE / 10L;
    private int mPos;

    public int getEndPos()
    {
        return mPos;
    }

    public float parseNumber(String str)
    {
        return parseNumber(str, 0, str.length());
    }

    public float parseNumber(String str, int start, int end)
    {
        boolean negative = false;
        long intPart = 0;
        int exp = 0;
        // exp counts the digits taken into intPart, and leadingZeroes counts zeros before the
        // first non-zero digit. trailingZeroes counts later zeros, which are folded into intPart
        // only when another non-zero digit follows, so "1" followed by thirty zeros never
        // overflows the mantissa.
        int leadingZeroes = 0;
        int trailingZeroes = 0;
        boolean seenDot = false;
        int dotPos = 0;

        mPos = start;
        if (mPos >= end) // End of string
        {
            return Float.NaN;
        }

        // Read sign
        switch (str.charAt(mPos)) {
            case '-':
                negative = true;
            case '+':
                mPos++;
        }

        int intStart = mPos;

        scan: while (mPos < end) {
            char ch = str.charAt(mPos);
            switch (ch) {
                case '0':
                    if (exp == 0)
                        leadingZeroes++;
                    else
                        trailingZeroes++;
                    break;
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    exp += trailingZeroes;
                    while (trailingZeroes > 0) {
                        if (intPart > TOO_BIG) {
                            return Float.NaN;
                        }
                        intPart *= 10;
                        trailingZeroes--;
                    }
                    // Rejects overlong mantissas; for example, "12345678901234567890" gives NaN at
                    // its twentieth digit.
                    if (intPart > TOO_BIG || intPart * 10 > Long.MAX_VALUE - (ch - '0')) {
                        return Float.NaN;
                    }
                    intPart = intPart * 10 + (ch - '0');
                    exp++;
                    break;
                case '.':
                    if (seenDot) {
                        break scan;
                    }
                    seenDot = true;
                    dotPos = mPos - intStart;
                    break;
                default:
                    break scan;
            }
            mPos++;
        }

        // End of integer part. Check that it is not just a lone '.'
        if (seenDot && mPos == (dotPos + 1)) {
            return Float.NaN;
        }

        if (exp == 0) {
            if (leadingZeroes == 0) {
                // Have no non-zero digits before or after dp.
                return Float.NaN;
            } else {
                // Handle special case of parsing zero
                exp = 1;
            }
        }
        // From here on trailingZeroes holds the decimal exponent applied to intPart
        if (seenDot) {
            // Worked example for "10.05": intPart is 1005, exp is 4, dotPos is 2 and there are no
            // leading zeros. The exponent is 2 - 0 - 4 = -2, giving 1005 × 10^-2.
            trailingZeroes = dotPos - leadingZeroes - exp;
        }
        // Apply the exponent
        float exp2 = exponentCheck(str, end, trailingZeroes);
        if (Float.isNaN(exp2)) {
            return Float.NaN;
        }
        trailingZeroes = (int)exp2;
        // exp is the mantissa's digit count, so this sum places the decimal point. "1e38" passes
        // with 1 + 38 = 39, while "1e39" gives NaN.
        if (trailingZeroes + exp > 39 || trailingZeroes + exp < -44) {
            // The highest single precision number is 3.40282347e+38f (39 chars)
            // and the smallest is 1.40239846e-45f (43 chars + "0." = 45 chars)
            // so if we don't fit in these limits then we are obviously unparseable.
            return Float.NaN;
        }

        float fValue = intPart;
        if (intPart != 0) {
            if (trailingZeroes>0)
                fValue *= POSITIVEPOWERSOF10[trailingZeroes];
            else if (trailingZeroes<0)
            {
                // Exponents below -38 fall off the table, so 20 places are applied first in double
                // precision. "1e-40" becomes 1e-20 and then takes the -20 entry.
                if (trailingZeroes < -38) {
                    fValue = (float) (fValue * 1e-20);
                    trailingZeroes += 20;
                }
                fValue *= NEGATIVEPOWERSOF10[-trailingZeroes];
            }
        }
        // Because negation comes after scaling, "-0" gives negative zero.
        if (negative)
            fValue = -fValue;

        return fValue;
    }

    private float exponentCheck(String str, int end, int exp)
    {
        if (mPos == end)
            return exp;
        // Can now have a single optional 'E' or 'e'
        char ch = str.charAt(mPos);
        // Only an 'e' or 'E' starts an exponent; any other character ends the number, with mPos
        // left on it.
        if (ch == 'E' || ch == 'e') {
            mPos++;
            if (mPos == end)
                return Float.NaN;

            // switch reads sign
            boolean expNegative = false;
            boolean haveValidNonZeroExp = true;

            switch (str.charAt(mPos)) {
                case '-':
                    expNegative = true;
                case '+':
                    mPos++;
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    break;
                default:
                    // Backs up onto the 'e' and keeps the exponent as it is, so "2em" yields 2
                    // with mPos on the 'e', leaving the unit text for the caller.
                    mPos--;
                    haveValidNonZeroExp = false;
                    break;
            }

            if (haveValidNonZeroExp) {
                int expStart = mPos;
                long references = 0;
                while (mPos < end) {
                    ch = str.charAt(mPos);
                    if (ch<'0' || ch>'9')
                        break;

                    if (references > TOO_BIG) {
                        return Float.NaN;
                    }

                    references = references * 10 + (ch - '0');

                    mPos++;
                }
                // A sign with no digits after it, as in "1e+", makes the whole number NaN rather
                // than stopping before the 'e'.
                if (mPos == expStart)
                    return Float.NaN;
                else {
                    // Have some number of references
                    if (expNegative)
                        exp -= references;
                    else
                        exp += references;
                }
            }
        }
        return exp;
    }
}
