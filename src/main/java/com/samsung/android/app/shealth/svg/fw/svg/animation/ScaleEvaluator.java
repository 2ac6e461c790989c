/*
 * Interpolates X and Y linearly and independently; for example, an X of 1 going to 3 at fraction
 * 0.25 gives 1.5.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.TypeEvaluator;

class ScaleEvaluator implements TypeEvaluator<Object> {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float scaleX = ((Scale)startValue).scaleX * (1 - fraction) + ((Scale)endValue).scaleX * fraction;
        float scaleY = ((Scale)startValue).scaleY * (1 - fraction) + ((Scale)endValue).scaleY * fraction;
        return new Scale(scaleX, scaleY);
    }
}
