package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

import java.util.ArrayList;
import java.util.List;

import unnamed.BezierInterpolator;

/**
 * Render All Transform Animations
 */
class AnimateTranform {

    /**
     * These are static, so they are shared by every instance. Scale start values and the last
     * translate end point carry over from one call to the next.
     */
    private static float startX = 1;
    private static float startY = 1;
    private static float prevX = 0;
    private static float prevY = 0;
    private List<Animation> mAnimations;
    private float mDelay = 0;
    // Duration
    private float mDur = 0;
    /**
     * Control points for the current segment. They are overwritten per segment before an animation
     * is built, and read only when keySplines is non-null.
     */
    private final float[] mKeySpline1 = {0, 0};
    private final float[] mKeySpline2 = {0, 0};

    public AnimateTranform() {
        // Default Implementation
    }

    /**
     * Render Transform (Translate, Scale & Rotate).
     *
     * @param player      AnimationPlayer Object to be used.
     * @param animation   Single instance of Svg Animation
     * @param id          Svg node id.
     * @param isPath      True if the target node is of a path element.
     * @param isText      True if the target node is inside a Text element.
     * @param m           Matrix to be used (group*Animation Transform)
     * @param svg         Svg Object which has SVG data.
     * @param useOriginal False to start from the node's own transform state.
     * @param animations  Collection of Animations.
     */
    public void render(final AnimationPlayer player, final RendererAnimation animation, final String id, final boolean isPath, final boolean isText, Matrix m, Svg svg, boolean useOriginal, List<Animation> animations) {
        // Kept by reference; every add method appends to the caller's list.
        mAnimations = animations;
        if (null != animation.begin) {
            // Only the first begin value is used. It must be a plain number; a value with a unit
            // suffix fails to parse.
            mDelay = Float.parseFloat(animation.begin.get(0));
        } else {
            mDelay = 0;
        }
        // Duration must be numeric here; null, "indefinite" or "media" all throw.
        mDur = Float.parseFloat(animation.duration);
        //check if translate
        if (animation.type.equalsIgnoreCase("translate")) {
            animateTranslate(player, animation, id, isPath, isText, m, svg, useOriginal);
        } else if (animation.type.contains("scale")) {
            animateScale(player, animation, id, isPath, isText, m, svg, useOriginal);
        } else if (animation.type.contains("rotate")) {
            animateRotate(player, animation, id, isPath, isText, m, svg);
        }
    }

