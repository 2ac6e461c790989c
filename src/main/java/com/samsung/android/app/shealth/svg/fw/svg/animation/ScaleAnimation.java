/*
 * Animates a scale between two factor pairs on an SVG group, on its matching paths or on its
 * matching text nodes. getAnimatorSet builds an ObjectAnimator whose property name "pathscale"
 * makes it call setPathscale each frame with a Scale that ScaleEvaluator interpolates from mScale1
 * to mScale2. The pivot is shifted by the offset that TranslateAnimation stores in the manager's
 * pivotList under the same id, so scaling follows a moved group. mPrev stays null until one of the
 * parameter setters runs, and the text branch reads it. For restarting repeats, a listener
 * restores the group transform captured at start.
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

public class ScaleAnimation extends AnimationBase {
    /**
     * Reused for every frame; setPathscale resets and rebuilds it before applying it.
     */
    private final Matrix mMatrix = new Matrix();
    private final Scale mScale1;
    private final Scale mScale2;
    /**
     * Last factor applied, so the text branch can scale by the ratio to the previous frame; each
     * parameter setter and each repeat reset it to 1.
     */
    private Scale mPrev;
    private PointF mPivot ;
    private boolean mIsanimatetransform = false;
    /**
     * Captured in onAnimationStart, and only when the repeat listener is attached.
     */
    private Matrix mStartMatrix;

    public ScaleAnimation(SvgImageComponent svg1) {
        mSvgimageComponent=svg1;
        mScale1 = new Scale(1.0f, 1.0f);
        mScale2 = new Scale(1.0f, 1.0f);
        mPivot  = new PointF(0,0);
        mInterpolator = new LinearInterpolator();
        mRepeatcount=0;
        mStartDelay=0;
        mPlaytime = 0;
        mProperty = "pathscale";
        mListener = null;
        mRepeatmode = ObjectAnimator.RESTART;
        mEvaluator = new ScaleEvaluator();
    }
    @Override
    public ObjectAnimator getAnimatorSet(AnimationManager an) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(this, mProperty, mEvaluator,mScale1,mScale2);
        // Assigned before setCurrentPlayTime below, because seeking can invoke setPathscale, which
        // reads the manager's pivotList.
        mAnimationManager= an;
        objectAnimator.setDuration(mDuration);
        objectAnimator.setStartDelay(mStartDelay);
        objectAnimator.setInterpolator(mInterpolator);
        objectAnimator.setRepeatCount(mRepeatcount);
        objectAnimator.setRepeatMode(mRepeatmode);
        if(!mAnimationManager.svgfileAnimation)
            objectAnimator.setCurrentPlayTime(mPlaytime);
        // The listener is attached only for RESTART repeats with a non-zero count, so mStartMatrix
        // is captured only in that case.
        if(mRepeatcount!=0 && mRepeatmode ==ObjectAnimator.RESTART)
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mStartMatrix = new android.graphics.Matrix(mSvgimageComponent.getGroupTransform(mId));
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Resetting mPrev to 1 makes the text branch scale relative to 1 again in the new
                // cycle.
                reset();
                // Bring the group transform back to the one captured at start before the next cycle
                Matrix mainMatrix = mSvgimageComponent.getGroupTransform(mId);
                Matrix invertedInitialMatrix = new Matrix();
                mainMatrix.invert(invertedInitialMatrix);
                Matrix residualMatrix = new Matrix(mStartMatrix);
                // The result is start × current⁻¹, so post-multiplying it onto the current
                // transform yields the start transform.
                residualMatrix.preConcat(invertedInitialMatrix);
                mSvgimageComponent.setGroupTransformPost(mId, residualMatrix, SvgImageComponent.Transform.SCALAR) ;
            }
            private void reset() {
                mPrev = new Scale(1.0f, 1.0f);
            }
        });
        if(mListener!=null)
            objectAnimator.addListener(mListener);
        return objectAnimator;
    }
    /**
     * a and b are the start and end X factors, c and d are the start and end Y factors, and e
     * becomes the pivot.
     */
    public void setParameters(float a, float b, float c, float d,android.graphics.Point e){
        mScale1.scaleX=a;
        mScale1.scaleY=c;
        mPivot = new PointF(e);
        mScale2.scaleX =b;
        mScale2.scaleY =d;
        mPrev = new Scale(1.0f, 1.0f);
    }
    public void setParameters1(float a, float b, float c, float d,PointF e){
        mScale1.scaleX=a;
        mScale1.scaleY=c;
        mPivot = new PointF(e.x,e.y);
        mScale2.scaleX =b;
        mScale2.scaleY =d;
        mPrev = new Scale(1.0f, 1.0f);
    }
    /**
     * Sets the target id and scales from 1 to (x, y) about the given point.
     */
    public void setparametersto(String id,float x, float y, android.graphics.Point peviot){
        mId=id;
        mScale1.scaleX= 1.0f;
        mScale1.scaleY= 1.0f;
        mPivot = new PointF(peviot);
        mScale2.scaleX = x;
        mScale2.scaleY = y;
        mPrev = new Scale(1.0f, 1.0f);
    }
    public void setAnimateTransform (){
        // Makes the non-stroke path branch also scale each matching path's stroke width by scaleX.
        mIsanimatetransform = true;
    }
    public void setPathscale(Scale scale) {
        mMatrix.reset();
        PointF offset = new PointF(0.0f,0.0f);
        // The translation offset moves the pivot: a pivot of (50,50) with an offset of (10,0)
        // scales about (60,50).
        if(mAnimationManager.pivotList.get(mId)!=null)
            offset = mAnimationManager.pivotList.get(mId);
        mMatrix.setScale(scale.scaleX, scale.scaleY, mPivot.x+offset.x, mPivot.y+offset.y);
        RenderNode  tmp = mSvgimageComponent.getGroupNode(mId);

        if (mIsPath) {

            // In stroke mode the interpolated scaleX is used directly as the stroke width rather
            // than as a factor, and the geometry is left unchanged.
            if (mIsStroke == 2)
            {

                ArrayList<PathNode> tmpPathNode = new ArrayList<>();
                for (int i = 0; i < tmp.children.size(); i++) {
                    if (tmp.children.get(i) instanceof PathNode)
                        tmpPathNode.add((PathNode) tmp.children.get(i));
                }

                for (int i = 0; i < tmpPathNode.size(); i++) {
                    if(tmpPathNode.get(i).id.contains(mPathId))
                    tmpPathNode.get(i).paintStroke.setStrokeWidth( scale.scaleX);
                }

            }

            else {
                ArrayList<PathNode> tmpPathNode = new ArrayList<>();
                for (int i = 0; i < tmp.children.size(); i++) {
                    if (tmp.children.get(i) instanceof PathNode)
                        tmpPathNode.add((PathNode) tmp.children.get(i));
                }

                for (int i = 0; i < tmpPathNode.size(); i++) {
                    if(tmpPathNode.get(i).id.contains(mPathId)){
                        // Writes the scaled animPath into path and leaves animPath untouched, so
                        // each frame scales the base geometry absolutely instead of compounding.
                        tmpPathNode.get(i).animPath.transform(mMatrix, tmpPathNode.get(i).path);
                        // A zero factor on either axis marks the node as not drawn.
                        if (scale.scaleX == 0 || scale.scaleY == 0) {
                            tmpPathNode.get(i).draw = false;
                        }
                        if (mIsanimatetransform == true) {
                            tmpPathNode.get(i).paintStroke.setStrokeWidth(tmpPathNode.get(i).pathStroke * scale.scaleX);
                        }
                    }
                }


            }
        }
        else if(mIsText){
            for (int i = 0; i < tmp.children.size(); i++) {
                if(tmp.children.get(i).id.contains(mTextId) && tmp.children.get(i) instanceof TextNode) {
                    Matrix temp = new Matrix();
                    // Text matrices accumulate, so only the change since the last frame is
                    // applied: a previous factor of 2 and a current factor of 3 post-scale by 1.5,
                    // for a total of 3. The matrix is picked by the child's index.
                    temp.setScale(scale.scaleX / mPrev.scaleX, scale.scaleY / mPrev.scaleY, mPivot.x + offset.x, mPivot.y + offset.y);
                    tmp.textmtrices.get(i).postConcat(temp);
                }
            }
        }
        else {
            // Groups are scaled absolutely, because scaleTransform is replaced on every frame.
            tmp.scaleTransform.setScale(scale.scaleX, scale.scaleY,mPivot.x+offset.x, mPivot.y+offset.y);
        }
        // Kept for the next frame's text ratio.
        mPrev = scale;
        mSvgimageComponent.updataView();
    }
}
