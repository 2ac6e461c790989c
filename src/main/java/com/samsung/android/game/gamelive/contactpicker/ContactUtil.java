/*
 * Classifies and normalizes address strings for messaging. An address counts as an email when it
 * contains '@' and its address part, taken from a "Name <addr>" form if present, matches the
 * platform email pattern. Otherwise it is reduced to a phone number. isValidSmsAddress and
 * parseSmsAddress run isEmailAddress, then isNameAndNumber and extractNumber to pull the bracketed
 * part, then parsePhoneNumberForMms to strip separators. That last step gives null when any other
 * character is present. Locale helpers provide the country for formatting and a right-to-left
 * language check.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUtil {

    /**
     * Characters tolerated inside a phone number and dropped during parsing. '+' is listed so that
     * a '+' after the first kept character is dropped instead of rejected.
     */
    private static final char[] NUMERIC_CHARS_SUGAR = {
            '-', '.', '(', ')', ' ', '/', '\\', '*', '#', '+'
    };

    public static final Pattern NAME_ADDR_EMAIL_PATTERN =
            Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    /**
     * Raw map keyed by boxed Character; the char lookup in parsePhoneNumberForMms autoboxes to an
     * equal key.
     */
    private static HashMap numericSugarMap = new HashMap(NUMERIC_CHARS_SUGAR.length);

    static {
        for (int i = 0; i < NUMERIC_CHARS_SUGAR.length; i++) {
            numericSugarMap.put(NUMERIC_CHARS_SUGAR[i], NUMERIC_CHARS_SUGAR[i]);
        }
    }

    public static boolean isCheckEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        String mailbox = extractAddrSpec(address);
        Matcher match = Patterns.EMAIL_ADDRESS.matcher(mailbox);
        return match.matches();
    }

    public static String extractAddrSpec(String address) {
        Matcher match = NAME_ADDR_EMAIL_PATTERN.matcher(address);

        // Group 2 is the text inside the angle brackets; input not in name-addr form is returned
        // unchanged.
        if (match.matches()) {
            return match.group(2);
        }
        return address;
    }

    public static boolean isEmailAddress(String address) {
        // A quick rejection for strings without '@'; null falls through, and isCheckEmailAddress
        // returns false for it.
        if ((address != null) && (address.indexOf('@') == -1)) {
            return false;
        }
        return isCheckEmailAddress(address);
    }

    /**
     * Country comes from the default Locale, not from the SIM or the network.
     */
    public static String getCountryIso() {
        Locale mcurrentLocale = Locale.getDefault();
        return mcurrentLocale.getCountry();
    }

    /**
     * Null stays null; when formatNumber cannot format and returns null, the raw number is kept.
     */
    public static String getFormattedNumber(final String aNumber) {
        String number = aNumber;
        if (null != number) {
            String countryIso = ContactUtil.getCountryIso();
            String formatedNumber = PhoneNumberUtils.formatNumber(aNumber, countryIso);
            if (null != formatedNumber) {
                number = formatedNumber;
            }
        }

        return number;
    }

    public static boolean isLetters(char c) {
        return Character.isLetter(c);
    }

    public static boolean containsLetter(String str) {
        char[] charArr = str.toCharArray();
        for (char c : charArr) {
            if (Character.isLetter(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty string has no non-digit characters, so it yields true.
     */
    public static boolean isDigit(String str) {
        char[] charArr = str.toCharArray();
        for (char c : charArr) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLocaleRTL() {
        return isLocaleRTL(Locale.getDefault());
    }

    public static boolean isValidSmsAddress(String address) {
        if (isEmailAddress(address)) {
            return false;
        }

        String retVal = parseSmsAddress(address);
        return (retVal != null);
    }

    /**
     * An empty result is turned into null, so callers test only for null.
     */
    public static String parseSmsAddress(String address) {
        String retVal;
        String replaceStrAddress = address;
        if (isNameAndNumber(replaceStrAddress)) {
            replaceStrAddress = extractNumber(replaceStrAddress);
        }

        retVal = parsePhoneNumberForMms(replaceStrAddress);

        if ("".equals(retVal)) {
            retVal = null;
        }

        return retVal;
    }

    /**
     * Emails are returned unchanged; any other address becomes a digit string or null.
     */
    public static String parseMmsAddress(String address) {
        String retVal = address;
        if (!isEmailAddress(address)) {
            String replaceStrAddress = address;
            if (isNameAndNumber(replaceStrAddress)) {
                replaceStrAddress = extractNumber(replaceStrAddress);
            }
            retVal = parsePhoneNumberForMms(replaceStrAddress);
            if ((retVal == null) || "".equals(retVal)) {
                retVal = null;
            }
        }

        return retVal;
    }

    /**
     * Keeps digits and only a '+' that comes before any other kept character. For example, "+1
     * (555) 010-0199" gives "+15550100199" and "12a3" gives null. Empty or null input gives null.
     */
    private static String parsePhoneNumberForMms(String address) {
        String retVal = null;

        String replaceStrAddress = address;

        if (!TextUtils.isEmpty(replaceStrAddress)) {
            StringBuilder builder = new StringBuilder();
            char[] addressChar = replaceStrAddress.toCharArray();
            char c;
            int len = addressChar.length;

            for (int i = 0; i < len; i++) {
                c = addressChar[i];

                if ((c == '+') && (builder.length() == 0)) {
                    builder.append(c);
                } else if (Character.isDigit(c)) {
                    builder.append(c);
                } else {
                    // Any character that is neither a digit nor a listed separator, such as a
                    // letter, aborts the whole parse.
                    if (numericSugarMap.get(c) == null) {
                        return retVal;
                    }
                }
            }
            retVal = builder.toString();
        }

        return retVal;
    }

    /**
     * True when " <" occurs and no '>' comes before it. For example, "Ann <123>" and "Ann <123"
     * are true, while "<123>" is false because it lacks the leading space.
     */
    public static boolean isNameAndNumber(String address) {
        boolean result = false;

        if (null != address) {
            int startBracket = address.indexOf(" <");
            int endBracket = address.indexOf('>');

            if ((startBracket != -1) && (endBracket == -1 || endBracket > startBracket)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the text between '<' and '>', using the string start or end when a bracket is
     * missing: "Ann <123>" gives "123". If '>' comes before the opening point, substring throws,
     * and "" is returned.
     */
    public static String extractNumber(final String address) {
        String retAddress;
        String addressTrimed;
        String addressReplaced;
        String tempStrAddress = address;

        int indexOfStartBracket;
        int indexOfEndBracket;

        retAddress = "";

        try {
            addressTrimed = tempStrAddress;
            if (null != addressTrimed && addressTrimed.length() != 0) {
                indexOfStartBracket = addressTrimed.indexOf('<');
                indexOfEndBracket = addressTrimed.indexOf('>');
                if (indexOfStartBracket < 0) {
                    indexOfStartBracket = 0;
                } else {
                    indexOfStartBracket = indexOfStartBracket + 1;
                }
                if (indexOfEndBracket < 0) {
                    indexOfEndBracket = addressTrimed.length();
                }

                addressReplaced =
                        addressTrimed.substring(indexOfStartBracket, indexOfEndBracket);

                retAddress = addressReplaced;
            }
        } catch (StringIndexOutOfBoundsException ex) {
            Log.e("ContactUtil", "StringIndexOutOfBoundsException!!!" + ex);
            ex.printStackTrace();
        }

        return retAddress;
    }

    private static final String ISO639_ARABIC = "ar";
    private static final String ISO639_PERSIAN = "fa";
    private static final String ISO639_HEBREW = "he";
    private static final String ISO639_HEBREW_FORMER = "iw";
    private static final String ISO639_YIDDISH_FORMER = "ji";
    private static final String ISO639_URDU = "ur";
    private static final String ISO639_YIDDISH = "yi";

    /**
     * Checks both current and former ISO 639 codes, because Locale.getLanguage can report "iw" and
     * "ji" for Hebrew and Yiddish.
     */
    public static boolean isLocaleRTL(Locale locale) {
        final String iso639_2 = locale.getLanguage();

        return ISO639_ARABIC.equals(iso639_2) || ISO639_PERSIAN.equals(iso639_2)
                || ISO639_HEBREW.equals(iso639_2) || ISO639_URDU.equals(iso639_2)
                || ISO639_YIDDISH.equals(iso639_2) || ISO639_HEBREW_FORMER.equals(iso639_2)
                || ISO639_YIDDISH_FORMER.equals(iso639_2);
    }
}
