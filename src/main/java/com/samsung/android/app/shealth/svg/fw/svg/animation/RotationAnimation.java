/*
 * Rotates an SVG group, its paths whose id contains mPathId, or its texts whose id contains
 * mTextId between two angles. getAnimatorSet builds an ObjectAnimator that, through the property
 * name "pathrotation", passes Rotate values (an angle plus a pivot) to setPathrotation on each
 * frame. Rotation is applied in place and incrementally: each frame undoes the angle held in mPrev
 * around its pivot, applies the new one, then keeps the new value in mPrev. For that reason a
 * parameter setter must seed mPrev before playing. For restarting repeats, a listener snapshots
 * the group transform at start and restores it on every repeat.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextNode;

import java.util.ArrayList;

/**
 * A class for evaluating rotation value
 */
public class RotationAnimation extends AnimationBase {
    /**
     * The start and end objects are changed in place by the setters; the same instances are handed
     * to the animator.
     */
    private final Rotate mStart;
    private final Rotate mEnd;
    /**
     * Holds the last rotation applied. It starts as the same object as mStart, so the first frame
     * undoes the start angle, and the shape ends up rotated by (to − from) from its pose before
     * playing.
     */
    private Rotate mPrev;
    /**
     * Reused on every frame and reset first, so no rotation carries over from a previous frame.
     */
    private final Matrix mMatrix = new Matrix();
    private final PointF mPivot;
    /**
     * Written only by the repeat listener's onAnimationStart and read on each repeat.
     */
    private Matrix mStartMatrix;
    
    /**
     * constructor
     * @param mSvgimageComponent
     */
    public RotationAnimation(SvgImageComponent mSvgimageComponent) {
        this.mSvgimageComponent = mSvgimageComponent;
        mStart = new Rotate(0f, 0f, 0f);
        mEnd = new Rotate(0f, 0f, 0f);
        mPrev = new Rotate(0f, 0f, 0f);
        mPivot = new PointF();
        
        this.mListener = null;
        this.mInterpolator = new LinearInterpolator();
        this.mRepeatcount = 0;
        this.mStartDelay = 0L;
        this.mPlaytime = 0L;
        this.mRepeatmode = 1;
        // ObjectAnimator calls setPathrotation by reflection from this name, so the evaluator must
        // produce Rotate values.
        this.mProperty = "pathrotation";
        this.mEvaluator = new FloatEvaluator();
    }
    
