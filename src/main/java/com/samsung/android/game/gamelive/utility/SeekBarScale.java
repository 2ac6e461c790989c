package com.samsung.android.game.gamelive.utility;

/**
 * Converts between the stored profile size in percent (75..175) and seek bar progress (0..100)
 */
public class SeekBarScale {
    /**
     * Piecewise linear with integer division: percent 75..100 maps to progress 0..50, and each 75
     * percent above 100 adds 50 (e.g. 80→10, 175→100).
     */
    public static int toProgress(int progress) {
        int scale;

        if (progress <= 100) {
            scale = (progress - 75) * 50 / 25;
        } else {
            scale = 50 + ((progress - 100) * 50 / 75);
        }
        return scale;
    }

    public static int toPercent(int scale) {
        int progress;

        if (scale <= 50) {
            progress = 75 + (scale / 2);
        } else {
            progress = 100 + ((scale - 50) * 75 / 50);
        }
        return progress;
    }

}
