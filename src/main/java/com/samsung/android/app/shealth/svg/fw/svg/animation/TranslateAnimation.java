/*
 * Moves an SVG group, its matching paths or its matching text nodes along a path of points, and
 * can turn them to face the direction of travel. getAnimatorSet feeds the path's points as
 * keyframes to an ObjectAnimator whose property name "pathtranslate" makes it call
 * setPathtranslate each frame. Each call applies only the step from the previous point (mXx, mYy),
 * so the transforms accumulate. The running total goes into the manager's pivotList under mId,
 * where ScaleAnimation reads it as a pivot offset. For restarting repeats, a listener restores the
 * starting transform, reference point and heading.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextNode;

import java.util.ArrayList;

public class TranslateAnimation extends AnimationBase {
    private final Matrix mMatrix = new Matrix();
    private final AnimatorPath mPath;
    /**
     * Total translation applied so far in this cycle; this same object is stored in pivotList.
     */
    private PointF mTemppivot = new PointF(0,0) ;
    /**
     * Together with mYy, the point reached by the previous frame, from which the next step is
     * measured.
     */
    private float mXx;
    private float mYy;
    /**
     * Heading in degrees of the previous step; before the first frame it holds the offset set by
     * setAutorotate.
     */
    private  double mDiffangle=0;
    private boolean mAutoRotate =false;
    private Matrix mStartMatrix;
    private float mStartXx;
    private float mStartYy;
    private double mStartDiffangle;


    public TranslateAnimation(SvgImageComponent svg1) {
        mSvgimageComponent=svg1;
        mListener=null;
        // Default path, replaced whenever setParameters runs.
        mPath = new AnimatorPath();
        mPath.moveTo(0, 0);
        mPath.lineTo(0, 300);
        mPath.curveTo(100, 0, 300, 900, 400, 500);
        mInterpolator = new LinearInterpolator();
        mRepeatcount=0;
        mStartDelay=0;
        mPlaytime = 0;
        mRepeatmode = ObjectAnimator.RESTART;
        mProperty = "pathtranslate";
        mEvaluator = new PathEvaluator();
    }
    @Override
    public ObjectAnimator getAnimatorSet(AnimationManager an) {
        // Every point of mPath becomes a keyframe for PathEvaluator.
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(this, mProperty, mEvaluator, mPath.getPoints().toArray());
        // Set before the seek below, because seeking can invoke setPathtranslate, which uses the
        // manager.
        mAnimationManager= an;
        objectAnimator.setDuration(mDuration);
        objectAnimator.setStartDelay(mStartDelay);
        objectAnimator.setRepeatCount(mRepeatcount);
        objectAnimator.setRepeatMode(mRepeatmode);
        objectAnimator.setInterpolator(mInterpolator);
        if(!mAnimationManager.svgfileAnimation)
            objectAnimator.setCurrentPlayTime(mPlaytime);
        if(mRepeatcount!=0 && mRepeatmode == ObjectAnimator.RESTART)
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mStartMatrix = new android.graphics.Matrix(mSvgimageComponent.getGroupTransform(mId));
                // Saved so that a repeat restarts the step and heading calculations from the same
                // reference.
                mStartXx = mXx;
                mStartYy = mYy;
                mStartDiffangle = mDiffangle;
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                reset();
                // Bring the group transform back to the one captured at start before the next cycle
                Matrix mainMatrix = mSvgimageComponent.getGroupTransform(mId);
                Matrix invertedInitialMatrix = new Matrix();
                mainMatrix.invert(invertedInitialMatrix);
                Matrix residualMatrix = new Matrix(mStartMatrix);
                residualMatrix.preConcat(invertedInitialMatrix);
                mSvgimageComponent.setGroupTransformPost(mId, residualMatrix, SvgImageComponent.Transform.SCALAR ) ;
            }
            private void reset() {
                // A fresh object, so pivotList keeps the last cycle's total until the next frame
                // stores this one.
                mTemppivot = new PointF(0,0) ;
                mXx = mStartXx;
                mYy = mStartYy;
                mDiffangle = mStartDiffangle;
            }
        });
        if(mListener!=null)
            objectAnimator.addListener(mListener);
        return objectAnimator;
    }
    public void setParameters(AnimatorPath path,android.graphics.Point peviot){
        // Clearing first replaces the previous points instead of appending to them; the pivot
        // point is the reference that the first step is measured from.
        mPath.getPoints().clear();
        mPath.getPoints().addAll(path.getPoints());
        mXx = peviot.x;
        mYy = peviot.y;
    }
    public void setParameters(AnimatorPath path, PointF peviot){
        mPath.getPoints().clear();
        mPath.getPoints().addAll(path.getPoints());
        mXx = peviot.x;
        mYy = peviot.y;
    }
    /**
     * 1 aims along the direction of travel and 2 adds a half-turn offset; any other value leaves
     * the settings unchanged.
     */
    public void setAutorotate(int Orient){
        if(Orient == 1) {
            mDiffangle = 0;
            mAutoRotate = true;
        }
        else if(Orient==2){
            mDiffangle = -180;
            mAutoRotate = true;
        }
    }
    public void setPathtranslate(PathPoint newLoc) {
        if (newLoc !=null) {
            // From (10,20) to (13,24) the step is (3,4), and the heading is atan2(4,3) ≈ 53.1°.
            float translateX = newLoc.mx - mXx;
            float translatey = newLoc.my - mYy;
            double diffangle ;
            // atan2 gives the heading in all four quadrants; no movement gives 0.
            if( translateX!= 0 || translatey != 0)
                diffangle = Math.atan2(translatey, translateX);
            else
                diffangle = 0;
            double angle = Math.toDegrees(diffangle);
            // This frame's rotation is the change in heading: 30° followed by 45° gives 15°. On
            // the first frame with orientation 2, a heading of 90° gives 90 − (−180) = 270°.
            diffangle = angle - mDiffangle;
            mDiffangle = diffangle;
            mTemppivot.x = mTemppivot.x+translateX;
            mTemppivot.y = mTemppivot.y+translatey;
            // pivotList ends up mapping mId to the running total, which ScaleAnimation adds to its
            // pivot.
            if (mAnimationManager.pivotList.get(mId) != null) {
                mAnimationManager.pivotList.remove(mId);
            }
            mAnimationManager.pivotList.put(mId, mTemppivot);
            mMatrix.reset();
            mMatrix.setTranslate(translateX, translatey);
            if (mAutoRotate == true) {
                // The rotation is about the new location and is applied after the step's
                // translation.
                mMatrix.postRotate((float)diffangle,newLoc.mx,newLoc.my);
            }
            RenderNode tmp = mSvgimageComponent.getGroupNode(mId);

            if (mIsPath) {
                ArrayList<PathNode> tmpPathNode = new ArrayList<>();
                for (int i = 0; i < tmp.children.size(); i++) {
                    if (tmp.children.get(i) instanceof PathNode)
                        tmpPathNode.add((PathNode) tmp.children.get(i));
                }
                for (int i = 0; i < tmpPathNode.size(); i++) {
                            if(tmpPathNode.get(i).id.contains(mPathId)) {
                                // Both path and animPath move in place, so ScaleAnimation, which
                                // rebuilds path from animPath, keeps the translation.
                                tmpPathNode.get(i).path.transform(mMatrix);
                                tmpPathNode.get(i).animPath.transform(mMatrix);
                            }
                }
            }
            else if(mIsText) {
                for(int i =0;i<tmp.children.size();i++) {
                    if(tmp.children.get(i).id.contains(mTextId) && tmp.children.get(i) instanceof TextNode) {
                        // Every text matrix of the group receives the step, once for each matching
                        // text child.
                        for (int j = 0; j < tmp.textmtrices.size(); j++) {
                            tmp.textmtrices.get(j).postConcat(mMatrix);
                        }
                    }
                }
            }
            else {
                // The group transform accumulates each step.
                tmp.transform.postConcat(mMatrix);
            }
            // Becomes the reference for the next step; the raw heading is saved, so the next
            // frame's rotation is only the change in heading.
            mXx = newLoc.mx;
            mYy = newLoc.my;
            mDiffangle = angle;
            mSvgimageComponent.updataView();
        }
    }
}
