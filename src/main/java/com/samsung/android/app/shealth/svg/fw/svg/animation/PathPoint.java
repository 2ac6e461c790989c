package com.samsung.android.app.shealth.svg.fw.svg.animation;

/**
 * One point of an AnimatorPath: the end point of a move (operation 0), a line (1) or a cubic curve
 * (2), with the curve's two control points.
 */
public class PathPoint {
    private static final int MOVE = 0;
    private static final int LINE = 1;
    private static final int CURVE = 2;

    public float mx, my;
    public float mControl0X, mControl0Y;
    public float mControl1X, mControl1Y;
    public int mOperation;

    private PathPoint(int operation, float x, float y) {
        mOperation = operation;
        mx = x;
        my = y;
    }

    public static PathPoint moveTo(float x, float y) {
        return new PathPoint(MOVE, x, y);
    }

    public static PathPoint lineTo(float x, float y) {
        return new PathPoint(LINE, x, y);
    }

    public static PathPoint curveTo(float c0X, float c0Y, float c1X, float c1Y, float x, float y) {
        PathPoint point = new PathPoint(CURVE, x, y);
        point.mControl0X = c0X;
        point.mControl0Y = c0Y;
        point.mControl1X = c1X;
        point.mControl1Y = c1Y;
        return point;
    }
}
