/*
 * Holds a text element's transform, clip, mask and text runs. The copy constructor takes a new
 * Matrix from the source transform, builds a new clip Path only when one exists, copies each
 * TextUnit in order and builds a new MaskNode when a mask is present. The no-argument constructor
 * starts with an identity transform, no clip, no id and both flags false.
 */
package com.samsung.android.app.shealth.svg.fw.svg.parser;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public class TextNode extends Node {

    public final ArrayList<TextUnit> templisttextleaves = new ArrayList<TextUnit>();
    public boolean hasFill;
    public boolean hasFontSize;

    public TextNode(TextNode textObj) {
        this.transform = new Matrix(textObj.transform);

        if (textObj.clipPath != null) {
            this.clipPath = new Path(textObj.clipPath);
        }

        for (int i = 0; i < textObj.templisttextleaves.size(); i++) {
            templisttextleaves.add(new TextUnit(textObj.templisttextleaves.get(i)));
        }

        id = textObj.id;
        hasFill = textObj.hasFill;
        hasFontSize = textObj.hasFontSize;

        if (textObj.mask != null) {
            this.mask = new MaskNode(textObj.mask);
        } else {
            this.mask = null;
        }
    }

    public TextNode() {
        this.transform = new Matrix();
        this.clipPath = null;
        id = null;
        hasFill = false;
        hasFontSize = false;
    }
}
