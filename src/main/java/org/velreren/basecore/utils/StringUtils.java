/*
 * Null-tolerant string helpers for emptiness checks, URL encoding and decoding, and null masking.
 */
package org.velreren.basecore.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * URL-encodes as UTF-8; null gives "".
     */
    public static String encoding(String str) {
        // Empty input also gives "". The encoding turns spaces into '+', so "a b" gives "a+b".
        if (isEmpty(str)) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String decoding(String str) {
        if (isEmpty(str)) {
            return "";
        }
        try {
            // A malformed escape such as a lone "%" makes decode throw IllegalArgumentException,
            // and the input is then returned unchanged.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return str;
        }
    }

    /**
     * null and the text "null" (what org.json gives for a JSON null) become "".
     */
    public static String maskNull(String str) {
        return str == null || "null".equals(str) ? "" : str;
    }

    /**
     * Unlike maskNull, this keeps a non-null object whose text is "null".
     */
    public static String toStr(Object obj, String defaultValue) {
        return obj == null ? defaultValue : String.valueOf(obj);
    }
}
