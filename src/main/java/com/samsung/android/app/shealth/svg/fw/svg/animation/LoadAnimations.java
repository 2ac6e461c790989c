/*
 * Turns the animation entries found by the SVG parser into Animation objects for one image. init
 * takes the render map, parser result, scale and view geometry and clears the output list;
 * loadAnimation then copies each parser entry, gathers those tagged "animate" for a single Animate
 * pass, and sends the rest through loadanimation. That method builds a transform matrix and hands
 * the entry to a lazily created AnimateTranform, AnimateSet or AnimateMotion. Each renderer
 * receives the same mAnimations list, which loadAnimation returns, and init must run first.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Pair;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/*
 * starts processing the animations into application for that starts looping the
 * animation list then calls the respective class and gets them animated
 */
public class LoadAnimations {

    /**
     * Created once and cleared by init, so a list returned by an earlier loadAnimation is emptied
     * by the next init.
     */
    private final List<Animation> mAnimations;

    private LinkedHashMap<String, RenderNode> mRenderMap;

    private Svg mSvg;

    private float mScaleFactor;

    private RectF mScaleRectView;

    private RectF mRectSvg;

    private Matrix.ScaleToFit mScaleToFit;

    private AnimationPlayer mAniplayer;

    // Type of node either path or textpath
    private boolean mPathanimation;
    /**
     * Both flags are reset and recomputed by getAnimationMatrix before every render call, so their
     * constructor values are never read.
     */
    private boolean mTextanimation;

    private AnimateTranform mAnimateTranform;
    private AnimateSet mAnimateSet;
    private AnimateMotion mAnimateMotion;

    /**
     * The previous non-"animate" entry and its path id, used to tell AnimateTranform whether
     * consecutive entries target the same path with the same transform type.
     */
    private RendererAnimation mPrevNode;
    private String mPrevStr;

    /*
     * Initialize the variables
     */
    public LoadAnimations() {
        mRenderMap = null;
        mSvg = null;
        mAnimations = new ArrayList<Animation>();
        mScaleFactor = 1.0f;
        mScaleRectView = null;
        mRectSvg = null;
        mScaleToFit = null;
        mAniplayer = null;
        mPathanimation = false;
        mTextanimation = true;

        mAnimateTranform = null;
        mAnimateSet = null;
        mAnimateMotion = null;

        mPrevNode = null;
        mPrevStr = "";
    }

    /*
     * Initialize Animation variables
     */
    public void init(LinkedHashMap<String, RenderNode> renderMap, Svg svg,
            float scaleFactor, AnimationPlayer mAniPlayer, SvgImageComponent mSvgimageComponent) {
        mRenderMap = renderMap;
        mSvg = svg;
        mScaleFactor = scaleFactor;
        this.mScaleRectView = mSvgimageComponent.getSvgViewRect();
        this.mRectSvg = mSvgimageComponent.getSvgRect();
        this.mScaleToFit = mSvgimageComponent.getSvgViewScaleFit();
        this.mAniplayer = mAniPlayer;

        // Renderers are dropped so the next use creates them again; AnimateSet receives the render
        // map, svg and scale only in its constructor.
        mAnimateTranform = null;
        mAnimateSet = null;
        mAnimateMotion = null;

        mAnimations.clear();
    }

    /*
     * Prepares Animation list and then call each animation to set the
     * attributes needed by respective animation
     */
    public List<Animation> loadAnimation() {
        // Collects "animate" entries into a list; other animation types are
        // loaded directly
        ArrayList<Pair<String, RendererAnimation>> animatelist;
        animatelist = new ArrayList<Pair<String, RendererAnimation>>();
        for (int animCount = 0; animCount < mSvg.parser.animationList.size(); animCount++) {
            String pathid = mSvg.parser.animationList.get(animCount).first;
            // Works on a clone rather than the parser's own entry; entries whose clone is null are
            // skipped.
            RendererAnimation mRendanim = (RendererAnimation) mSvg.parser.animationList
                    .get(animCount).second.clone();
            if (mRendanim != null) {
                if (mRendanim.animatetag.equalsIgnoreCase("animate")) {
                    animatelist.add(new Pair(pathid, mRendanim));
                } else {
                    loadanimation(pathid, mRendanim);
                }
            }
        }

        // The batched entries are handled after all other tags, in one Animate call with the
        // current scale and view geometry.
        if (animatelist.size() > 0) {
            Animate mAnimate;
            mAnimate = new Animate(mRenderMap, mSvg, mScaleFactor, mScaleRectView, mRectSvg,
                    mScaleToFit);
            mAnimate.animateAnimations(animatelist, mAniplayer, mAnimations);
        }

        // Clearing the previous-entry tracking keeps the first entry of the next load from being
        // matched against this load's last one.
        mPrevNode = null;
        mPrevStr = "";
        return mAnimations;
    }

