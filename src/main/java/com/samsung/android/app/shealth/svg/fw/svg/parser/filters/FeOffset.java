/*
 * Turns an offset filter into a shadow layer on the given paints. The blur radius, dx and dy are
 * each scaled by 1.33 and passed to Paint.setShadowLayer. When input is SourceGraphic the shadow
 * takes the paint's own color. For any other input the RGB bits are cleared, leaving a black
 * shadow with the paint's alpha.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser.filters;

import android.graphics.Paint;

import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

public class FeOffset {

    public Svg.Length dxval = null;
    public Svg.Length dyval = null;
    public String input = null;
    /**
     * The radius defaults to a small nonzero value, giving a blur of 0.0133, because
     * setShadowLayer removes the shadow when the radius is 0.
     */
    public Svg.Length radius = new Svg.Length(0.01f);

    public FeOffset() {
    }

    public void render(Paint fillPaint, Paint strokePaint) {
        // input, dxval and dyval start as null and must be set before render is called.
        if (input.equalsIgnoreCase("SourceGraphic")) {
            if (fillPaint != null) {
                fillPaint.setShadowLayer(
                        radius.floatValue() * 1.33f,
                        dxval.floatValue() * 1.33f,
                        dyval.floatValue() * 1.33f,
                        fillPaint.getColor());
            }
            if (strokePaint != null) {
                strokePaint.setShadowLayer(
                        radius.floatValue() * 1.33f,
                        dxval.floatValue() * 1.33f,
                        dyval.floatValue() * 1.33f,
                        strokePaint.getColor());
            }
        } else {
            if (fillPaint != null) {
                // Example: 0x80FF0000 & ~0xFFFFFF gives 0x80000000, which is half-transparent
                // black.
                int mask = 0xFFFFFF;
                fillPaint.setShadowLayer(
                        radius.floatValue() * 1.33f,
                        dxval.floatValue() * 1.33f,
                        dyval.floatValue() * 1.33f,
                        fillPaint.getColor() & ~mask);
            }
            if (strokePaint != null) {
                int mask = 0xFFFFFF;
                strokePaint.setShadowLayer(
                        radius.floatValue() * 1.33f,
                        dxval.floatValue() * 1.33f,
                        dyval.floatValue() * 1.33f,
                        strokePaint.getColor() & ~mask);
            }
        }
    }

}