    @Override
    public ObjectAnimator getAnimatorSet(AnimationManager mAnimationManager) {
        
        ObjectAnimator objectanimator = ObjectAnimator.ofObject(this, mProperty, this.mEvaluator,
                mStart, mEnd);
        this.mAnimationManager = mAnimationManager;
        objectanimator.setDuration(mDuration);
        objectanimator.setStartDelay(mStartDelay);
        objectanimator.setInterpolator(mInterpolator);
        objectanimator.setRepeatCount(mRepeatcount);
        objectanimator.setRepeatMode(mRepeatmode);
        // Unlike PropertyAnimation, the animator is seeked to mPlaytime whether or not the
        // animation is file-driven.
        objectanimator.setCurrentPlayTime(mPlaytime);
        
        // Only animations that repeat in mode 1 (RESTART) get the snapshot-and-restore listener.
        if (mRepeatcount != 0 && mRepeatmode == 1) {
            objectanimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The copy keeps the snapshot fixed while the group transform keeps changing
                    // during play.
                    mStartMatrix = new Matrix(
                            mSvgimageComponent.getGroupTransform(mId));
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // mPrev goes back to the start angle, as before the first frame, because the
                    // compensation below already restores the start pose; undoing last cycle's
                    // angle again would rotate twice.
                    reset();
                    Matrix current = mSvgimageComponent.getGroupTransform(mId);
                    Matrix invert = new Matrix();
                    current.invert(invert);

                    // compensate = mStartMatrix × current⁻¹; applied after the current transform,
                    // it yields mStartMatrix, which removes the rotation left by the finished
                    // cycle.
                    Matrix compensate = new Matrix(mStartMatrix);
                    compensate.preConcat(invert);
                    mSvgimageComponent.setGroupTransformPost(mId, compensate,
                            SvgImageComponent.Transform.SCALAR);
                }

                private void reset() {
                    mPrev = mStart;
                }
            });
        }

        if (mListener != null) {
            objectanimator.addListener(mListener);
        }
        
        
        return objectanimator;
    }
    
    /**
     * It sets rotation angles and pivot
     * @param from
     * @param to
     * @param pivot
     */
    public void setParameters(int from, int to, Point pivot) {

        // Both ends share one pivot, and mPrev is pointed at mStart so that the first frame's undo
        // uses the start angle.
        mStart.degree = (float) from;
        mEnd.degree = (float) to;
        mStart.pivx = (float) pivot.x;
        mStart.pivy = (float) pivot.y;
        mEnd.pivx = (float) pivot.x;
        mEnd.pivy = (float) pivot.y;
        mPrev = mStart;
    }
    
    /**
     * Function for setting parameter values
     * @param from
     * @param to
     * @param pivot
     */
    public void setParameters(float from, float to, Point pivot) {
        
        // Same as the int overload, but fractional angles are kept.
        mStart.degree = from;
        mEnd.degree = to;
        mStart.pivx = pivot.x;
        mStart.pivy = pivot.y;
        mEnd.pivx = pivot.x;
        mEnd.pivy = pivot.y;
        mPrev = mStart;
    }
    
    /**
     * Function for setting parameter values for path
     * @param id
     * @param to
     * @param pivot
     */
    public void setParametersto(String id, int to, Point pivot) {
        // Targets the given group and rotates it from 0 up to the given angle, so the first undo
        // is a no-op.
        mId = id;

        mStart.degree = 0f;
        mEnd.degree = (float) to;
        mStart.pivx = (float) pivot.x;
        mStart.pivy = (float) pivot.y;
        mEnd.pivx = (float) pivot.x;
        mEnd.pivy = (float) pivot.y;
        mPrev = mStart;
    }
    
    /**
     * Function for setting pivot values
     * @param from
     * @param to
     */
    public void setPivotValues(float[] from, float[] to) {
        // Lets the pivot move from the start point to the end point; the angles are not touched.
        // mPrev takes the start pivot so that the first undo turns about it.
        PointF mFrom = new PointF(from[0], from[1]);
        PointF mTo = new PointF(to[0], to[1]);
        mStart.pivx = mFrom.x;
        mStart.pivy = mFrom.y;
        mEnd.pivx = mTo.x;
        mEnd.pivy = mTo.y;
        mPrev.pivx = mStart.pivx;
        mPrev.pivy = mStart.pivy;
    }
    
    /**
     * Function for handling rotation
     * @param prams
     */
    public void setPathrotation(Rotate prams) {
        mMatrix.reset();
        Matrix invertMatrix = new Matrix();
        invertMatrix.reset();
        PointF offset = new PointF(0, 0);
        mPivot.x = prams.pivx;
        mPivot.y = prams.pivy;
        // In file-driven mode, an entry in pivotList for this id shifts both the undo pivot and
        // the new pivot by the same offset.
        if (mAnimationManager.svgfileAnimation) {
            if (mAnimationManager.pivotList.get(mId) != null) {
                offset = mAnimationManager.pivotList.get(mId);
            }
        }
        // E.g. mPrev at 30° and prams at 45° about (10,10): rotating by −30 then +45 gives a net
        // +15 this frame, keeping the total rotation equal to the current angle.
        invertMatrix.setRotate(-mPrev.degree, mPrev.pivx + offset.x,
                mPrev.pivy + offset.y);
        mMatrix.setRotate(prams.degree, mPivot.x + offset.x, mPivot.y
                + offset.y);
        // Kept for the next frame's undo.
        mPrev = prams;
        
        final RenderNode groups = mSvgimageComponent.getGroupNode(mId);
        
        if (mIsPath) {
            // PathNodes are gathered first and then filtered by id; both path and animPath are
            // transformed so that the two stay aligned.
            ArrayList<PathNode> tempPathnde = new ArrayList<PathNode>();
            
            for (int i = 0; i < groups.children.size(); i++) {
                
                if (groups.children.get(i) instanceof PathNode) {
                    tempPathnde.add((PathNode) groups.children.get(i));
                    
                }
            }
            for (int j = 0; j < tempPathnde.size(); j++) {
                if (tempPathnde.get(j).id.contains(mPathId)) {
                    tempPathnde.get(j).path.transform(invertMatrix);
                    tempPathnde.get(j).path.transform(mMatrix);
                    tempPathnde.get(j).animPath.transform(invertMatrix);
                    tempPathnde.get(j).animPath.transform(mMatrix);
                }
                
            }
        } else if (mIsText) {
            for (int i = 0; i < groups.children.size(); i++) {
                if (groups.children.get(i).id.contains(mTextId) && 
                        (groups.children.get(i) instanceof TextNode)) {
                    // textmtrices is indexed by child position, in parallel with children.
                    groups.textmtrices.get(i).postConcat(invertMatrix);
                    groups.textmtrices.get(i).postConcat(mMatrix);
                }
            }
            
        } else {
            // postConcat applies the undo and then the new rotation after the group's existing
            // transform.
            groups.transform.postConcat(invertMatrix);
            groups.transform.postConcat(mMatrix);
        } 
        // The view is redrawn once per frame, after every targeted node has been updated.
        mSvgimageComponent.updataView();
    }
}