    /*
     * Get or creates the matrix needed for animation data to successfully
     * attach to group
     */
    Matrix getAnimationMatrix(RendererAnimation mRendanim, String pathid) {
        Matrix mMat = new Matrix();
        // Both flags start false and stay so unless the entry's group has a PathNode or TextNode
        // child whose id matches pathid, ignoring case.
        mPathanimation = false;
        mTextanimation = false;

        if (mRendanim.groupId != null && mSvg.parser.pathmap.get(mRendanim.groupId) != null) {
            for (int x = 0; x < mSvg.parser.pathmap.get(mRendanim.groupId).children.size(); x++) {
                if (mSvg.parser.pathmap.get(mRendanim.groupId).children.get(x) instanceof PathNode) {

                    if (mSvg.parser.pathmap.get(mRendanim.groupId).children.get(x).id
                            .equalsIgnoreCase(pathid)) {
                        mPathanimation = true;
                        mTextanimation = false;
                        break;
                    }
                } else if (mSvg.parser.pathmap.get(mRendanim.groupId).children.get(x) instanceof TextNode) {

                    if (mSvg.parser.pathmap.get(mRendanim.groupId).children.get(x).id
                            .equalsIgnoreCase(pathid)) {
                        mPathanimation = false;
                        mTextanimation = true;
                        break;
                    }
                }
            }

            // With a group, its transform comes from mRenderMap under groupId, which must have an
            // entry there; otherwise the path's own render node supplies it.
            if (mRenderMap.get(mRendanim.groupId).grouptransform != null) {
                mMat.postConcat(mRenderMap.get(mRendanim.groupId).grouptransform);
            }
        } else {
            if (mRenderMap.get(pathid).grouptransform != null) {
                mMat.postConcat(mRenderMap.get(pathid).grouptransform);
            }
        }

        // postConcat applies the group transform first, then the parser's matrixset, then the fit
        // of the SVG rectangle into the view rectangle; e.g. a 100x100 SVG rect mapped to a
        // 200x200 view with FILL scales by 2.
        mMat.postConcat(mSvg.parser.matrixset);
        Matrix mTM = new Matrix();
        mTM.setRectToRect(mRectSvg, mScaleRectView, mScaleToFit);
        mMat.postConcat(mTM);

        return mMat;
    }

    /*
     * Load the animation class objects respective to type of animation
     */
    private void loadanimation(String pathid, RendererAnimation mRendanim) {
        // Must come first: it sets mPathanimation and mTextanimation, which the render calls below
        // read.
        Matrix mMat = getAnimationMatrix(mRendanim, pathid);
        String animtag = mRendanim.animatetag;
        final boolean sameId;
        if (animtag.equalsIgnoreCase("animatetransform")) {
            if (mAnimateTranform == null) {
                mAnimateTranform = new AnimateTranform();
            }
            // True when the previous entry had the same path id (case-sensitive) and the same tag
            // and type (case-insensitive), e.g. two rotate transforms in a row on one path; an
            // entry of another tag in between breaks the match.
            sameId = mPrevNode != null && mPrevStr.equals(pathid)
                    && mPrevNode.animatetag.equalsIgnoreCase(animtag)
                    && mPrevNode.type.equalsIgnoreCase(mRendanim.type);
            mAnimateTranform.render(mAniplayer, mRendanim, pathid, mPathanimation,
                    mTextanimation, mMat, mSvg, sameId, mAnimations);
        }
        // Tags are checked independently; an entry matching none of the three still gets a matrix
        // and becomes the previous entry, but no renderer is called.
        if (animtag.equalsIgnoreCase("set")) {
            if (mAnimateSet == null) {
                mAnimateSet = new AnimateSet(mRenderMap, mSvg, mScaleFactor);
            }

            mAnimateSet.render(mAniplayer, mRendanim, pathid, mPathanimation, mTextanimation, mMat,
                    mAnimations);
        }

        if (animtag.equalsIgnoreCase("animatemotion")) {
            if (mAnimateMotion == null) {
                mAnimateMotion = new AnimateMotion();
            }

            mAnimateMotion.render(mAniplayer, mRendanim, pathid, mPathanimation, mTextanimation,
                    mMat, mAnimations);
        }

        mPrevNode = mRendanim;
        mPrevStr = pathid;
    }
}
