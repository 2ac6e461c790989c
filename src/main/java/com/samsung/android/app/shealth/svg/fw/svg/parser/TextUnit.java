/*
 * Holds one run of text with its position and paint, optionally tied to a Path. isTop records
 * which constructor built the run: it is true only for the path constructor, even if the path
 * passed there is null. The copy constructor makes a new Paint and, when present, a new Path, so
 * the copy can be changed on its own.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Paint;
import android.graphics.Path;

public class TextUnit {

    public String text;
    public float xval;
    public float yval;
    public final Paint paint;
    public Path mtop = null;
    public final boolean isTop;

    public TextUnit(String inputText, Path path, float x, float y, Paint fpaint) {
        this.text = inputText;
        this.xval = x;
        this.yval = y;
        this.paint = fpaint;
        this.mtop = path;
        this.isTop = true;
    }

    public TextUnit(String inputText, float x, float y, Paint fpaint) {
        this.text = inputText;
        this.xval = x;
        this.yval = y;
        this.paint = fpaint;
        this.mtop = null;
        this.isTop = false;
    }

    public TextUnit(TextUnit txtUnit) {
        this.text = txtUnit.text;
        this.paint = new Paint(txtUnit.paint);
        // When the source has no path, mtop keeps its null initializer.
        if (txtUnit.mtop != null) {
            this.mtop = new Path(txtUnit.mtop);
        }
        this.xval = txtUnit.xval;
        this.yval = txtUnit.yval;
        this.isTop = txtUnit.isTop;
    }
}