    /**
     * Render Rotate Animation.
     *
     * @param player    AnimationPlayer Object
     * @param animation one instance of Svg Animation
     * @param id        node id
     * @param isPath    True if the target node is of a path element.
     * @param isText    True if the target node is inside a Text element.
     * @param m         Matrix to be used (group*Animation Transform)
     * @param svg       Svg Object which has SVG data.
     */
    private void animateRotate(final AnimationPlayer player, RendererAnimation animation, final String id, final boolean isPath, final boolean isText, Matrix m, Svg svg) {
        float[] array = {0, 0, 0, 0, 0, 0, 0, 0, 0};
        m.getValues(array);
        float from = 0;
        float to = 90;
        float centerX = 0;
        float centerY = 0;
        float currentX = 0;
        float currentY = 0;
        // -1 when the node's x scale is negative, i.e. mirrored. This flips rotation direction,
        // but only in the values branch.
        float additive = array[0] < 0 ? -1 : 1;
        int duration = 1;
        float delay = mDelay;
        float[] matrix = getTransformMatrix(svg, animation, id, isPath, isText);

        float sum = 0;
        if (null != animation.additive && animation.additive.equalsIgnoreCase("sum")) {

        } else {
            // This gives the node's own rotation in degrees. Android stores -sin at index 1 and
            // cos at index 0, so a node rotated 30° gives atan2(-0.5, 0.866) = -30, negated to 30.
            // Values are then offset by it; with additive="sum" they are used as given.
            sum = (float) Math.toDegrees(Math.atan2(matrix[1], matrix[0])) * -1;
        }
        if (null != animation.values) {
            if (animation.keyTimes == null) {
                // Without keyTimes, the total duration is split evenly over the gaps between
                // values. For example, 900 with 3 values gives 450 per segment.
                mDur = mDur / (animation.values.size() - 1);
            }
            from = 0    - sum;
            // Index 0 also emits an animation: it jumps from the node's angle to the first value
            // in 1 ms at the begin delay. With begin 0, dur 900 and 3 values, that gives 0–1 ms,
            // then 0–450, then 450–900.
            for (int i = 0; i < animation.values.size(); i++) {
                // Segment i uses keySplines[i-1], which needs four numbers. At i == 0 the control
                // points keep whatever they held before.
                if (i > 0 && null != animation.keySplines) {
                    mKeySpline1[0] = animation.keySplines.get(i - 1).get(0);
                    mKeySpline1[1] = animation.keySplines.get(i - 1).get(1);
                    mKeySpline2[0] = animation.keySplines.get(i - 1).get(2);
                    mKeySpline2[1] = animation.keySplines.get(i - 1).get(3);
                }
                // Each entry is "angle" or "angle,cx,cy". Any other count keeps the previous
                // target and center.
                String[] val = animation.values.get(i).split(",");
                if (val.length == 1) {
                    to = (Float.parseFloat(val[0]) - sum) * additive;
                    centerX = 0;
                    centerY = 0;
                } else if (val.length == 3) {
                    to = (Float.parseFloat(val[0]) - sum) * additive;
                    centerX = Float.parseFloat(val[1]);
                    centerY = Float.parseFloat(val[2]);
                }
                // The pivots are mapped through m into the space the node is drawn in. The Point
                // below truncates them to ints.
                float[] pivotCurrent = new float[] {currentX, currentY};
                m.mapPoints(pivotCurrent);
                float[] pivotCenter = new float[] {centerX, centerY};
                m.mapPoints(pivotCenter);
                addRotateAnimation(player, from, to, id, animation, isPath, isText, duration, delay, new Point((int) pivotCurrent[0], (int) pivotCurrent[1]), pivotCurrent, pivotCenter);
                from = to;
                if (i < animation.values.size() - 1) {
                    if (null != animation.keyTimes) {
                        // With keyTimes, mDur is the undivided total and the times are fractions
                        // of it. For dur 1000 and keyTimes 0,0.25,1: start 250 after begin,
                        // lasting 750.
                        delay = mDelay + (int) (mDur * animation.keyTimes.get(i));
                        duration = (int) (mDur * (animation.keyTimes.get(i + 1) - animation.keyTimes.get(i)));
                    } else {
                        duration = (int) mDur;
                        if (i > 0) {
                            delay = delay + mDur;
                        }
                    }
                }
                // the next step pivots from this step's center
                currentX = centerX;
                currentY = centerY;
            }
        } else {
            // Space-separated "angle" or "angle cx cy". The "to" center becomes the rotation
            // center and the "from" center the current pivot.
            String[] fromVal = animation.from.split(" ");
            String[] toVal = animation.to.split(" ");
            if (fromVal.length == 1) {
                from = Float.parseFloat(fromVal[0]) - sum;
                to = Float.parseFloat(toVal[0]) - sum;
                currentX = 0;
                currentY = 0;
                centerX = 0;
                centerY = 0;
            } else if (fromVal.length == 3) {
                from = Float.parseFloat(fromVal[0]) - sum;
                to = Float.parseFloat(toVal[0]) - sum;
                centerX = Float.parseFloat(toVal[1]);
                centerY = Float.parseFloat(toVal[2]);
                currentX = Float.parseFloat(fromVal[1]);
                currentY = Float.parseFloat(fromVal[2]);
            } else {
                to = 90;
                from = 0;
            }
            float[] pivotCurrent = new float[] {currentX, currentY};
            m.mapPoints(pivotCurrent);
            float[] pivotCenter = new float[] {centerX, centerY};
            m.mapPoints(pivotCenter);
            Point p = new Point((int) pivotCurrent[0], (int) pivotCurrent[1]);
            // First snap to the start angle in 1 ms, then rotate from→to starting 1 ms later. The
            // mirror sign is not applied on this path.
            addRotateAnimation(player, 0, from, id, animation, isPath, isText, 1, mDelay, p, pivotCurrent, pivotCurrent);
            addRotateAnimation(player, from, to, id, animation, isPath, isText, mDur, mDelay + 1, p, pivotCurrent, pivotCenter);
        }
    }

