package com.samsung.android.game.gamelive.utility;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CountFormat {

    private static final NavigableMap<Long, String> SUFFIX_MAP = new TreeMap<>();

    static {
        SUFFIX_MAP.put(1_000L, "K");
        SUFFIX_MAP.put(1_000_000L, "M");
        SUFFIX_MAP.put(1_000_000_000L, "B");
        SUFFIX_MAP.put(1_000_000_000_000L, "T");
        SUFFIX_MAP.put(1_000_000_000_000_000L, "P");
        SUFFIX_MAP.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * A null input yields an empty string. Only spaces become underscores; tabs and other
     * whitespace stay.
     */
    public static String toSnakeCase(final String text) {
        return text == null ? "" : text.toLowerCase().replace(" ", "_");
    }

    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }




    /**
     * Divides by 1000 with no rounding until the quotient is zero. For example, 1_234_567 gives 1
     * with i = 2, which is "1M", and 999 gives "999". A negative count keeps its sign, so -1500
     * gives "-1k".
     */
    public static String formatCount(long count) {
        int i = 0;

        // values of a trillion and more are shown as 999B+
        String[] suffix = {"", "k", "M", "B", "B+"};

        while ((count / 1000) != 0) {
            count = count / 1000;
            i++;
        }

        // Long.MAX_VALUE drives i up to 6, past the end of suffix, so the clamp also keeps the
        // index in range.
        if (i >= suffix.length - 1) {
            count = 999;
            i=suffix.length-1;
        }

        return Long.toString(count) + suffix[i];
    }


    /**
     * formatWithSuffix formats a long value into a compact string representation
     * using suffixes for thousands, millions, billions, and so on. One decimal
     * place is shown when the scaled value is below 10 and its first decimal digit
     * is not zero; further digits are truncated. The suffixes are obtained from
     * SUFFIX_MAP. If the input value is Long.MIN_VALUE, it is formatted as
     * Long.MIN_VALUE + 1, since negating Long.MIN_VALUE overflows.
     *
     * @param value The long value to be formatted.
     * @return Formatted string representation with a suffix if applicable.
     */


    public static String formatWithSuffix(long value) {
        // Negating Long.MIN_VALUE overflows, so the next larger value is formatted instead


        if (value == Long.MIN_VALUE) return formatWithSuffix(Long.MIN_VALUE + 1);

        if (value < 0) return "-" + formatWithSuffix(-value);

        if (value < 1000) return Long.toString(value); //deal with easy case



        // value is at least 1000 here, so floorEntry never returns null. Values up to
        // Long.MAX_VALUE fall under "E".
        Map.Entry<Long, String> entry = SUFFIX_MAP.floorEntry(value);
        Long divideBy = entry.getKey();

        String suffix = entry.getValue();

        // For 1_550_000, divideBy is 1_000_000 and truncated is 15, which gives "1.5M". For
        // 12_345, truncated is 123, which gives "12K".
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for scaled values under 10 with a non-zero tenth. Thus 10 prints
        // "1K", not "1.0K".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;

    }

}
