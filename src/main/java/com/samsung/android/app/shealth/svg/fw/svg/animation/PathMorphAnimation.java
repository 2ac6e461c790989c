/*
 * Morphs a path's shape between two sets of path data nodes. setParameters stores the start and
 * end nodes and seeds the evaluator's reusable nodeArray with a deep copy of the start;
 * getAnimatorSet builds an ObjectAnimator on the "pathData" property with PathCoordinateEvaluator,
 * so on each frame setPathData is called by reflection with the interpolated nodes. setPathData
 * rebuilds mPath, copies it into the matching PathNode children of the group named by mId, applies
 * each node's own transform and redraws the component. setParameters must be called before
 * getAnimatorSet.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.view.animation.LinearInterpolator;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.SvgParser;

import java.util.ArrayList;

/*
 * Class for pathmorphing Animations
 */
public class PathMorphAnimation extends AnimationBase {

    Svg.PathDataNode[] mNodesFrom;
    Svg.PathDataNode[] mNodesTo;
    /**
     * Scratch path reused for every frame and reset before each rebuild.
     */
    Path mPath;

    public PathMorphAnimation(SvgImageComponent svgImageComponent) {
        mSvgimageComponent = svgImageComponent;
        this.mListener = null;
        this.mPath = new Path();
        this.mInterpolator = new LinearInterpolator();
        this.mRepeatcount = 0;
        this.mStartDelay = 0;
        this.mPlaytime = 0;
        this.mRepeatmode = 1;

        this.mProperty = "pathData";
        this.mEvaluator = new PathCoordinateEvaluator();
    }

    // Generate and set attributes to pathmorphing Animation
    public ObjectAnimator getAnimatorSet(AnimationManager mAnimationManager) {
        // Kept so the svgfileAnimation flag can be read below.
        this.mAnimationManager = mAnimationManager;
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setTarget(this);
        objectAnimator.setPropertyName(mProperty);
        objectAnimator.setObjectValues(mNodesFrom, mNodesTo);
        objectAnimator.setEvaluator(mEvaluator);
        objectAnimator.setDuration(this.mDuration);
        objectAnimator.setStartDelay(this.mStartDelay);
        objectAnimator.setRepeatCount(this.mRepeatcount);
        objectAnimator.setRepeatMode(this.mRepeatmode);
        objectAnimator.setInterpolator(this.mInterpolator);
        // The initial play position is applied only when the manager's svgfileAnimation flag is
        // false.
        if (!this.mAnimationManager.svgfileAnimation) {
            objectAnimator.setCurrentPlayTime(this.mPlaytime);
        }
        return objectAnimator;
    }

    @Override
    public void setrepeatcount(int counts) {
        super.setrepeatcount(counts);
    }

    // Saves nodes
    public void setParameters(Svg.PathDataNode[] mNodesF, Svg.PathDataNode[] mNodesT) {
        this.mNodesFrom = mNodesF;
        this.mNodesTo = mNodesT;
        ((PathCoordinateEvaluator) this.mEvaluator).nodeArray = SvgParser.deepCopyNodes(mNodesFrom);
    }

    // DO NOT modify this method or it name
    public void setPathData(Svg.PathDataNode[] newPathData) {
        // Null can arrive when the evaluator's deep copy yields null; the frame is then skipped.
        if (newPathData != null) {
            mPath.reset();
            Svg.PathDataNode.nodesToPath(newPathData, mPath);
            RenderNode groupNode = mSvgimageComponent.getGroupNode(mId);
            ArrayList<PathNode> pathNode = new ArrayList<PathNode>();

            for (int i = 0; i < groupNode.children.size(); i++) {
                if (groupNode.children.get(i) instanceof PathNode) {
                    pathNode.add((PathNode) groupNode.children.get(i));
                }
            }
            if (mIsPath) {
                for (int x = 0; x < pathNode.size(); x++) {
                    // Matched by substring, so an mPathId of "leaf" updates both "leaf_1" and
                    // "leaf_2"; when mIsPath is false, every PathNode in the group gets the shape
                    // instead.
                    if (pathNode.get(x).id.contains(mPathId)) {
                        pathNode.get(x).path.set(mPath);
                        pathNode.get(x).animPath.set(mPath);
                        // Both paths are reset from the untransformed mPath before the node's
                        // pathtransformMatrix is applied, so the transform does not build up
                        // across frames.
                        pathNode.get(x).path.transform(pathNode.get(x).pathtransformMatrix);
                        pathNode.get(x).animPath.transform(pathNode.get(x).pathtransformMatrix);
                    }
                }
            } else {
                for (int x = 0; x < pathNode.size(); x++) {
                    pathNode.get(x).path.set(mPath);
                    pathNode.get(x).animPath.set(mPath);
                    pathNode.get(x).path.transform(pathNode.get(x).pathtransformMatrix);
                    pathNode.get(x).animPath.transform(pathNode.get(x).pathtransformMatrix);
                }
            }
            mSvgimageComponent.updataView();
        }
    }
}