    /**
     * Add Rotate Animation.
     *
     * @param player    AnimationPlayer Object.
     * @param from      Start Value.
     * @param to        End Value.
     * @param id        Svg Node id
     * @param animation one instance of Svg Animation
     * @param isPath    True if the target node is of a path element.
     * @param isText    True if the target node is inside a Text element.
     * @param duration  Duration of Animation
     * @param delay     Start delay
     * @param p         Pivot point to use of rotation
     * @param pc        pivotCurrent
     * @param pivot     pivotCenter
     */
    private void addRotateAnimation(final AnimationPlayer player, final float from, final float to, final String id, RendererAnimation animation, final boolean isPath, final boolean isText, final float duration, final float delay, Point p, float[] pc, float[] pivot) {
        // Path and text targets carry their own id as path/text id, with the group id as the
        // animation id. Other targets use the id directly.
        Animation a = player.CreateRotationAnimation(from, to, p);
        if (isPath) {
            a.setpathId(id);
            a.setId(animation.groupId);
        } else if (isText) {
            a.settextId(id);
            a.setId(animation.groupId);
        } else {
            a.setId(id);
        }
        // Delay and duration are truncated to whole units here.
        a.setStartDelay((int) delay);
        a.setDuration((int) duration);
        a.setPivotValues(pc, pivot);
        if (null != animation.keySplines) {
            a.setInterpolator(BezierInterpolator.create(mKeySpline1[0], mKeySpline1[1], mKeySpline2[0], mKeySpline2[1]));
        }
        mAnimations.add(a);
    }

