/*
 * Exposes a single toast duration value of 1000.
 */
package com.samsung.android.game.libsdl;

public class SdlToast {
    public static int LENGTH_LONG_DOUBLE = 1000;
}
