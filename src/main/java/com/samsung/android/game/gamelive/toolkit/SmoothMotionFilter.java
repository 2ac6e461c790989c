/*
 * Smooths a moving point by keeping the last three points fed to it, and can animate an integer
 * point from the newest of them to a target over 300 ms on an easing curve. While that animation
 * runs, getCurrentPoint returns the animated point; otherwise it returns the newest recorded
 * point. addPoint and resetTo reduce the history to one point, while reset leaves it empty. A
 * point must therefore be appended before getCurrentPoint is called, and startAnimation on an
 * empty history only logs an error.
 */
package com.samsung.android.game.gamelive.toolkit;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.animation.PathInterpolator;

import com.samsung.android.game.gamelive.utility.AppLog;

import java.util.LinkedList;

public class SmoothMotionFilter {

    private final int historySize = 3;

    private ValueAnimator animator;
    private Point currentPoint;
    private PointHistory history;
    private Animator.AnimatorListener animatorListener = null;

    public SmoothMotionFilter() {
        reset();
    }


    void reset() {
        history = new PointHistory(historySize);
        currentPoint = new Point();
    }


    void resetTo(int x, int y) {
        history = new PointHistory(historySize);
        history.appendTrimmed(new PointF(x, y));
        currentPoint = new Point(x, y);
    }


    public void appendPoint(int x, int y) {
        history.appendTrimmed(new PointF(x, y));
    }


    /**
     * While the animation runs, the returned Point is the same object the animation updates, so
     * callers see it keep moving. In every other case a new Point is built from the newest history
     * entry, truncated to int.
     */
    public Point getCurrentPoint() {
        Point point;
        if (animator != null) {
            if (animator.isRunning()) {
                point = currentPoint;
            } else {
                point = new Point((int) history.getLast().x, (int) history.getLast().y);
            }
        } else {
            point = new Point((int) history.getLast().x, (int) history.getLast().y);
        }
        return point;
    }

    public void addPoint(float xPoint, float yPoint) {
        int x = (int) xPoint;
        int y = (int) yPoint;
        resetTo(x, y);
    }

    /**
     * Bounded queue: appendTrimmed adds at the tail and drops the head once the size exceeds
     * capacity, so with capacity 3, appending p1 to p4 leaves p2, p3 and p4. Only offer and
     * appendTrimmed trim; other LinkedList methods such as add do not.
     */
    static class PointHistory extends LinkedList<PointF> {

        private int capacity;

        @Override
        public boolean offer(PointF pointF) {
            return appendTrimmed(pointF);
        }

        PointHistory(int capacity) {
            this.capacity = capacity;
        }

        public boolean appendTrimmed(PointF pointF) {
            // Calls super.offer directly because offer is overridden to lead back here.
            super.offer(pointF);
            if (size() > capacity) {
                poll();
            }
            return true;
        }
    }


    public void startAnimation (PointF endPoint) {
        PointF startPoint;
        try {
            startPoint = history.getLast();
            animateBetween(startPoint, endPoint, 300);
        } catch (Exception e) {
            AppLog.error("SmoothMotionFilter", "error during startValueAnimation " + e);
        }

    }

    /**
     * One animator is reused. A running one is cancelled first, which notifies the listeners it
     * still has, and then all listeners are cleared so only this run's update listener and the
     * current external listener remain.
     */
    void animateBetween(PointF start, PointF end, int duration) {


        if (animator != null) {
            animator.cancel();
        } else {
            animator = new ValueAnimator();
        }

        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The values are read by the names given to PropertyValuesHolder below, and they
                // are Integer because they are built with ofInt.
                currentPoint.set(((Integer) animation.getAnimatedValue("x")).intValue(), ((Integer) animation.getAnimatedValue("y")).intValue());
            }
        });

        // Cubic curve with control points (0.33, 0) and (0.2, 1): it starts gently, moves quickly
        // through the middle and settles slowly at the end.
        animator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.2f, 1f));

        animator.setDuration(duration);
        animator.setValues(PropertyValuesHolder.ofInt("x", (int) start.x, (int) end.x),
                PropertyValuesHolder.ofInt("y", (int) start.y, (int) end.y));

        if (animatorListener != null) {
            animator.addListener(animatorListener);
        }

        animator.start();
    }

    /**
     * Takes effect from the next animateBetween call; a running animation keeps its current
     * listener until then.
     */
    public void setAnimatorListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }
}
