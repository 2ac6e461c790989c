package com.samsung.android.app.shealth.svg.fw.svg.animation;

/**
 * A pair of scale factors, the value ScaleAnimation animates.
 */
class Scale {
    float scaleX;
    float scaleY;

    Scale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
