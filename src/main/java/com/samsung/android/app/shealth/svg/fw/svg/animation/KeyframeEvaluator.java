/*
 * Maps an animation fraction to a keyframe index: the position just before the first time entry
 * greater than the fraction.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.TypeEvaluator;

import java.util.ArrayList;

/*
 * Evaluator for keyframe animation returning the index of the current frame
 */
class KeyframeEvaluator implements TypeEvaluator {
    public final ArrayList<Float> time = new ArrayList<Float>();

    @Override
    public Object evaluate(final float fraction, final Object startValue, final Object endValue) {
        int cnt = 0;
        while (cnt < time.size()) {
            if (fraction < time.get(cnt)) {
                break;
            }
            cnt++;
        }

        // With time 0, 0.5, 1.0: fraction 0.6 returns 1, fraction 1.0 returns 2, and a fraction
        // below the first entry returns -1.
        return cnt - 1;
    }
}
