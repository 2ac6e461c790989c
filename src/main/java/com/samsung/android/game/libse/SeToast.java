/*
 * Holds a single public toast length constant for callers.
 */
package com.samsung.android.game.libse;

public class SeToast {

    public static int LENGTH_LONG_DOUBLE =1000;

}