    /**
     * Render Scale Animation
     *
     * @param player      AnimationPlayer Object
     * @param animation   One Instance of Svg Animation
     * @param id          node id
     * @param isPath      True is the target node is of a path element.
     * @param isText      True if the target node is inside a Text element.
     * @param m           Matrix to be used (group*Animation Transform)
     * @param svg         Svg Object which has SVG data.
     * @param useOriginal False to scale relative to the node's own transform.
     */
    private void animateScale(final AnimationPlayer player, RendererAnimation animation, final String id, final boolean isPath, final boolean isText, Matrix m, Svg svg, boolean useOriginal) {
        int count = 0;
        int duration = 1;
        int repeatCount;

        //repeatcount
        if (null != animation.repeatCount) {
            // Parsed as a float and truncated, so "2.5" repeats twice and 0 or less emits nothing.
            // A non-numeric value throws.
            repeatCount = (int) Float.parseFloat(animation.repeatCount);

        } else {
            repeatCount = 1;
        }
        float scaleX = 1;
        float scaleY = 1;
        float prevScaleX = 0;
        float prevScaleY = 0;
        float sX = 1;
        float sY = 1;
        float delay = mDelay;
        // For a path that does not use the original, all emitted scales are divided by the node's
        // current scale, taken as the column lengths of its matrix. With an existing scale 2 and
        // values 1 → 3, the animation runs 0.5 → 1.5.
        if (!useOriginal && isPath) {
            float[] matrix = getTransformMatrix(svg, animation, id, isPath, isText);
            startX = (float) Math.sqrt(matrix[0] * matrix[0] + matrix[3] * matrix[3]);
            startY = (float) Math.sqrt(matrix[4] * matrix[4] + matrix[1] * matrix[1]);
            sX = startX;
            sY = startY;
        }
        while (count < repeatCount) {
            if (count > 0) {
                // Each later pass starts one mDur after the previous one.
                delay = delay + mDur;
            }
            float[] pivot = new float[] {0, 0};
            m.mapPoints(pivot);
            PointF pivotPoint = new PointF(pivot[0], pivot[1]);
            // from/to is rebuilt into a two-entry values list on every pass, replacing any given
            // values.
            if (null != animation.from && null != animation.to) {
                String[] fromValues = animation.from.split(" ");
                String[] toValues = animation.to.split(" ");
                String fromStr = animation.from;
                String toStr = animation.to;

                if (count > 0) {
                    if (null != animation.accumulate) {
                        // Later passes add the previous pass's end scale. With from "1" and to
                        // "2", pass two runs 3 → 4. The result is used for this pass only.
                        if (animation.accumulate.equalsIgnoreCase("sum")) {
                            float fromX = Float.parseFloat(fromValues[0]) + prevScaleX;
                            float fromY;
                            if (fromValues.length > 1) {
                                fromY = Float.parseFloat(fromValues[1]) + prevScaleY;
                            } else {
                                fromY = Float.parseFloat(fromValues[0]) + prevScaleY;
                            }
                            float toX = Float.parseFloat(toValues[0]) + prevScaleX;
                            float toY;
                            if (toValues.length > 1) {
                                toY = Float.parseFloat(toValues[1]) + prevScaleY;
                            } else {
                                toY = Float.parseFloat(toValues[0]) + prevScaleY;
                            }
                            fromStr = fromX + "," + fromY;
                            toStr = toX + "," + toY;
                        }
                    }
                }
                animation.values = new ArrayList<>();
                // Spaces become commas so entries match the "x,y" form of the values attribute.
                animation.values.add(fromStr.replaceAll(" ", ","));
                animation.values.add(toStr.replaceAll(" ", ","));
            }
            if (null != animation.values) {
                if (animation.keyTimes == null && count == 0) {
                    mDur = mDur / (animation.values.size() - 1);
                }
                String[] val = animation.values.get(0).split(",");
                if (val.length == 1) {
                    startX = Float.parseFloat(val[0]);
                    startY = Float.parseFloat(val[0]);
                }
                if (val.length == 2) {
                    startX = Float.parseFloat(val[0]);
                    startY = Float.parseFloat(val[1]);
                }
                // A zero scale is replaced with 0.001, so a factor of exactly zero is never passed
                // on.
                if (startX == 0) {
                    startX = 0.001f;
                }
                if (startY == 0) {
                    startY = 0.001f;
                }
                for (int i = 1; i < animation.values.size(); i++) {
                    if (null != animation.keySplines) {
                        mKeySpline1[0] = animation.keySplines.get(i - 1).get(0);
                        mKeySpline1[1] = animation.keySplines.get(i - 1).get(1);
                        mKeySpline2[0] = animation.keySplines.get(i - 1).get(2);
                        mKeySpline2[1] = animation.keySplines.get(i - 1).get(3);
                    }
                    String[] val1 = animation.values.get(i).split(",");
                    if (val1.length == 1) {
                        scaleX = Float.parseFloat(val1[0]);
                        scaleY = Float.parseFloat(val1[0]);

                    }
                    if (val1.length == 2) {
                        scaleX = Float.parseFloat(val1[0]);
                        scaleY = Float.parseFloat(val1[1]);
                    }
                    if (scaleX == 0) {
                        scaleX = 0.001f;
                    }
                    if (scaleY == 0) {
                        scaleY = 0.001f;
                    }
                    if (i < animation.values.size()) {
                        if (null != animation.keyTimes) {
                            delay = mDelay + count * mDur + (int) (mDur * animation.keyTimes.get(i - 1));
                            duration = (int) (mDur * (animation.keyTimes.get(i) - animation.keyTimes.get(i - 1)));
                        } else {
                            duration = (int) mDur;
                            if (i > 1) {
                                delay = delay + mDur;
                            }
                        }
                    }
                    addScaleAnimation(player, startX / sX, scaleX / sX, startY / sY, scaleY / sY, pivotPoint, animation, id, isPath, isText, duration, delay);
                    startX = scaleX;
                    startY = scaleY;
                }
                // This pass's end scale is kept as the offset for accumulate="sum".
                prevScaleX = scaleX;
                prevScaleY = scaleY;
            }

            if (null != animation.by) {
                String[] val = animation.by.split(" ");
                float by = Float.parseFloat(val[0]);
                // by animates both axes from 0 to its first number, starting 1 after begin.
                addScaleAnimation(player, 0, by, 0, by, pivotPoint, animation, id, isPath, isText, mDur, mDelay + 1);
            }
            count++;
        }
    }

