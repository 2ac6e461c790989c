/*
 * Computes a point along one path segment for a fraction t, using the end point's operation to
 * choose cubic Bezier, straight line or jump.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.TypeEvaluator;

/*
 * class to have calculate path points during path animation
 */
class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float t, PathPoint startValue,
            PathPoint endValue) {
        float x, y;
        // operation 2: cubic curve, 1: line, otherwise move
        if (endValue.mOperation == 2) {
            // Control points come from endValue; at t = 0 this gives the start point and at t = 1
            // the end point.
            float oneMinusT = 1 - t;
            x = oneMinusT * oneMinusT * oneMinusT * (startValue.mx)
                    + 3 * oneMinusT * oneMinusT * t * (endValue.mControl0X)
                    + 3 * oneMinusT * t * t * (endValue.mControl1X)
                    + t * t * t * (endValue.mx);
            y = oneMinusT * oneMinusT * oneMinusT * (startValue.my)
                    + 3 * oneMinusT * oneMinusT * t * (endValue.mControl0Y)
                    + 3 * oneMinusT * t * t * (endValue.mControl1Y)
                    + t * t * t * (endValue.my);
        } else if (endValue.mOperation == 1) {
            // E.g. from (0, 0) to (100, 40) at t = 0.25 gives (25, 10).
            x = startValue.mx + t * (endValue.mx - startValue.mx);
            y = startValue.my + t * (endValue.my - startValue.my);
        } else {
            // A move jumps straight to the end point for every t.
            x = endValue.mx;
            y = endValue.my;
        }
        return PathPoint.moveTo(x, y);
    }
}
