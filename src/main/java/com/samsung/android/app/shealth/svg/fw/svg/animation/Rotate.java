package com.samsung.android.app.shealth.svg.fw.svg.animation;

/**
 * A rotation angle in degrees about a pivot, the value RotationAnimation animates.
 */
class Rotate {
    float degree;
    float pivx;
    float pivy;

    Rotate(float degree, float pivx, float pivy) {
        this.degree = degree;
        this.pivx = pivx;
        this.pivy = pivy;
    }
}
