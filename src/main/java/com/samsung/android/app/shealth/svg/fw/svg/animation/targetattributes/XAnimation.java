/*
 * Builds translate-along-x animations for one SVG path or text element, appends them to a list
 * shared with the caller, and returns a width/height pair for the element. render first finds the
 * target PathNode in its group and takes its bounds. The left and top edges of those bounds turn
 * absolute SVG coordinates into offsets from the element. It then parses the begin delay and picks
 * a branch by calcMode and mode. Each branch builds straight-line AnimatorPath segments in local
 * space, maps their points through the root matrix, and hands them to the AnimationPlayer. A
 * paired y node given at construction can supply the other axis, but the first mode 1 or mode 3
 * call clears that flag.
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

import unnamed.BezierInterpolator;

/**
 * @brief XAnimation.java class is used to create animation for translate x.
 */
public class XAnimation {

    /**
     * Element height and width that render returns. The constructor's values are kept when the
     * node was already visited; otherwise render replaces them with the measured path bounds.
     */
    private float mHeight = 1.0f;
    private float mWidth = 1.0f;
    /**
     * True while the paired node's from/to should fill the y coordinate. render clears it after
     * one use in mode 1 or 3, so later calls on this instance start y at zero.
     */
    private boolean mXyPresent = false;
    /**
     * Paired node whose from and to strings are parsed as floats for the y axis; it is read only
     * while mXyPresent is true.
     */
    private RendererAnimation mXyNode = null;
    /**
     * When true, render keeps the constructor's height and width instead of measuring the path.
     */
    private boolean mVisited = false;

    private final Svg mSvg;
    private final AnimationPlayer mAniplayer;
    /**
     * Caller-owned list that every render call appends to; nothing here removes or clears entries.
     */
    private final List<Animation> mAnimations;

