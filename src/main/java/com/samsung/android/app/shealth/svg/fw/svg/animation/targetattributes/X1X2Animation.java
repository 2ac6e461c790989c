/*
 * Builds the scale animations for moving one end of a path: the path is stretched horizontally
 * about its opposite edge so that the moved end reaches the new coordinate. render finds the path
 * in its group and measures its bounds. It computes the from and to factors, then appends two
 * animations to the list given to the constructor: an instant scale to the from factor and a tween
 * over duration. It returns the implied new width together with the height.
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

public class X1X2Animation {

    private final AnimationPlayer mAniplayer;
    private final List<Animation> mAnimations;
    private final Svg mSvg;

    public X1X2Animation(Svg svg, AnimationPlayer animationPlayer, List<Animation> animations) {
        mAniplayer = animationPlayer;
        mAnimations = animations;
        mSvg = svg;
    }

    /**
     * id names the path inside group animations.groupId; animationFromValue[0],
     * animationToValue[0] and the first begin entry must parse as floats.
     */
    public PointF render(RendererAnimation animations, String id,
                         float duration, boolean useMatrixOrScaleRatioScale,
                         Matrix animationTransformMatrix, String[] animationFromValue,
                         String[] animationToValue, boolean getHeightFromAnimationByUser,
                         float animaionWidth, float animaionHeight) {
        Animation mAnimation;
        PointF pathsize;
        float deltaWidth;
        float animDelta;

        RectF rectf = new RectF();
        // Scans for the PathNode child whose id matches id, ignoring case; the code relies on one
        // existing.
        int index = 0;
        while (!mSvg.parser.pathmap.get(animations.groupId).children.get(index).id
                .equalsIgnoreCase(id)
                || !(mSvg.parser.pathmap.get(animations.groupId).children.get(index) instanceof PathNode)) {
            index++;
        }
        ((PathNode) mSvg.parser.pathmap.get(animations.groupId).children.get(index)).path
                .computeBounds(rectf, true);

        if (!getHeightFromAnimationByUser) {
            animaionHeight = rectf.bottom - rectf.top;
            animaionWidth = rectf.right - rectf.left;
        }
        // The width falls back to 1 before the ratios use it.
        if (animaionWidth == 0) {
            animaionWidth = 1;
        }
        if (animaionHeight == 0) {
            animaionHeight = 1;
        }

        // Any attributeName other than x2 pivots on the right edge, and a factor is the new end's
        // distance to it: right 60, width 50 and from 20 give 0.8.
        float point[] = {rectf.right, (rectf.top + rectf.bottom) / 2};
        deltaWidth = (rectf.right - Float.parseFloat(animationFromValue[0])) / animaionWidth;
        animDelta = (rectf.right - Float.parseFloat(animationToValue[0])) / animaionWidth;
        // For x2 the pivot is the left edge and each factor is the new x2's distance to it: left 10,
        // width 50, x2 60 gives (60 - 10) / 50 = 1.
        if (animations.attributeName.equalsIgnoreCase("x2")) {
            point[0] = rectf.left;
            point[1] = (rectf.top + rectf.bottom) / 2;
            deltaWidth = (Float.parseFloat(animationFromValue[0]) - rectf.left)
                    / animaionWidth;
            animDelta = (Float.parseFloat(animationToValue[0]) - rectf.left)
                    / animaionWidth;
        }
        animationTransformMatrix.mapPoints(point);
        PointF center1 = new PointF(point[0], point[1]);
        // A from value lying on the pivot edge gives 0, which becomes 0.01 / width so the ratio
        // below stays finite.
        if (deltaWidth == 0) {
            deltaWidth = (float) 0.01 / animaionWidth;
        }

        float begin = Float.parseFloat(animations.begin.get(0));
        mAnimation = mAniplayer.CreateScaleAnimation(1, deltaWidth, 1, 1, center1);
        if (useMatrixOrScaleRatioScale == true) {
            mAnimation.setpathId(id);
            mAnimation.setId(animations.groupId);
        } else {
            mAnimation.setId(id);
        }
        mAnimation.setStartDelay((int) begin);
        mAnimation.setDuration(1);
        mAnimations.add(mAnimation);

        // The tween's target is relative to the from factor: from 0.8 and to 1.0 give 1.25.
        mAnimation = mAniplayer.CreateScaleAnimation(1, animDelta / deltaWidth, 1, 1, center1);
        if (useMatrixOrScaleRatioScale == true) {
            mAnimation.setpathId(id);
            mAnimation.setId(animations.groupId);
        } else {
            mAnimation.setId(id);
        }
        mAnimation.setStartDelay((int) begin);
        mAnimation.setDuration((int) duration);
        mAnimations.add(mAnimation);

        pathsize = new PointF();
        // The new width is the ratio times the width, so 1.25 * 50 gives 62.5, and the height is
        // returned unchanged.
        pathsize.set((animDelta / deltaWidth) * animaionWidth, animaionHeight);
        return pathsize;
    }

}
