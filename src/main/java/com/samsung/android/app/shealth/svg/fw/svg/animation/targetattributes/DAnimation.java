/*
 * Turns a path-morph animation description into one path-morph animation for each pair of
 * consecutive path values and appends them to the caller's list. render works out the start offset
 * from begin and rebuilds the parsed paths from the raw strings. It then times each segment from
 * keyTimes or by an even split, and adds a Bezier interpolator when keySplines are given.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.SvgParser;

import java.util.ArrayList;
import java.util.List;

import unnamed.BezierInterpolator;

public class DAnimation {

    private final AnimationPlayer mAniplayer;
    /**
     * Shared output list from the caller; render only appends to it and never clears it.
     */
    private final List<Animation> mAnimations;

    public DAnimation(AnimationPlayer aniplayer, List<Animation> animations) {
        mAniplayer = aniplayer;
        mAnimations = animations;
    }

    public void render(RendererAnimation renderAnim, String idtoMapAnimation, float animationDuration, boolean groupAnimation) {
        float soffset_temp = 0.0f;

        if (renderAnim.begin != null) {
            try {
                // "indefinite" gives 0. Other non-numeric text throws, is printed, and leaves the
                // offset at 0.
                soffset_temp = renderAnim.begin.get(0).contains("indefinite") ? 0.0f : Float.parseFloat(renderAnim.begin.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (renderAnim.values != null) {
            // valuesPath is rebuilt from the strings on each call, so a second render does not
            // stack old paths. When values is null, an existing valuesPath is used as it is.
            if (renderAnim.valuesPath == null) {
                renderAnim.valuesPath = new ArrayList<>();
            } else {
                renderAnim.valuesPath.clear();
            }
            for (String vp : renderAnim.values) {
                renderAnim.valuesPath.add(SvgParser.createNodesFromPathData(vp));
            }
        }

        if (renderAnim.valuesPath != null) {

            float[] controlPoints1 = {0.0f, 0.0f};
            float[] controlPoints2 = {0.0f, 0.0f};

            if (renderAnim.keyTimes == null) {
                // With no keyTimes, each segment gets an equal share: 3 values and 900 ms give two
                // 450 ms segments.
                animationDuration /= (renderAnim.valuesPath.size() - 1);
            }

            for (int i = 1; i < renderAnim.valuesPath.size(); i++) {

                if (renderAnim.keySplines != null) {
                    // keySplines entry i-1 holds x1, y1, x2, y2 for the segment that ends at value
                    // i.
                    controlPoints1[0] = renderAnim.keySplines.get(i - 1).get(0);
                    controlPoints1[1] = renderAnim.keySplines.get(i - 1).get(1);

                    controlPoints2[0] = renderAnim.keySplines.get(i - 1).get(2);
                    controlPoints2[1] = renderAnim.keySplines.get(i - 1).get(3);

                }

                Animation pathmorph = mAniplayer.CreatePathMorphAnimation(renderAnim.valuesPath.get(i - 1), renderAnim.valuesPath.get(i));

                if (groupAnimation) {
                    // In a group, the group id is the animation id and the element id goes into
                    // the path id.
                    pathmorph.setpathId(idtoMapAnimation);
                    pathmorph.setId(renderAnim.groupId);
                } else {
                    pathmorph.setId(idtoMapAnimation);
                }

                if (renderAnim.keyTimes != null) {
                    // keyTimes are fractions of the whole duration. Values 0, 0.25 and 1 with 1000
                    // ms and begin 200 give delays 200 and 450 and durations 250 and 750.
                    pathmorph.setStartDelay((int) (renderAnim.keyTimes.get(i - 1) * animationDuration) + (int) soffset_temp);
                    pathmorph.setDuration((int) ((renderAnim.keyTimes.get(i) - renderAnim.keyTimes.get(i - 1)) * animationDuration));

                } else {
                    pathmorph.setStartDelay((int) soffset_temp);
                    pathmorph.setDuration((int) animationDuration);
                    // Segments run back to back: with begin 200 and 450 ms segments, they start at
                    // 200 and 650.
                    soffset_temp = soffset_temp + animationDuration;

                }

                if (renderAnim.keySplines != null) {
                    pathmorph.setInterpolator(BezierInterpolator.create(controlPoints1[0], controlPoints1[1], controlPoints2[0], controlPoints2[1]));
                }

                mAnimations.add(pathmorph);
            }

        }
    }
}
