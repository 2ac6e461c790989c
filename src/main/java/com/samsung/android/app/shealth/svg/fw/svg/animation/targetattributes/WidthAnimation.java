/*
 * Turns one parsed width animation on a single path into scale animations that stretch the path
 * horizontally about its left edge. render finds the path in its group and measures its bounds. It
 * turns each target width into a factor by dividing by the current width. It then picks a timing
 * scheme from calcMode (discrete jumps, spline segments, paced segments or plain tweens) and from
 * animationValueType. Every scale animation it builds is appended to the list handed to the
 * constructor, which the caller reads afterwards; render also writes a default repeatCount back
 * into the parsed animation and returns the width and height it divided by.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

import java.util.List;

import unnamed.BezierInterpolator;

public class WidthAnimation {

    /**
     * Factory for every scale animation built here through CreateScaleAnimation; in every call the
     * third and fourth factors are 1, so only the first two change.
     */
    private final AnimationPlayer mAniplayer;
    /**
     * Output list shared with the caller; render only appends to it and never clears it, so
     * animations from earlier calls stay in place.
     */
    private final List<Animation> mAnimations;
    /**
     * Parsed document whose parser.pathmap is used to find the group that owns the animated path.
     */
    private final Svg mSvg;

    public WidthAnimation(Svg svg, AnimationPlayer animationPlayer, List<Animation> animations) {
        mAniplayer = animationPlayer;
        mAnimations = animations;
        mSvg = svg;
    }

    /**
     * Builds the scale animations for path id inside group animations.groupId and returns the
     * width and height used as divisors. The width comes from the path bounds unless
     * getHeightFromAnimationByUser is true, in which case animaionWidth and animaionHeight from
     * the caller are kept. getWidthFromAnimation is read only by case 0, where it is added to the
     * width. A type that a calcMode branch does not handle adds nothing.
     */
    public PointF render(RendererAnimation animations, String id,
                         float duration, boolean useMatrixOrScaleRatioScale,
                         Matrix animationTransformMatrix,
                         int animationValueType, String[] animationFromValue,
                         String[] animationToValue, float getWidthFromAnimation,
                         boolean getHeightFromAnimationByUser, float animaionWidth,
                         float animaionHeight) {
        Animation mAnimation;
        PointF pathsize;
        float val;
        float deltaWidth;
        float begin;
        float delyta;

        RectF rectf = new RectF();
        // Scans the group's children for a PathNode whose id matches id, ignoring case; the code
        // relies on one existing, since the loop stops only on a match and List.get throws once
        // index passes the end.
        int index = 0;
        while (!mSvg.parser.pathmap.get(animations.groupId).children.get(index).id
                .equalsIgnoreCase(id)
                || !(mSvg.parser.pathmap.get(animations.groupId).children.get(index) instanceof PathNode)) {
            index++;
        }
        ((PathNode) mSvg.parser.pathmap.get(animations.groupId).children.get(index)).path
                .computeBounds(rectf, true);
        // The pivot is the left edge at the vertical middle of the bounds, so scaling about it
        // keeps the left edge still and moves the right edge; mapping it through
        // animationTransformMatrix puts it in the same space as the transformed path.
        float point[] = {rectf.left, (rectf.top + rectf.bottom) / 2};
        animationTransformMatrix.mapPoints(point);
        PointF center1 = new PointF(point[0], point[1]);

        // When the caller did not supply a size, the bounding box gives it.
        if (!getHeightFromAnimationByUser) {
            animaionHeight = rectf.bottom - rectf.top;
            animaionWidth = rectf.right - rectf.left;
        }
        // A zero size would make every factor below divide by zero, so it falls back to 1; with
        // width 1 the factors equal the raw attribute values.
        if (animaionWidth == 0) {
            animaionWidth = 1;
        }
        if (animaionHeight == 0) {
            animaionHeight = 1;
        }

        // In discrete mode every animation has duration 1, so the width jumps from one factor to
        // the next at its start delay instead of tweening.
        if (animations.calcMode != null && animations.calcMode.contains("discrete")) {

            // animationValueType picks where the targets come from: 0 adds getWidthFromAnimation
            // to the width, 1 uses the from and to values, 2 uses the values list and 3 uses the
            // to value alone.
            switch (animationValueType) {
                case 0:
                    val = 0;
                    begin = 0;
                    // Start delays below are begin plus offsets, with fractions dropped by the int
                    // casts.
                    if (animations.begin.get(0) != null) {
                        val = begin = Float.parseFloat(animations.begin.get(0));
                    }
                    if (animations.from != null)// from - to animation(due to from
                    // exists)
                    {
                        // The first jump sets the factor to from / width at begin; for example,
                        // from 25 on a 50-wide path gives 0.5.
                        float a = Float.parseFloat(animationFromValue[0]);
                        a = a / animaionWidth;
                        mAnimation = mAniplayer.CreateScaleAnimation(a, a, 1, 1, center1);

                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }

                        begin = (int) val;
                        val = begin;
                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration(1);
                        mAnimations.add(mAnimation);

                        // The second jump goes from that factor to (width + amount) / width; width
                        // 50 and amount 25 give 75 / 50 = 1.5.
                        mAnimation = mAniplayer.CreateScaleAnimation(a, (getWidthFromAnimation + animaionWidth) / animaionWidth, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }

                        // Only the integer parts add up: begin 100.7 and duration 300.9 give a
                        // delay of 400.
                        begin += (int) duration;
                        val = begin;

                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration(1);
                        mAnimations.add(mAnimation);
                    } else // to animation(due to no from exists)
                    {
                        // With no from there is a single jump from the unscaled path (1) to (width
                        // + amount) / width at begin + duration, so the width holds until the end
                        // of the interval.
                        mAnimation = mAniplayer.CreateScaleAnimation(1, (1 * getWidthFromAnimation + animaionWidth) / animaionWidth, 1, 1, center1);

                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }

                        begin = (int) val + (int) duration;
                        val = begin;
                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration(1);
                        mAnimations.add(mAnimation);
                    }
                    break;

                case 1:
                    val = 0;
                    deltaWidth = 0;
                    delyta = 0;
                    // With additive sum, the path's left coordinate is added to both values before
                    // dividing: left 10, from 20, to 40 and width 50 give 0.6 and 1.0.
                    if (animations.additive != null && animations.additive.contains("sum")) {
                        delyta = (Float.parseFloat(animationToValue[0]) + rectf.left) / animaionWidth;
                        deltaWidth = (rectf.left + Float.parseFloat(animationFromValue[0])) / animaionWidth;
                    } else {
                        delyta = Float.parseFloat(animationToValue[0]) / animaionWidth;
                        deltaWidth = Float.parseFloat(animationFromValue[0]) / animaionWidth;
                    }
                    begin = 0;
                    // A null begin list leaves begin at 0.
                    if (animations.begin != null) {
                        begin = Float.parseFloat(animations.begin.get(0));
                        val = begin;
                    }
                    // Jump to the from factor at begin.
                    mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, deltaWidth, 1, 1, center1);
                    if (useMatrixOrScaleRatioScale == true) {
                        mAnimation.setpathId(id);
                        mAnimation.setId(animations.groupId);
                    } else {
                        mAnimation.setId(id);
                    }
                    mAnimation.setStartDelay((int) val);
                    mAnimation.setDuration(1);
                    mAnimations.add(mAnimation);

                    // A zero from factor is raised to 0.001 only for the second jump, which starts
                    // from it; the first jump above still used 0.
                    if (deltaWidth == 0) {
                        deltaWidth = (float) 0.001;
                    }
                    mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);
                    if (useMatrixOrScaleRatioScale == true) {
                        mAnimation.setpathId(id);
                        mAnimation.setId(animations.groupId);
                    } else {
                        mAnimation.setId(id);
                    }
                    // The to jump lands half a duration after begin: begin 100 and duration 400
                    // give 300.
                    val = begin;
                    val += ((int) duration / 2);
                    mAnimation.setStartDelay((int) val);
                    mAnimation.setDuration(1);
                    mAnimations.add(mAnimation);

                    // A missing repeatCount is stored back into the parsed animation as "1", so
                    // later readers of that object see it too; the value must parse as an integer.
                    if (animations.repeatCount == null) {
                        animations.repeatCount = 1 + "";
                    }
                    // Each extra pass y repeats the from and to jumps one duration later; with
                    // begin 100, duration 400 and repeatCount 2 the delays are 100, 300, 500 and
                    // 700.
                    for (int y = 1; y < (Integer.parseInt(animations.repeatCount)); y++) {
                        // accumulate sum raises both factors by 1 on every pass, and the increase
                        // carries into the next pass.
                        if (animations.accumulate != null && animations.accumulate.contains("sum")) {
                            deltaWidth += 1;
                        }
                        mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, deltaWidth, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }
                        val = (int) duration * y;
                        val += begin;
                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration(1);
                        mAnimations.add(mAnimation);

                        if (animations.accumulate != null && animations.accumulate.contains("sum")) {
                            delyta += 1;
                        }
                        mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }
                        val = (int) (duration * y + duration / 2);
                        val += (int) begin;
                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration(1);
                        mAnimations.add(mAnimation);
                    }
                    break;
                case 2:
                    // This type needs a begin list whose first entry parses as a float.
                    begin = Float.parseFloat(animations.begin.get(0));
                    if (animations.repeatCount == null) {
                        animations.repeatCount = 1 + "";
                    }
                    for (int y = 0; y < Integer.parseInt(animations.repeatCount); y++) {
                        // Each neighbouring pair of values gives one jump, so n values give n - 1
                        // jumps per pass, and a list with fewer than two items gives none.
                        for (int x = 0; x < animations.values.size() - 1; x++) {
                            deltaWidth = (Float.parseFloat(animations.values.get(x))) / animaionWidth;
                            delyta = (Float.parseFloat(animations.values.get(x + 1))) / animaionWidth;
                            mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);
                            if (useMatrixOrScaleRatioScale == true) {
                                mAnimation.setpathId(id);
                                mAnimation.setId(animations.groupId);
                            } else {
                                mAnimation.setId(id);
                            }
                            // With keyTimes, the jump to values[x + 1] lands at its key time:
                            // keyTimes 0, 0.5, 1 with duration 400 put the jumps at 200 and 400,
                            // shifted by duration * y and begin.
                            if (animations.keyTimes != null) {
                                val = (int) (animations.keyTimes.get(x + 1) * duration);
                                val = (val + (int) duration * y);
                                val += (int) begin;
                                mAnimation.setStartDelay((int) val);
                            } else {
                                mAnimation.setStartDelay((int) duration / animations.values.size() * (x + 1)
                                        + ((int) duration * y + (int) begin));
                            }

                            mAnimation.setDuration(1);
                            mAnimations.add(mAnimation);
                        }
                    }
                    break;

                case 3:
                    // The to value becomes a factor and is made positive, so to -100 on a 50-wide
                    // path gives 2; one jump from 1 lands at begin + duration.
                    deltaWidth = Float.parseFloat(animationToValue[0]);
                    deltaWidth = (deltaWidth / animaionWidth);
                    if (deltaWidth < 0) {
                        deltaWidth *= -1;
                    }
                    begin = Float.parseFloat(animations.begin.get(0));
                    mAnimation = mAniplayer.CreateScaleAnimation(1, deltaWidth, 1, 1, center1);
                    if (useMatrixOrScaleRatioScale == true) {
                        mAnimation.setpathId(id);
                        mAnimation.setId(animations.groupId);
                    } else {
                        mAnimation.setId(id);
                    }

                    begin = (int) begin + (int) duration;
                    mAnimation.setStartDelay((int) begin);
                    mAnimation.setDuration(1);
                    mAnimations.add(mAnimation);

                    break;
            }
        } else if (animations.calcMode != null && animations.calcMode.contains("spline")) {
            // In spline mode each segment is a real tween, eased by a curve from keySplines when
            // that list exists.
            begin = 0;
            if (animations.begin != null) {
                begin = Float.parseFloat(animations.begin.get(0));
            }
            // Only animationValueType 2 is handled here; other types produce no animations.
            switch (animationValueType) {
                case 2:
                    float cx1 = 0;
                    float cx2 = 0;
                    float cy1 = 0;
                    float cy2 = 0;
                    // These arrays hold the two control points of the current segment's curve,
                    // filled from keySplines entry x, which carries four numbers.
                    float pnt[] = {cx1, cy1};
                    float pnt1[] = {cx2, cy2};

                    if (animations.repeatCount == null) {
                        animations.repeatCount = 1 + "";
                    }

                    for (int y = 0; y < Integer.parseInt(animations.repeatCount); y++) {
                        for (int x = 0; x < animations.values.size() - 1; x++) {
                            deltaWidth = (Float.parseFloat(animations.values.get(x))) / animaionWidth;
                            delyta = (Float.parseFloat(animations.values.get(x + 1))) / animaionWidth;

                            if (animations.keySplines != null) {
                                pnt[0] = animations.keySplines.get(x).get(0);
                                pnt[1] = animations.keySplines.get(x).get(1);
                                pnt1[0] = animations.keySplines.get(x).get(2);
                                pnt1[1] = animations.keySplines.get(x).get(3);
                            }
                            mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);
                            if (useMatrixOrScaleRatioScale == true) {
                                mAnimation.setpathId(id);
                                mAnimation.setId(animations.groupId);
                            } else {
                                mAnimation.setId(id);
                            }

                            // With keyTimes, segment x runs from keyTimes[x] to keyTimes[x + 1] of
                            // the duration: keyTimes 0, 0.25, 1 with duration 400 give a 100-long
                            // segment at 0 and a 300-long one at 100.
                            if (animations.keyTimes != null) {
                                mAnimation.setStartDelay((int) (animations.keyTimes.get(x) * duration)
                                        + (int) duration * y + (int) begin);
                                mAnimation.setDuration((int) ((animations.keyTimes.get(x + 1) - animations.keyTimes.get(x)) * duration));
                            } else {
                                mAnimation.setStartDelay((int) ((duration / (animations.values.size() - 1)) * x)
                                        + (int) duration * y + (int) begin);
                                mAnimation.setDuration((int) ((duration / (animations.values.size() - 1))));
                            }
                            // The curve is built from the four control values by
                            // BezierInterpolator.create; without keySplines no interpolator is set
                            // here.
                            if (animations.keySplines != null) {
                                mAnimation.setInterpolator(BezierInterpolator.create(
                                        pnt[0], pnt[1], pnt1[0], pnt1[1]));
                            }
                            mAnimations.add(mAnimation);
                        }
                    }
                    break;
            }

        } else if (animations.calcMode != null && animations.calcMode.contains("paced")) {
            // In paced mode segment durations are in proportion to how far the value moves in each
            // segment.
            begin = 0;
            if (animations.begin != null) {
                begin = Float.parseFloat(animations.begin.get(0));
            }
            switch (animationValueType) {
                case 2:
                    deltaWidth = 0;
                    // Sums the absolute steps between neighbouring values; values 0, 100, 50 give
                    // 150.
                    for (int x = 1; x < animations.values.size(); x++) {
                        deltaWidth += Math.abs((Float.parseFloat(animations.values.get(x)) - Float.parseFloat(animations.values
                                .get(x - 1))));

                    }
                    // total value distance covered per unit of time
                    float speed = deltaWidth / duration;
                    if (animations.repeatCount == null) {
                        animations.repeatCount = 1 + "";
                    }
                    // ti is the running start time and is not reset between passes, so pass y + 1
                    // begins where pass y ended.
                    float ti = (float) 0;
                    delyta = 0;
                    for (int y = 0; y < Integer.parseInt(animations.repeatCount); y++) {
                        for (int x = 0; x < animations.values.size() - 1; x++) {
                            val = Math.abs(Float.parseFloat(animations.values.get(x + 1)) - Float.parseFloat(animations.values.get(x)));
                            deltaWidth = (Float.parseFloat(animations.values.get(x))) / animaionWidth;
                            delyta = (Float.parseFloat(animations.values.get(x + 1))) / animaionWidth;

                            // A segment lasts its step divided by speed: values 0, 100, 50 over
                            // 300 give speed 0.5, so the segments last 200 and 100 and start at 0
                            // and 200.
                            val = val / speed;
                            mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);

                            // The delay is read before ti grows, so each segment starts where the
                            // previous one ended.
                            mAnimation.setStartDelay((int) ti + (int) begin);
                            ti = ti + val;
                            mAnimation.setDuration((int) val);

                            if (useMatrixOrScaleRatioScale == true) {
                                mAnimation.setpathId(id);
                                mAnimation.setId(animations.groupId);
                            } else {
                                mAnimation.setId(id);
                            }
                            mAnimations.add(mAnimation);
                        }
                    }
                    break;
            }
        } else {
            // Any other calcMode, or none, gives tweens that last duration.
            begin = 0;
            if (animations.begin != null) {
                begin = Float.parseFloat(animations.begin.get(0));
            }
            switch (animationValueType) {
                case 0:
                    if (animations.begin != null) {
                        begin = Float.parseFloat(animations.begin.get(0));
                    }
                    // Jump to from / width at begin, then tween from it to (width + amount) /
                    // width over duration, starting at the same begin.
                    if (animations.from != null) {
                        float a = Float.parseFloat(animationFromValue[0]);
                        a = a / animaionWidth;
                        mAnimation = mAniplayer.CreateScaleAnimation(a, a, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }
                        begin = (int) begin;
                        mAnimation.setStartDelay((int) begin);
                        mAnimation.setDuration(1);
                        mAnimations.add(mAnimation);

                        mAnimation = mAniplayer.CreateScaleAnimation(a, (getWidthFromAnimation + animaionWidth) / animaionWidth, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }
                        val = begin;
                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration((int) duration);
                        mAnimations.add(mAnimation);
                    } else {
                        // With no from, the tween starts from the unscaled path (1).
                        mAnimation = mAniplayer.CreateScaleAnimation(1, (1 * getWidthFromAnimation + animaionWidth) / animaionWidth, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }
                        begin = (int) begin;
                        mAnimation.setStartDelay((int) begin);
                        mAnimation.setDuration((int) duration);
                        mAnimations.add(mAnimation);
                    }
                    break;

                case 1:
                    // from and to become factors; a zero from factor is raised to 0.01, which is
                    // also where the tween starts.
                    deltaWidth = Float.parseFloat(animationFromValue[0]) / animaionWidth;
                    delyta = Float.parseFloat(animationToValue[0]) / animaionWidth;

                    if (deltaWidth == 0) {
                        deltaWidth = (float) 0.01;
                    }
                    if (animaionWidth == 0) {
                        animaionWidth = (float) 0.01;
                    }

                    // Jump to the from factor at begin, then tween to the to factor from one time
                    // unit later, so the one-unit jump is over before the tween starts.
                    mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, deltaWidth, 1, 1, center1);
                    if (useMatrixOrScaleRatioScale == true) {
                        mAnimation.setpathId(id);
                        mAnimation.setId(animations.groupId);
                    } else {
                        mAnimation.setId(id);
                    }
                    mAnimation.setStartDelay((int) begin);
                    mAnimation.setDuration(1);
                    mAnimations.add(mAnimation);

                    mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);
                    if (useMatrixOrScaleRatioScale == true) {
                        mAnimation.setpathId(id);
                        mAnimation.setId(animations.groupId);
                    } else {
                        mAnimation.setId(id);
                    }
                    val = begin;
                    val += 1;
                    mAnimation.setStartDelay((int) val);
                    mAnimation.setDuration((int) duration);
                    mAnimations.add(mAnimation);

                    if (animations.repeatCount == null) {
                        animations.repeatCount = 1 + "";
                    }
                    // Each extra pass jumps back to the from factor at begin + duration * y and
                    // tweens to the to factor from one unit later; accumulate sum grows both
                    // factors by 1 per pass.
                    for (int y = 1; y < (Integer.parseInt(animations.repeatCount)); y++) {
                        if (animations.accumulate != null && animations.accumulate.contains("sum")) {
                            deltaWidth += 1;
                        }
                        mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, deltaWidth, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }

                        val = (int) duration * y;
                        val += begin;
                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration(1);
                        mAnimations.add(mAnimation);

                        if (animations.accumulate != null && animations.accumulate.contains("sum")) {
                            delyta += 1;
                        }
                        // For example, begin 100, duration 400 and y 1 put the jump at 500 and the
                        // tween start at 501.
                        val = y * duration;
                        val = (int) (val + 1);
                        val += (int) begin;
                        mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);
                        if (useMatrixOrScaleRatioScale == true) {
                            mAnimation.setpathId(id);
                            mAnimation.setId(animations.groupId);
                        } else {
                            mAnimation.setId(id);
                        }
                        mAnimation.setStartDelay((int) val);
                        mAnimation.setDuration((int) duration);
                        mAnimations.add(mAnimation);
                    }
                    break;
                case 2:
                    if (animations.repeatCount == null) {
                        animations.repeatCount = 1 + "";
                    }
                    for (int y = 0; y < Integer.parseInt(animations.repeatCount); y++) {

                        for (int x = 0; x < animations.values.size() - 1; x++) {
                            deltaWidth = (Float.parseFloat(animations.values.get(x))) / animaionWidth;
                            delyta = (Float.parseFloat(animations.values.get(x + 1))) / animaionWidth;

                            // Zero factors are raised to 0.01 at both ends of each segment.
                            if (delyta == 0) {
                                delyta = (float) 0.01;
                            }
                            if (deltaWidth == 0) {
                                deltaWidth = (float) 0.01;
                            }
                            mAnimation = mAniplayer.CreateScaleAnimation(deltaWidth, delyta, 1, 1, center1);
                            if (useMatrixOrScaleRatioScale == true) {
                                mAnimation.setpathId(id);
                                mAnimation.setId(animations.groupId);
                            } else {
                                mAnimation.setId(id);
                            }

                            // The timing follows the spline branch: each pass is shifted by
                            // duration * y.
                            if (animations.keyTimes != null) {
                                val = (int) (animations.keyTimes.get(x) * duration);
                                val = val + (int) duration * y;
                                val += begin;
                                mAnimation.setStartDelay((int) val);
                                mAnimation.setDuration((int) ((animations.keyTimes.get(x + 1) - animations.keyTimes.get(x)) * duration));
                            } else {
                                mAnimation.setStartDelay((int) (duration / (animations.values.size() - 1)) * x + ((int) duration * y + (int) begin));
                                mAnimation.setDuration((int) (duration / (animations.values.size() - 1)));
                            }

                            mAnimations.add(mAnimation);
                        }
                    }
                    break;

                case 3:
                    // Tween from 1 to the absolute to factor over duration, starting at begin.
                    deltaWidth = Float.parseFloat(animationToValue[0]);
                    deltaWidth = (deltaWidth / animaionWidth);

                    if (deltaWidth < 0) {
                        deltaWidth *= -1;
                    }
                    mAnimation = mAniplayer.CreateScaleAnimation(1, deltaWidth, 1, 1, center1);
                    if (useMatrixOrScaleRatioScale == true) {
                        mAnimation.setpathId(id);
                        mAnimation.setId(animations.groupId);
                    } else {
                        mAnimation.setId(id);
                    }
                    mAnimation.setStartDelay((int) begin);
                    mAnimation.setDuration((int) duration);
                    mAnimations.add(mAnimation);
                    break;
            }
        }

        // Returns the width and height the factors were divided by, after the fallback to 1, not
        // the animated target size.
        pathsize = new PointF();
        pathsize.set(animaionWidth, animaionHeight);
        return pathsize;
    }
}