    /**
     * Add Scale Animation to animation list.
     *
     * @param player    AnimationPlayer Object
     * @param startX    Initial Scale Value in X direction.
     * @param scaleX    Final Scale Value in X direction.
     * @param startY    Initial Scale Value in Y direction.
     * @param scaleY    Final Scale Value in Y direction
     * @param pivot     pivot point for scale
     * @param animation one instance of Svg Animation.
     * @param id        node id
     * @param isPath    True if the target node is of a path element.
     * @param isText    True is the target node is inside a Text element
     * @param duration  Duration of animation
     * @param delay     Start Delay
     */
    private void addScaleAnimation(final AnimationPlayer player, final float startX, final float scaleX, final float startY, final float scaleY, final PointF pivot, RendererAnimation animation, final String id, final boolean isPath, final boolean isText, final float duration, final float delay) {
        Animation a = player.CreateScaleAnimation(startX, scaleX, startY, scaleY, pivot);
        if (isPath) {
            a.setpathId(id);
            a.setId(animation.groupId);
        } else if (isText) {
            a.settextId(id);
            a.setId(animation.groupId);
        } else {
            a.setId(id);
        }
        a.setStartDelay((int) delay);
        a.setDuration((int) duration);
        a.setAnimateTransform();
        if (null != animation.keySplines) {
            a.setInterpolator(BezierInterpolator.create(mKeySpline1[0], mKeySpline1[1], mKeySpline2[0], mKeySpline2[1]));
        }
        mAnimations.add(a);

    }

