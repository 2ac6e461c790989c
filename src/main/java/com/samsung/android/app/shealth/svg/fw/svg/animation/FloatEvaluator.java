/*
 * Interpolates linearly between two Rotate values, giving a new Rotate for each frame.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.TypeEvaluator;

/*
 * Evaluator interpolating rotation degree and pivot between two Rotate values
 */
class FloatEvaluator implements TypeEvaluator {

    public Object evaluate(final float fraction, final Object startValue, final Object endValue) {
        // Each of degree, pivx and pivy is start + fraction * (end - start); e.g. degree 0 to 90
        // at fraction 0.5 gives 45. Both values must be Rotate instances or the casts throw.
        float degrees = (((Rotate) startValue).degree)
                + (fraction * (((Rotate) endValue).degree - ((Rotate) startValue).degree));
        float pivotx = (((Rotate) startValue).pivx)
                + (fraction * (((Rotate) endValue).pivx - ((Rotate) startValue).pivx));
        float pivoty = (((Rotate) startValue).pivy)
                + (fraction * (((Rotate) endValue).pivy - ((Rotate) startValue).pivy));
        return new Rotate(degrees, pivotx, pivoty);
    }
}
