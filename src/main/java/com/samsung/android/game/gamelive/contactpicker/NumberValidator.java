package com.samsung.android.game.gamelive.contactpicker;

import android.telephony.PhoneNumberUtils;

/**
 * Checks on a number typed into the recipient editor (spaces, parentheses and hyphens already
 * stripped).
 */
public class NumberValidator {

    /**
     * True when any character cannot be dialled: only digits, '+', '*' and '#' can.
     */
    public static boolean hasNonDialableChars(String number) {
        for (int i = 0; i < number.length(); i++) {
            if (!PhoneNumberUtils.isReallyDialable(number.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
