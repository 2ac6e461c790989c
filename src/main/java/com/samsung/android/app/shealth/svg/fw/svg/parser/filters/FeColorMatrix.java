/*
 * Applies a color-matrix filter to paints. render reads each non-null paint's color as an R, G, B,
 * A vector with a constant fifth entry of 255, multiplies it through matrix, and writes the result
 * back as ARGB. Nothing changes while matrix is null, and type and input are not read here.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser.filters;

import android.graphics.Color;
import android.graphics.Paint;

public class FeColorMatrix {

    public String type = null;
    public String input = null;

    public float matrix[][] = null;

    public FeColorMatrix() {
    }

    public void render(Paint fillPaint, Paint strokePaint) {

        if (matrix != null) {
            // One array serves both the fill and stroke passes, and all five entries are rewritten
            // before each use.
            int color[] = new int[5];

            if (fillPaint != null) {
                int colorInt = fillPaint.getColor();
                color[0] = Color.red(colorInt);
                color[1] = Color.green(colorInt);
                color[2] = Color.blue(colorInt);
                color[3] = Color.alpha(colorInt);
                // The fifth entry is fixed at 255, so matrix[i][4] adds in color units. Example:
                // if row 0 is {1,0,0,0,0.1} and red is 100, the result is 100 + 25.5 = 125.5,
                // which becomes 125.
                color[4] = 255;

                int newcolor[] = multiplyColorMatrix(color);
                // newcolor is ordered R, G, B, A, so alpha is taken from index 3 when rebuilding
                // the ARGB int.
                fillPaint.setColor(Color.argb(newcolor[3], newcolor[0], newcolor[1], newcolor[2]));
            }

            if (strokePaint != null) {
                int colorInt = strokePaint.getColor();
                color[0] = Color.red(colorInt);
                color[1] = Color.green(colorInt);
                color[2] = Color.blue(colorInt);
                color[3] = Color.alpha(colorInt);
                color[4] = 255;

                int newcolor[] = multiplyColorMatrix(color);
                strokePaint.setColor(Color.argb(newcolor[3], newcolor[0], newcolor[1], newcolor[2]));
            }
        }
    }

    /**
     * matrix needs at least 4 rows of 5 entries, and any further rows are ignored. Results are
     * truncated toward zero, then clamped to 0..255.
     */
    private int[] multiplyColorMatrix(int color[]) {

        int newcolor[] = new int[4];

        for (int i = 0; i < 4; i++) {
            float result = 0.0f;
            for (int j = 0; j < 5; j++) {
                result += (matrix[i][j] * color[j]);
            }
            newcolor[i] = Math.max(0, Math.min(255, (int) result));
        }

        return newcolor;
    }
}
