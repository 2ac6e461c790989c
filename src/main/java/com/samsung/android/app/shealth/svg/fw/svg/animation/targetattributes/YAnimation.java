/*
 * Builds a translate-along-y animation for one SVG path or text element, appends it to a
 * caller-owned list, and returns a width/height pair. render finds the target PathNode in its
 * group and uses its bounds' left and top to make coordinates relative to the element, then parses
 * the begin delay. For mode 1 it draws one straight AnimatorPath on y from the from value to the
 * to value, mapped through the root matrix. A paired x node given at construction supplies the x
 * ends once, after which the flag is cleared. Only mode 1 produces an animation, and calcMode is
 * not read.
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

/**
 * @brief YAnimation.java class is used to create animation for translate y.
 */
public class YAnimation {

    private final Svg mSvg;
    private final AnimationPlayer mAniplayer;
    /**
     * Caller-owned list that render appends to; nothing here removes entries.
     */
    private final List<Animation> mAnimations;
    /**
     * Width and height that render returns: the constructor's values when visited is true,
     * otherwise the measured path bounds.
     */
    private float mHeight = 1.0f;
    private float mWidth = 1.0f;
    /**
     * True while the paired node's from/to should fill the x coordinate; it is cleared after one
     * mode 1 call.
     */
    private boolean mXyPresent = false;
    private RendererAnimation mXyNode = null;
    private boolean mVisited = false;

    /**
     * default constructor
     *
     * @param svg object
     * @param aniplayer object
     * @param animations list of animation objects
     * @param height of a group
     * @param width of a group
     * @param xyPresent translate x present in a group or not
     * @param node Animation node
     * @param visited a node is visited or not
     */
    public YAnimation(final Svg svg, final AnimationPlayer aniplayer, final List<Animation> animations, final float height, final float width, final boolean xyPresent, final RendererAnimation node, final boolean visited) {
        mSvg = svg;
        mAniplayer = aniplayer;
        mAnimations = animations;
        mXyPresent = xyPresent;
        mXyNode = node;
        mVisited = visited;
        mHeight = height;
        mWidth = width;
    }

    /**
     * @method render
     * @brief to create list of animaion objects.
     * @param rendererAnimation class object.
     * @param id path id
     * @param time duration time
     * @param isPath is path
     * @param isText is text
     * @param Matrix Svg Image root matrix
     * @param mode animate y mode
     */
    public PointF render(final RendererAnimation rendererAnimation, final String id, final float time, final boolean isPath,
                         final boolean isText, final Matrix Matrix, final int mode) {
        RectF path_bounds = new RectF();
        int i = 0;
        // Scans for the first child that is a PathNode whose id matches id, ignoring case. The
        // scan stops only on a match, so the group must contain one.
        while (!mSvg.parser.pathmap.get(rendererAnimation.groupId).children.get(i).id.equalsIgnoreCase(id) || !(mSvg.parser.pathmap.get(rendererAnimation.groupId).children.get(i) instanceof PathNode)) {
            i++;

        }
        ((PathNode) mSvg.parser.pathmap.get(rendererAnimation.groupId).children.get(i)).path.computeBounds(path_bounds, true);
        // The bounds' left and top are the reference that absolute values are made relative to.
        float position[] = {path_bounds.left, path_bounds.top};

        if (!mVisited) {
            mHeight = path_bounds.bottom - path_bounds.top;
            mWidth = path_bounds.right - path_bounds.left;
        }

        // The first begin entry gives the delay unless it contains indefinite. A null list or a
        // parse failure leaves 0.
        float Begin = 0.0f;
        if (rendererAnimation.begin != null) {
            try {
                if (!rendererAnimation.begin.get(0).contains("indefinite")) {
                    Begin = Float.parseFloat(rendererAnimation.begin.get(0));
                } else {
                    Begin = 0.0f;
                }
            } catch (Exception e) {
                Begin = 0.0f;
                e.printStackTrace();
            }
        }

        // Only mode 1 is handled; any other mode adds nothing and just returns the size.
        switch (mode) {
            case 1:
                float[] start = {0.0f, 0.0f};
                // The x ends come from the paired node, relative to the path's left edge.
                if (mXyPresent) {
                    start[0] = Float.parseFloat(mXyNode.from) - position[0];
                    start[1] = Float.parseFloat(mXyNode.to) - position[0];
                    mXyPresent = false;
                }
                String str;
                str = " +";
                String[] fromArr = rendererAnimation.from.split(str);
                String[] toArr = rendererAnimation.to.split(str);


                int count = 0;
                float from[] = {0.0f, 0.0f};
                float To[] = {0.0f, 0.0f};
                Animation animation;
                AnimatorPath path = new AnimatorPath();

                // With count 0, index 1 is y: the first space-separated token minus top, so
                // from="30" with top 10 gives 20.
                from[count + 1] = Float.parseFloat(fromArr[count]) - position[count + 1];
                To[count + 1] = Float.parseFloat(toArr[count]) - position[count + 1];

                from[count] = start[0];
                To[count] = start[1];

                Matrix.mapPoints(from);
                Matrix.mapPoints(To);

                path.moveTo(from[count], from[1]);
                path.lineTo(To[count], To[1]);
                PointF pivotpoint;
                // The pivot is the root matrix's image of the local origin.
                float[] PathEndPoint = {0.0f, 0.0f};
                Matrix.mapPoints(PathEndPoint);
                pivotpoint = new PointF(PathEndPoint[0], PathEndPoint[1]);
                animation = mAniplayer.CreateTranslateAnimation(path, pivotpoint);
                // A path target gets the path id plus the group id, a text target gets the text id
                // plus the group id, and anything else gets only id.
                if (isPath) {
                    animation.setpathId(id);
                    animation.setId(rendererAnimation.groupId);
                } else if (isText) {
                    animation.settextId(id);
                    animation.setId(rendererAnimation.groupId);
                } else {
                    animation.setId(id);
                }
                // The delay and duration are truncated to int, and the animation spans the whole
                // time.
                animation.setStartDelay((int) Begin);
                animation.setDuration((int) time);
                mAnimations.add(animation);
                break;
        }

        // Returns width in x and height in y.
        PointF mpivot = new PointF();
        mpivot.set(mWidth, mHeight);
        return mpivot;
    }

}