    /**
     * default constructor
     *
     * @param svg object
     * @param aniplayer object
     * @param animations list of animation objects
     * @param height of a group
     * @param width of a group
     * @param xyPresent translate y present in a group or not
     * @param node Animation node
     * @param visited a node is visited or not
     */
    public XAnimation(final Svg svg, final AnimationPlayer aniplayer, final List<Animation> animations, final float height, final float width, final boolean xyPresent, final RendererAnimation node, final boolean visited) {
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
     * @param mode animate x mode
     */
    public PointF render(final RendererAnimation rendererAnimation, final String id, final float time, final boolean isPath,
                         final boolean isText, final Matrix Matrix, final int mode) {
        // Scans the group's children for the first one that is a PathNode whose id equals id,
        // ignoring case. The scan stops only on a match, so the group named by groupId must
        // contain such a child.
        RectF path_bounds = new RectF();
        int i = 0;
        while (!mSvg.parser.pathmap.get(rendererAnimation.groupId).children.get(i).id.equalsIgnoreCase(id) || !(mSvg.parser.pathmap.get(rendererAnimation.groupId).children.get(i) instanceof PathNode)) {
            i++;
        }
        ((PathNode) mSvg.parser.pathmap.get(rendererAnimation.groupId).children.get(i)).path.computeBounds(path_bounds, true);
        float position[] = {path_bounds.left, path_bounds.top};

        if (!mVisited) {
            mHeight = path_bounds.bottom - path_bounds.top;
            mWidth = path_bounds.right - path_bounds.left;
        }

        // The start delay comes from the first begin entry and is parsed as a float unless it
        // contains indefinite, which gives 0. A parse failure also falls back to 0 after the stack
        // trace is printed, and a null begin list leaves 0.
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


        // Discrete calcMode gives every animation a duration of 1, so the element jumps to each
        // value at its start delay; the other branch spreads durations over time.
        if (rendererAnimation.calcMode != null && rendererAnimation.calcMode.equalsIgnoreCase("discrete")) {
            float[] start = {0.0f, 0.0f};
            float[] PathEndPoint = {0.0f, 0.0f};

            // The pivot is the root matrix's image of the local origin, and every animation in
            // this branch shares it.
            Matrix.mapPoints(PathEndPoint);
            PointF pivotpoint = new PointF(PathEndPoint[0], PathEndPoint[1]);

            switch (mode) {
                case 1:
                    // Fills the y ends from the paired node, relative to the path's top, then
                    // clears the flag so the pair is used only once.
                    if (mXyPresent) {
                        start[0] = Float.parseFloat(mXyNode.from) - position[1];
                        start[1] = Float.parseFloat(mXyNode.to) - position[1];
                        mXyPresent = false;
                    }
                    String str;
                    // The regex splits on runs of spaces; only the first token of from and of to
                    // is used as the x value.
                    str = " +";
                    String[] fromArr = rendererAnimation.from.split(str);
                    String[] toArr = rendererAnimation.to.split(str);

                    int count = 0;
                    float from[] = {0.0f, 0.0f};
                    float To[] = {0.0f, 0.0f};
                    Animation animation;
                    AnimatorPath path = new AnimatorPath();
                    AnimatorPath pathn = new AnimatorPath();

                    // With count 0, index 0 holds x (value minus left), and index (count + 1) % 2
                    // = 1 holds y taken from start.
                    from[count] = Float.parseFloat(fromArr[count]) - position[count];
                    To[count] = Float.parseFloat(toArr[count]) - position[count];

                    from[(count + 1) % 2] = start[0];
                    To[(count + 1) % 2] = start[1];

                    // mapPoints rewrites both arrays in place with root-matrix coordinates before
                    // the line is drawn.
                    Matrix.mapPoints(from);
                    Matrix.mapPoints(To);

                    path.moveTo(from[count], from[1]);
                    path.lineTo(To[count], To[1]);
                    pathn.moveTo(from[count], from[1]);
                    pathn.lineTo(from[count] - To[count], To[1]);

                    animation = mAniplayer.CreateTranslateAnimation(path, pivotpoint);
                    // A path target gets the path id plus the group id, a text target gets the
                    // text id plus the group id, and anything else gets only id. The same choice
                    // repeats for every animation below.
                    if (isPath) {
                        animation.setpathId(id);
                        animation.setId(rendererAnimation.groupId);
                    } else if (isText) {
                        animation.settextId(id);
                        animation.setId(rendererAnimation.groupId);
                    } else {
                        animation.setId(id);
                    }

                    // The delay is truncated to int, and the duration of 1 makes the move a jump.
                    animation.setStartDelay((int) Begin);
                    animation.setDuration(1);
                    mAnimations.add(animation);
                    break;
                case 2:
                    start = new float[] {0.0f, 0.0f};
                    PathEndPoint = new float[] {0.0f, 0.0f};
                    start[1] = 0.0f;
                    PathEndPoint[1] = 0.0f;
                    // Discrete values are spaced time / count apart. Values [10,20,40] with time
                    // 900 give Dur 300 and jumps at Begin, Begin+300 and Begin+600.
                    float Dur = time / (rendererAnimation.values.size());
                    // The first jump goes from the local origin to the first value minus left.
                    PathEndPoint[0] = Float.parseFloat(rendererAnimation.values.get(0)) - position[0];

                    Animation animationt;
                    AnimatorPath mPath = new AnimatorPath();
                    AnimatorPath mPathn = new AnimatorPath();
                    Matrix.mapPoints(start);
                    Matrix.mapPoints(PathEndPoint);

                    mPath.moveTo(start[0], start[1]);
                    mPath.lineTo(PathEndPoint[0], PathEndPoint[1]);

                    mPathn.moveTo(start[0], start[1]);
                    mPathn.lineTo((start[0] - PathEndPoint[0]), PathEndPoint[1]);

                    animationt = mAniplayer.CreateTranslateAnimation(mPath, pivotpoint);
                    if (isPath) {
                        animationt.setpathId(id);
                        animationt.setId(rendererAnimation.groupId);
                    } else if (isText) {
                        animationt.settextId(id);
                        animationt.setId(rendererAnimation.groupId);
                    } else {
                        animationt.setId(id);
                    }

                    animationt.setStartDelay((int) Begin);
                    animationt.setDuration(1);
                    mAnimations.add(animationt);

                    // Each later jump is the difference between neighbouring values, drawn from
                    // the origin, so it is a step rather than an absolute position: 20 followed by
                    // 40 gives a step of 20.
                    for (int j = 1; j < rendererAnimation.values.size(); j++) {
                        Animation animn;
                        start[0] = 0.0f;
                        start[1] = 0.0f;
                        PathEndPoint[0] = Float.parseFloat(rendererAnimation.values.get(j)) - Float.parseFloat(rendererAnimation.values.get(j - 1));
                        PathEndPoint[1] = 0.0f;

                        AnimatorPath mPathN = new AnimatorPath();
                        Matrix.mapPoints(start);
                        Matrix.mapPoints(PathEndPoint);

                        mPathN.moveTo(start[0], start[1]);
                        mPathN.lineTo(PathEndPoint[0], PathEndPoint[1]);

                        animn = mAniplayer.CreateTranslateAnimation(mPathN, pivotpoint);
                        if (isPath) {
                            animn.setpathId(id);
                            animn.setId(rendererAnimation.groupId);
                        } else if (isText) {
                            animn.settextId(id);
                            animn.setId(rendererAnimation.groupId);
                        } else {
                            animn.setId(id);
                        }
                        // Delay is Begin + j*Dur, computed in long after Dur is truncated.
                        animn.setStartDelay((long) Begin + ((long) j * (long) Dur));
                        animn.setDuration(1);
                        mAnimations.add(animn);
                    }
                    break;
                case 3:
                    // Same one-time use of the paired node's y ends as mode 1.
                    if (mXyPresent) {
                        start[0] = Float.parseFloat(mXyNode.from) - position[1];
                        start[1] = Float.parseFloat(mXyNode.to) - position[1];
                        mXyPresent = false;
                    }
                    // keyTimes moves the jump. With two entries it lands at keyTimes[1] of time,
                    // so 0.5 with time 1000 adds 500. Any other count adds half of time, and a
                    // null list leaves Begin unchanged.
                    if (rendererAnimation.keyTimes != null) {
                        if (rendererAnimation.keyTimes.size() == 2) {
                            Begin = Begin + rendererAnimation.keyTimes.get(1) * time;
                        } else {
                            Begin = Begin + time / (float) 2;
                        }
                    }
                    String stri = " +";
                    // Only to is read here. The x start stays at local 0, and y comes from start.
                    String[] toArrp = rendererAnimation.to.split(stri);
                    float fromp[] = {0.0f, 0.0f};
                    float Top[] = {0.0f, 0.0f};
                    Animation animationp;
                    AnimatorPath from_to_path = new AnimatorPath();
                    AnimatorPath to_from_path = new AnimatorPath();


                    Top[0] = Float.parseFloat(toArrp[0]) - position[0];

                    fromp[1] = start[0];
                    Top[1] = start[1];
                    Matrix.mapPoints(fromp);
                    Matrix.mapPoints(Top);

                    from_to_path.moveTo(fromp[0], fromp[1]);
                    from_to_path.lineTo(Top[0], Top[1]);

                    to_from_path.moveTo(fromp[0], fromp[1]);
                    // This line mirrors the end across the start: from x 5 and to x 45 give an end
                    // of -35.
                    to_from_path.lineTo(fromp[0] - (Top[0] - fromp[0]), Top[1]);

                    animationp = mAniplayer.CreateTranslateAnimation(from_to_path, pivotpoint);

                    if (isPath) {
                        animationp.setpathId(id);
                        animationp.setId(rendererAnimation.groupId);
                    } else if (isText) {
                        animationp.settextId(id);
                        animationp.setId(rendererAnimation.groupId);
                    } else {
                        animationp.setId(id);
                    }
                    // Without keyTimes the jump waits time / (token count + 1) after Begin: one
                    // token with time 1000 gives a delay of Begin + 500.
                    if (rendererAnimation.keyTimes != null) {
                        animationp.setStartDelay((int) Begin);
                    } else {
                        animationp.setStartDelay((int) (time / (toArrp.length + 1)) + (int) Begin);
                    }
                    animationp.setDuration(1);
                    mAnimations.add(animationp);
                    // When fill is absent, a second one-unit animation along the mirrored path is
                    // added at Begin + time.
                    if (rendererAnimation.fill == null) {

                        Animation reanimationp = mAniplayer.CreateTranslateAnimation(to_from_path, pivotpoint);

                        if (isPath) {
                            reanimationp.setpathId(id);
                            reanimationp.setId(rendererAnimation.groupId);
                        } else if (isText) {
                            reanimationp.settextId(id);
                            reanimationp.setId(rendererAnimation.groupId);
                        } else {
                            reanimationp.setId(id);
                        }
                        reanimationp.setStartDelay((int) Begin + (int) (time));
                        reanimationp.setDuration(1);
                        mAnimations.add(reanimationp);
                    }
                    break;
            }
        } else {
            // Same origin-based pivot as the discrete branch; here animations last the given time
            // or an equal share of it.
            float[] start = {0.0f, 0.0f};
            float[] PathEndPoint = {0.0f, 0.0f};
            Matrix.mapPoints(PathEndPoint);
            PointF pivotpoint = new PointF(PathEndPoint[0], PathEndPoint[1]);
            switch (mode) {
                case 1:
                    if (mXyPresent) {
                        start[0] = Float.parseFloat(mXyNode.from) - position[1];
                        start[1] = Float.parseFloat(mXyNode.to) - position[1];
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
                    // As in the discrete mode 1, x is the first token minus left and y comes from
                    // the paired node or stays 0.
                    from[count] = Float.parseFloat(fromArr[count]) - position[count];
                    To[count] = Float.parseFloat(toArr[count]) - position[count];

                    from[(count + 1) % 2] = start[0];
                    To[(count + 1) % 2] = start[1];
                    Matrix.mapPoints(from);
                    Matrix.mapPoints(To);
                    path.moveTo(from[count], from[1]);
                    path.lineTo(To[count], To[1]);
                    animation = mAniplayer.CreateTranslateAnimation(path, pivotpoint);
                    if (isPath) {
                        animation.setpathId(id);
                        animation.setId(rendererAnimation.groupId);
                    } else if (isText) {
                        animation.settextId(id);
                        animation.setId(rendererAnimation.groupId);
                    } else {
                        animation.setId(id);
                    }
                    animation.setStartDelay((int) Begin);
                    // The duration is the whole time, truncated to int, so the move glides from
                    // from to to.
                    animation.setDuration((int) time);
                    mAnimations.add(animation);
                    break;
                case 2:
                    start = new float[] {0.0f, 0.0f};
                    PathEndPoint = new float[] {0.0f, 0.0f};
                    float[] dSetCntl = new float[] {0.0f, 0.0f};
                    float[] cSetCntl = new float[] {0.0f, 0.0f};
                    start[1] = 0.0f;
                    PathEndPoint[1] = 0.0f;
                    // Values split time into size - 1 equal segments. Values [0,100,50] with time
                    // 1000 give Dur 500: segment 0 runs from 0 to 100 at Begin, and segment 1 runs
                    // from 100 to 50 at Begin+500.
                    float Dur = time / (rendererAnimation.values.size() - 1);
                    for (int k = 0; k < rendererAnimation.values.size() - 1; k++) {
                        // keySplines entry k holds four numbers. The first two and last two become
                        // the Bezier control points for segment k, and without keySplines no
                        // interpolator is set.
                        if (rendererAnimation.keySplines != null) {
                            dSetCntl[0] = rendererAnimation.keySplines.get(k).get(0);
                            dSetCntl[1] = rendererAnimation.keySplines.get(k).get(1);
                            cSetCntl[0] = rendererAnimation.keySplines.get(k).get(2);
                            cSetCntl[1] = rendererAnimation.keySplines.get(k).get(3);
                        }

                        // Unlike the discrete branch, both segment ends are absolute values made
                        // relative to left.
                        start[0] = Float.parseFloat(rendererAnimation.values.get(k)) - position[0];
                        start[1] = 0.0f;
                        PathEndPoint[0] = Float.parseFloat(rendererAnimation.values.get(k + 1)) - position[0];
                        PathEndPoint[1] = 0.0f;
                        Animation animn;
                        AnimatorPath mPathn = new AnimatorPath();
                        Matrix.mapPoints(start);
                        Matrix.mapPoints(PathEndPoint);
                        mPathn.moveTo(start[0], start[1]);
                        mPathn.lineTo(PathEndPoint[0], PathEndPoint[1]);
                        animn = mAniplayer.CreateTranslateAnimation(mPathn, pivotpoint);
                        if (isPath) {
                            animn.setpathId(id);
                            animn.setId(rendererAnimation.groupId);
                        } else if (isText) {
                            animn.settextId(id);
                            animn.setId(rendererAnimation.groupId);
                        } else {
                            animn.setId(id);
                        }
                        if (rendererAnimation.keySplines != null) {
                            animn.setInterpolator(BezierInterpolator.create(dSetCntl[0], dSetCntl[1], cSetCntl[0], cSetCntl[1]));
                        }
                        // Segment k starts at Begin + k*Dur and lasts Dur, so the segments play
                        // back to back.
                        animn.setStartDelay((long) Begin + ((long) k * (long) Dur));
                        animn.setDuration((int) Dur);
                        mAnimations.add(animn);
                    }
                    break;
                case 3:
                    // Same one-time use of the paired node's y ends as the other modes.
                    if (mXyPresent) {
                        start[0] = Float.parseFloat(mXyNode.from) - position[1];
                        start[1] = Float.parseFloat(mXyNode.to) - position[1];
                        mXyPresent = false;
                    }
                    // Same keyTimes shift of Begin as the discrete mode 3.
                    if (rendererAnimation.keyTimes != null) {
                        if (rendererAnimation.keyTimes.size() == 2) {
                            Begin = Begin + rendererAnimation.keyTimes.get(1) * time;
                        } else {
                            Begin = Begin + time / (float) 2;
                        }
                    }
                    String stri = " +";
                    String[] toArrp = rendererAnimation.to.split(stri);
                    float fromp[] = {0.0f, 0.0f};
                    float Top[] = {0.0f, 0.0f};
                    Animation animationp;
                    AnimatorPath mPath = new AnimatorPath();
                    Top[0] = Float.parseFloat(toArrp[0]) - position[0];
                    fromp[1] = start[0];
                    Top[1] = start[1];
                    Matrix.mapPoints(fromp);
                    Matrix.mapPoints(Top);
                    mPath.moveTo(fromp[0], fromp[1]);
                    mPath.lineTo(Top[0], Top[1]);
                    // Durp is time / (token count + 1): one token with time 1000 gives 500. It is
                    // used as the duration and, without keyTimes, as extra delay.
                    float Durp = time / (float) (toArrp.length + 1);
                    animationp = mAniplayer.CreateTranslateAnimation(mPath, pivotpoint);
                    if (isPath) {
                        animationp.setpathId(id);
                        animationp.setId(rendererAnimation.groupId);
                    } else if (isText) {
                        animationp.settextId(id);
                        animationp.setId(rendererAnimation.groupId);
                    } else {
                        animationp.setId(id);
                    }
                    if (rendererAnimation.keyTimes != null) {
                        animationp.setStartDelay((int) Begin);
                        animationp.setDuration((int) Durp);
                    } else {
                        animationp.setStartDelay((int) Begin + (int) Durp);
                        animationp.setDuration((int) Durp);
                    }
                    mAnimations.add(animationp);
                    break;
            }
        }
        // Returns width in x and height in y, taken from the constructor or the measured bounds. A
        // mode other than 1, 2 or 3 adds no animation but still reaches this line.
        PointF mpivot = new PointF();
        mpivot.set(mWidth, mHeight);
        return mpivot;
    }

}
