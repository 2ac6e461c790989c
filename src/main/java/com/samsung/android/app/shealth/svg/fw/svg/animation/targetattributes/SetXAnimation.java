/*
 * Makes an element jump to a new x position and, unless fill is "freeze", jump back later. It
 * finds the matching path child of the group and takes its bounds. It builds a short line from the
 * mapped origin to the target x, measured from the bounds' left edge, plus a mirrored line for the
 * return. The return time comes from the begin offsets, a duration adjusted by repeatDur,
 * repeatCount, end and min/max in that order, and the restart rule. Both moves are 1 ms translate
 * animations appended to the shared list.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.animation.AnimatorPath;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

import java.util.List;
import java.util.regex.Pattern;

public class SetXAnimation {

        private final AnimationPlayer mAniplayer;
        private final List<Animation> mAnimations;

        public SetXAnimation(final AnimationPlayer aniplayer, final List<Animation> animations) {
            mAniplayer = aniplayer;
            mAnimations = animations;
        }

        /**
         * Group mode sets a path id, text-group mode sets a text id, and otherwise the target id
         * itself is used; the same choice is repeated in reverseAnimation.
         */
        public List<Animation> render(RendererAnimation rendererAni, final String targetEleId, final float duration, boolean enableGroup, boolean enableTextGroup, Matrix matrix, Svg mSvg)
        {

            AnimatorPath path = new AnimatorPath();
            AnimatorPath path_Reverse = new AnimatorPath();
            int count = 0;
            RectF rectPath = new RectF();
            float resultDuration = duration, reset = 0.0f;
            // Takes the first child whose id matches case-insensitively and which is a PathNode.
            while (true) {
                if (mSvg.parser.pathmap.get(rendererAni.groupId).children.get(count).id.equalsIgnoreCase(targetEleId)) {
                    if (mSvg.parser.pathmap.get(rendererAni.groupId).children.get(count) instanceof PathNode) {
                        break;
                    }
                }
                count++;
            }

            ((PathNode) mSvg.parser.pathmap.get(rendererAni.groupId).children.get(count)).path.computeBounds(rectPath, true);

            // Without begin there is a single zero offset. An "indefinite" entry stays 0, and a
            // parse failure leaves the later entries at 0.
            float[] after_startpoint = new float[1];
            if (rendererAni.begin != null) {
                try {
                    after_startpoint = new float[rendererAni.begin.size()];
                    for (int step = 0; step < rendererAni.begin.size(); step++) {
                        if (!rendererAni.begin.get(step).contains("indefinite")) {
                            after_startpoint[step] = Float.parseFloat(rendererAni.begin.get(step));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The order matters. For example, duration 2 with repeatCount 3 becomes 6, and end 5
            // caps it to 5. A result of 0 stands for indefinite, which checkMinMaxDur then turns
            // into the max.
            resultDuration = checkRepeatDur(rendererAni, duration);
            resultDuration = checkRepeatCount(rendererAni, resultDuration);
            resultDuration = checkEndDur(rendererAni, resultDuration);
            resultDuration = checkMinMaxDur(rendererAni, resultDuration);
            // The first return is due at the first begin plus the adjusted duration.
            reset = after_startpoint[0] + resultDuration;
            count = 1;

            // restart is read only when there are two or more begin offsets. For example, with
            // begins [0, 3] and duration 5, "always" moves the return to 8, while "whenNotActive"
            // keeps 5 because 3 is not at or after 5. Other restart values leave it unchanged.
            while (count < after_startpoint.length) {
                if (rendererAni.restart.equalsIgnoreCase("always")) {
                    if (after_startpoint[count] <= reset) {
                        reset = after_startpoint[count] + resultDuration;
                    }
                } else if (rendererAni.restart.equalsIgnoreCase("whenNotActive")) {
                    if (after_startpoint[count] >= reset) {
                        reset = after_startpoint[count] + resultDuration;
                    }
                }
                count++;
            }

            float[] points = new float[2];
            // The pivot is the image of the origin under the matrix.
            points[0] = points[1] = 0;
            matrix.mapPoints(points);
            PointF virtualPoint = new PointF(points[0], points[1]);

            // Split on runs of spaces; only the first number is used.
            String[] finalx = rendererAni.to.split(" +");

            float startPoint[] = {0.0f, 0.0f};
            float endPoint[] = {0.0f, 0.0f};

            // Measured from the bounds' left edge. For example, to 100 with left 30 gives 70
            // before mapping.
            endPoint[0] = Float.parseFloat(finalx[0]) - rectPath.left;
            endPoint[1] = 0.0f;

            // Both points go through the same matrix, so the line's length is the mapped offset.
            matrix.mapPoints(startPoint);
            matrix.mapPoints(endPoint);

            path.moveTo(startPoint[0], startPoint[1]);
            path.lineTo(endPoint[0], endPoint[1]);

            path_Reverse.moveTo(startPoint[0], startPoint[1]);
            // The reverse line covers the same offset in the opposite direction from the same
            // start point.
            path_Reverse.lineTo(startPoint[0] - (endPoint[0] - startPoint[0]), endPoint[1]);


            com.samsung.android.app.shealth.svg.api.svg.animation.Animation aniava = mAniplayer.CreateTranslateAnimation(path, virtualPoint);
            if (enableGroup) {
                aniava.setpathId(targetEleId);
                aniava.setId(rendererAni.groupId);
            } else if (enableTextGroup) {
                aniava.settextId(targetEleId);
                aniava.setId(rendererAni.groupId);
            } else {
                aniava.setId(targetEleId);
            }

            // Only the first begin offset starts the forward jump; later offsets only affect the
            // return time.
            aniava.setStartDelay((int) after_startpoint[0]);
            aniava.setDuration(1);


            mAnimations.add(aniava);
            reverseAnimation(rendererAni, targetEleId, enableGroup, enableTextGroup, path_Reverse, virtualPoint, reset);


            return mAnimations;

        }
        /**
         * Here duration is the absolute time of the return, not its length.
         */
        private void reverseAnimation(RendererAnimation rendererAni, final String targetEleId, boolean enableGroup, boolean enableTextGroup, AnimatorPath path_Reverse, PointF virtualPoint, float duration) {
            com.samsung.android.app.shealth.svg.api.svg.animation.Animation aniava;
            if (rendererAni.fill == null || !rendererAni.fill.equalsIgnoreCase("freeze")) {

                aniava = mAniplayer.CreateTranslateAnimation(path_Reverse, virtualPoint);
                if (enableGroup) {
                    aniava.setpathId(targetEleId);
                    aniava.setId(rendererAni.groupId);
                } else if (enableTextGroup) {
                    aniava.settextId(targetEleId);
                    aniava.setId(rendererAni.groupId);
                } else {
                    aniava.setId(targetEleId);
                }
                aniava.setStartDelay((int) duration);
                aniava.setDuration(1);
                mAnimations.add(aniava);
            }
        }
    /**
     * max and min are used only when they contain no minus sign and no letters; otherwise they
     * default to 65555 and 0. The clamp is skipped entirely when max is below min. A zero
     * duration, meaning indefinite, becomes the max.
     */
    private float checkMinMaxDur(RendererAnimation rendererAni, float duration) {

        float maxduration = 65555.0f;
        float minduration = 0.0f;
        if (rendererAni.max != null) {
            if (!(rendererAni.max.contains("-")) && !(Pattern.compile("[a-zA-Z]").matcher(rendererAni.max).find()))
            {
                maxduration = Float.parseFloat(rendererAni.max);
            }
        }
        if (rendererAni.min != null) {
            if (!(rendererAni.min.contains("-")) && !(Pattern.compile("[a-zA-Z]").matcher(rendererAni.min).find()))
            {
                minduration = Float.parseFloat(rendererAni.min);
            }
        }

        if (maxduration >= minduration) {
            if (duration > maxduration || duration == 0) {
                duration = maxduration;
            }
            if (duration < minduration) {
                duration = minduration;
            }
        }
        return duration;
    }

    /**
     * The duration is multiplied by repeatCount, so 2 with a count of 2.5 gives 5. "indefinite"
     * gives 0.
     */
    private float checkRepeatCount(RendererAnimation rendererAni, float duration) {
        if (rendererAni.repeatCount != null) {
            if (!(rendererAni.repeatCount.equalsIgnoreCase("indefinite"))) {
                duration = duration *  Float.parseFloat(rendererAni.repeatCount);
            }
            else {
                duration = 0.0f;
            }
        }
        return duration;
    }

    /**
     * Only the first end entry is used. It caps a nonzero duration and replaces a zero one;
     * "indefinite" leaves the duration unchanged.
     */
    private float checkEndDur(RendererAnimation rendererAni, float duration) {
        if (rendererAni.end != null) {
            if (!(rendererAni.end.get(0).equalsIgnoreCase("indefinite"))) {

                float end = Float.parseFloat(rendererAni.end.get(0));

                if (duration != 0.0f) {
                    if (!(duration < end)) {
                        duration = end;
                    }
                }
                else {
                    duration = end;
                }
            }
        }
        return duration;
    }

    /**
     * repeatDur replaces the duration outright, and "indefinite" turns it into 0.
     */
    private float checkRepeatDur(RendererAnimation rendererAni, float duration) {
        if (rendererAni.repeatDur != null) {
            if (!(rendererAni.repeatDur.equalsIgnoreCase("indefinite"))) {
                duration = Float.parseFloat(rendererAni.repeatDur);
            }
            else {
                duration = 0.0f;
            }
        }
        return duration;
    }






    }
