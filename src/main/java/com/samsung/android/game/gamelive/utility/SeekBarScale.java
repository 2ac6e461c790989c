package com.samsung.android.game.gamelive.utility;

/**
 * Converts between seek bar progress and scale values
 */
public class SeekBarScale {
    /**
     * Piecewise linear with integer division: progress 75..100 maps to scale 0..50, and each 75
     * progress above 100 adds 50 (e.g. 80→10, 175→100).
     */
    public static int toPercent(int progress) {
        int scale;

        if (progress <= 100) {
            scale = (progress - 75) * 50 / 25;
        } else {
            scale = 50 + ((progress - 100) * 50 / 75);
        }
        return scale;
    }

    public static int toProgress(int scale) {
        int progress;

        if (scale <= 50) {
            progress = 75 + (scale / 2);
        } else {
            progress = 100 + ((scale - 50) * 75 / 50);
        }
        return progress;
    }

}