    /**
     * Render Translate Animation
     *
     * @param player      AnimationPlayer Object.
     * @param animation   One Instance of Svg Animation.
     * @param id          node id
     * @param isPath      True if the target node is of a path element.
     * @param isText      True if the target node is inside a text element.
     * @param m           Matrix to be used (group*Animation transform)
     * @param svg         Svg Object which has Svg data.
     * @param useOriginal False to discard the previous translation.
     */
    private void animateTranslate(final AnimationPlayer player, RendererAnimation animation, final String id, final boolean isPath, final boolean isText, Matrix m, Svg svg, boolean useOriginal) {
        float[] pivot = new float[] {0, 0};
        m.mapPoints(pivot);
        PointF pivotPoint = new PointF(pivot[0], pivot[1]);
        AnimatorPath path = new AnimatorPath();
        //Translate
        ArrayList<String> list = new ArrayList<>();
        // values and from/to are concatenated, so if both are present, from and to follow the
        // values.
        if (null != animation.values && !animation.values.isEmpty()) {
            list.addAll(animation.values);
        }
        if (null != animation.from && null != animation.to) {
            String[] fromValues = animation.from.split(" ");
            String[] toValues = animation.to.split(" ");

            if (fromValues.length == 1) {
                list.add(fromValues[0]);
            } else {
                list.add(fromValues[0] + "," + fromValues[1]);
            }
            if (toValues.length == 1) {
                list.add(toValues[0]);
            } else {
                list.add(toValues[0] + "," + toValues[1]);
            }
        }
        if (!list.isEmpty()) {
            float delay = mDelay;
            float[] matrix = getTransformMatrix(svg, animation, id, isPath, isText);
            // Each point is made relative to the node's own translation (indices 2 and 5). With an
            // existing offset (10,20), "30,50" becomes "20.0,30.0". A lone x gives y = -20.
            // Replacing in place keeps the order.
            for (int i = 0; i < list.size(); i++) {
                String[] val = list.get(i).split(",");
                String temp = "" + (Float.parseFloat(val[0]) - matrix[2]);
                if (val.length == 2) {
                    temp += ("," + (Float.parseFloat(val[1]) - matrix[5]));
                } else if (val.length == 1) {
                    temp += ("," + (0 - matrix[5]));
                }
                list.remove(i);
                list.add(i, temp);
            }


            int duration;
            float[] current = new float[] {0, 0};
            float[] to = new float[] {0, 0};
            // When useOriginal is true, the end point of the previous translate call is kept and
            // subtracted from this one.
            if (!useOriginal) {
                prevX = 0;
                prevY = 0;
            }
            if (animation.keyTimes == null) {
                mDur = mDur / (list.size() - 1);
            }
            String[] val = list.get(0).split(",");
            // If the first entry has no y, current[1] stays 0.
            current[0] = Float.parseFloat(val[0]) - prevX;
            if (val.length == 2) {
                current[1] = Float.parseFloat(val[1]) - prevY;
            }
            duration = 1;
            for (int i = 1; i < list.size(); i++) {
                if (null != animation.keySplines) {
                    mKeySpline1[0] = animation.keySplines.get(i - 1).get(0);
                    mKeySpline1[1] = animation.keySplines.get(i - 1).get(1);
                    mKeySpline2[0] = animation.keySplines.get(i - 1).get(2);
                    mKeySpline2[1] = animation.keySplines.get(i - 1).get(3);
                }
                String[] val1 = list.get(i).split(",");
                m.mapPoints(current);
                path.moveTo(current[0], current[1]);
                // Each segment is a delta from the previous end point. For "0,0", "10,0", "30,0",
                // the segments run 0→10 and 0→20.
                to[0] = Float.parseFloat(val1[0]) - prevX;
                to[1] = Float.parseFloat(val1[1]) - prevY;
                prevX = Float.parseFloat(val1[0]);
                prevY = Float.parseFloat(val1[1]);
                m.mapPoints(to);
                path.lineTo(to[0], to[1]);

                Animation a = player.CreateTranslateAnimation(path, pivotPoint);
                if (isPath) {
                    a.setpathId(id);
                    a.setId(animation.groupId);
                } else if (isText) {
                    a.settextId(id);
                    a.setId(animation.groupId);
                } else {
                    a.setId(id);
                }

                if (i < list.size()) {
                    if (null != animation.keyTimes) {
                        delay = mDelay + (int) (mDur * animation.keyTimes.get(i - 1));
                        duration = (int) (mDur * (animation.keyTimes.get(i) - animation.keyTimes.get(i - 1)));
                    } else {
                        duration = (int) mDur;
                        if (i > 1) {
                            delay = delay + mDur;
                        }
                    }
                }
                a.setStartDelay((int) delay);
                a.setDuration(duration);
                if (null != animation.keySplines) {
                    a.setInterpolator(BezierInterpolator.create(mKeySpline1[0], mKeySpline1[1], mKeySpline2[0], mKeySpline2[1]));
                }
                mAnimations.add(a);
                path = new AnimatorPath();
                // The next segment starts again from the origin before mapping, and each segment
                // gets a fresh path.
                current[0] = 0;
                current[1] = 0;
            }
        }

        // This is set on the shared animation after every translate, even when no segment was
        // built.
        animation.repeatDur = "indefinite";
    }

    /**
     * get values of x & y translation associated with target node.
     *
     * @param svg       Svg Object which has SVG data.
     * @param animation One instance of Svg Animation
     * @param id        node id
     * @param isPath    True if the target node is of a path element.
     * @param isText    True if the target node is inside a Text element.
     * @return Tranform Matrix values of node
     */
    private float[] getTransformMatrix(Svg svg, RendererAnimation animation, final String id, final boolean isPath, final boolean isText) {
        // The result stays all zero when no child id matches or the node has no transform.
        float[] matrix = new float[] {0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (isPath || isText) {
            // Children of the group are matched case-insensitively by id; when several match, the
            // last one wins.
            for (int j = 0; j < svg.parser.pathmap.get(animation.groupId).children.size(); j++) {
                if (svg.parser.pathmap.get(animation.groupId).children.get(j).id.equalsIgnoreCase(id)) {
                    svg.parser.pathmap.get(animation.groupId).children.get(j).transform.getValues(matrix);
                }
            }
        } else {
            // Only a null transform is guarded here. The node id itself must be present in
            // pathmap.
            if (null != svg.parser.pathmap.get(id).transform) {
                svg.parser.pathmap.get(id).transform.getValues(matrix);
            }
        }
        return matrix;
    }
}
