/*
 * Animates a colour or opacity value across an SVG group's paths and texts. getAnimatorSet builds
 * an ObjectAnimator whose property name "Property" makes it call setProperty on every frame with
 * an Integer from PropertyEvaluator, interpolated between the endpoints given to setParameters.
 * setProperty passes the value to FillColor, which rewrites paint alpha or RGB on the matching
 * PathNode children. When no single path is targeted, FillColor also recolours TextNode leaves and
 * recurses into child groups, and the component is then asked to redraw. The AnimationManager
 * stored by getAnimatorSet is read by FillColor, and its opacityList carries per-path opacity
 * between frames in file-driven animation.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextNode;

/**
 * A class for evaluating property value
 */
public class PropertyAnimation extends AnimationBase {
    /**
     * Chooses the FillColor branch: "alpha" scales paint alpha, while "rgb" or "argb" rewrite
     * paint colour; setParameters sets it to the same string as the evaluator's type.
     */
    private String mType = "argb";
    private int mFrom;
    private int mTo;

    /**
     * Constructor
     * @param mSvgimageComponent
     */
    public PropertyAnimation(SvgImageComponent mSvgimageComponent) {
        this.mSvgimageComponent = mSvgimageComponent;
        this.mListener = null;
        // Until setParameters replaces them, the range runs from fully transparent black
        // (0x00000000) to opaque white (0xFFFFFFFF).
        this.mFrom = Color.argb(0, 0, 0, 0);
        this.mTo = Color.argb(255, 255, 255, 255);
        this.mEvaluator = new PropertyEvaluator();
        this.mInterpolator = new LinearInterpolator();
        this.mRepeatcount = 0;
        this.mStartDelay = 0L;
        this.mPlaytime = 0L;
        // 1 is ValueAnimator.RESTART, so each repeat starts again from mFrom.
        this.mRepeatmode = 1;
        // ObjectAnimator finds setProperty by reflection from this name, so renaming either one
        // stops the animation from reaching the paints.
        this.mProperty = "Property";
    }
    
    @Override
    public ObjectAnimator getAnimatorSet(final AnimationManager mAnimationManager) {
        
        // The endpoints are boxed as Integer because setProperty and PropertyEvaluator both cast
        // the animated values to Integer.
        ObjectAnimator mobjectanimator = ObjectAnimator.ofObject(this, mProperty,
                mEvaluator, Integer.valueOf(mFrom), Integer.valueOf(mTo));
        // Stored before any frame runs, because FillColor reads svgfileAnimation and opacityList
        // from this manager.
        this.mAnimationManager = mAnimationManager;
        mobjectanimator.setDuration(mDuration);
        mobjectanimator.setInterpolator(mInterpolator);
        mobjectanimator.setStartDelay(mStartDelay);
        mobjectanimator.setRepeatCount(mRepeatcount);
        mobjectanimator.setRepeatMode(mRepeatmode);
        
        // Only animations that are not file-driven are seeked to mPlaytime; file-driven ones keep
        // the animator's default position.
        if (!mAnimationManager.svgfileAnimation) { 
            mobjectanimator.setCurrentPlayTime(mPlaytime);
        }
        
        if (mListener != null) {
            mobjectanimator.addListener(mListener);
        }
        
        mobjectanimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the shared per-path record on end means the next file-driven animation
                // treats every path as fully opaque (255) in FillColor.
                PropertyAnimation.this.mAnimationManager.opacityList.clear();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        
        return mobjectanimator;
    }
    
    /**
     * Function for setting parameters 
     * @param from
     * @param to
     * @param type
     * @param at
     */
    public void setParameters(int from, int to, String type, boolean at) {
        // The endpoints are boxed when getAnimatorSet builds the animator, so this must be called
        // before that.
        this.mFrom = from;
        this.mTo = to;
        ((PropertyEvaluator) mEvaluator).at = at;
        ((PropertyEvaluator) mEvaluator).type = type;
        // The evaluator's output form and FillColor's branch are chosen by the same string, so an
        // "alpha" number is never read as a colour here.
        mType = type;
    }
    
    /**
     * It sets property values such as fill
     * @param animpro
     */
    public void setProperty(Integer animpro) {
        // The evaluator returns null for a type it does not handle; the paints are then left as
        // they are, but the view is still redrawn.
        if (animpro != null) {
            FillColor(mId, animpro);
        }
        mSvgimageComponent.updataView();
    }
    
    /**
     * it sets fill color and alpha
     * @param id
     * @param animpro
     */
    private void FillColor(String id, int animpro) {
        // Starting at 255 makes the factor x/255 equal 1, so animpro is applied unscaled when a
        // path's own alpha is not read.
        int tempvalueAlphafill = 255;
        int tempvalueAlphastroke = 255;
        int temp = 255;
        final RenderNode groups = mSvgimageComponent.getGroupNode(id);
        
        for (int i = 0; i < groups.children.size(); i++) {

            // The type strings are exclusive, so at most one of the alpha and colour blocks runs
            // for each child.
            if (mType.contentEquals("alpha")) {
                if (mIsPath) {
                    if ((groups.children.get(i) instanceof PathNode) && 
                            groups.children.get(i).id.contains(mPathId)) {
                        
                        // Outside file-driven animation, the path's own fill and stroke alpha
                        // scale the value, and mIsStroke is forced to 0 on the field, so both
                        // paints change; e.g. animpro 128 with fillAlphaValue 200 gives (int)(128
                        // × 0.784) = 100.
                        if (!mAnimationManager.svgfileAnimation) {
                            tempvalueAlphafill = ((PathNode) groups.children.get(i))
                                    .fillAlphaValue;
                            tempvalueAlphastroke = ((PathNode) groups.children.get(i))
                                    .strokeAlphaValue;
                            mIsStroke = 0;
                        }
                        // mIsStroke 0 scales whichever paints exist, 1 scales only the fill, and
                        // any other value scales only the stroke.
                        if (mIsStroke == 0) {
                            if (((PathNode) groups.children.get(i)).paintFill != null) {
                                ((PathNode) groups.children.get(i)).paintFill
                                        .setAlpha((int) (animpro * (tempvalueAlphafill / 255.f)));
                            }
                            if (((PathNode) groups.children.get(i)).paintStroke != null) {
                                ((PathNode) groups.children.get(i)).paintStroke
                                        .setAlpha((int) (animpro * (tempvalueAlphastroke / 255.f)));
                            }
                        } else {
                            if (mIsStroke == 1) {
                                ((PathNode) groups.children.get(i)).paintFill
                                        .setAlpha((int) (animpro * (tempvalueAlphafill / 255.f)));
                            } else {
                                ((PathNode) groups.children.get(i)).paintStroke
                                        .setAlpha((int) (animpro * (tempvalueAlphastroke / 255.f)));
                            }
                        }
                        
                    }
                } else {
                    // A whole group is targeted here, so every PathNode child changes, whatever
                    // its id.
                    if (groups.children.get(i) instanceof PathNode) {
                        tempvalueAlphafill = ((PathNode) groups.children.get(i)).fillAlphaValue;
                        tempvalueAlphastroke = ((PathNode) groups.children.get(i)).strokeAlphaValue;
                        int opacitytemp = 0;
                        
                        // In file-driven mode, opacityList holds the last value written for each
                        // path id. The fill becomes 0 when that stored value or animpro is 0, and
                        // otherwise it uses animpro, scaled by fillAlphaValue; e.g. stored 0 with
                        // animpro 200 gives 0, while stored 50 with animpro 200 gives 200 ×
                        // fillAlphaValue / 255.
                        if (mAnimationManager.svgfileAnimation) {
                            // Reset for each path, so that a path with no stored entry counts as
                            // fully opaque in the min below.
                            temp = 255;
                            if (mAnimationManager.opacityList.get(
                                    ((PathNode) groups.children.get(i)).id) != null) {
                                temp = mAnimationManager.opacityList.remove(
                                        ((PathNode) groups.children.get(i)).id);
                            }
                            opacitytemp = Math.min(temp, animpro);
                            // The current value is recorded for the next frame's comparison,
                            // replacing the entry removed above.
                            mAnimationManager.opacityList.put(
                                    ((PathNode) groups.children.get(i)).id, animpro);
                            
                            if (opacitytemp != 0) {
                                opacitytemp = animpro;
                            }
                            temp = (int) (opacitytemp * (tempvalueAlphafill / 255.f));
                        }
                        if (!mAnimationManager.svgfileAnimation) {
                            mIsStroke = 0;
                            // Integer arithmetic multiplies before dividing, e.g. 128 × 200 / 255
                            // = 100, which truncates the same way as the float form used
                            // elsewhere.
                            temp = (animpro * tempvalueAlphafill / 255);
                        }
                        // Only the fill uses temp; the stroke is always animpro scaled by
                        // strokeAlphaValue and is not affected by opacityList.
                        if (mIsStroke == 0) {
                            if (((PathNode) groups.children.get(i)).paintFill != null) {
                                ((PathNode) groups.children.get(i)).paintFill
                                        .setAlpha(temp);
                            }
                            if (((PathNode) groups.children.get(i)).paintStroke != null) {
                                ((PathNode) groups.children.get(i)).paintStroke
                                        .setAlpha((int) (animpro * (tempvalueAlphastroke / 255.f)));
                            }
                        } else {
                            if (mIsStroke == 1) {
                                ((PathNode) groups.children.get(i)).paintFill
                                        .setAlpha(temp);
                            } else {
                                ((PathNode) groups.children.get(i)).paintStroke
                                        .setAlpha((int) (animpro * (tempvalueAlphastroke / 255.f)));
                            }
                        }
                    }
                }
            }
            // The RGB channels come from animpro while each paint keeps its current alpha, so the
            // alpha channel of an "argb" value never reaches a path.
            if (mType.contentEquals("rgb") || mType.contentEquals("argb")) {
                if (mIsPath) {
                    if ((groups.children.get(i) instanceof PathNode) && 
                    		groups.children.get(i).id.contains(mPathId)) {
                        // In the colour branches, 2 means stroke and 1 means fill; mIsStroke 0
                        // leaves a path's colour unchanged, as does a paint the path lacks.
                        if (mIsStroke == 2 && ((PathNode) groups.children.get(i)).paintStroke != null) {
                            ((PathNode) groups.children.get(i)).paintStroke.setARGB(
                            		((PathNode) groups.children.get(i)).paintStroke.getAlpha(),
                                    Color.red(animpro), Color.green(animpro),
                                    Color.blue(animpro));
                        } else {
                            if (mIsStroke == 1 && ((PathNode) groups.children.get(i)).paintFill != null) {
                                ((PathNode) groups.children.get(i)).paintFill.setARGB(
                                		((PathNode) groups.children.get(i)).paintFill.getAlpha(),
                                        Color.red(animpro), Color.green(animpro),
                                        Color.blue(animpro));
                            }
                        }
                    }
                } else {
                    // The same colour rule as above, applied to every PathNode child of the group
                    // instead of only those matching mPathId.
                    if (groups.children.get(i) instanceof PathNode) {
                        if (mIsStroke == 2 && ((PathNode) groups.children.get(i)).paintStroke != null) {
                            ((PathNode) groups.children.get(i)).paintStroke
                                    .setARGB(((PathNode) groups.children.get(i)).paintStroke.getAlpha(),
                                        Color.red(animpro), Color.green(animpro),
                                        Color.blue(animpro));
                        } else {
                            if (mIsStroke == 1 && ((PathNode) groups.children.get(i)).paintFill != null) {
                                ((PathNode) groups.children.get(i)).paintFill
                                	.setARGB(((PathNode) groups.children.get(i)).paintFill.getAlpha(),
                                       	Color.red(animpro), Color.green(animpro),
                                        	Color.blue(animpro));
                            }
                        }
                    }
                }
            }
            
        }
        // Texts and nested groups change only when a whole group is targeted, never when mIsPath
        // selects single paths.
        if (!mIsPath) {
            for (int i = 0; i < groups.children.size(); i++) {
                if (groups.children.get(i) instanceof TextNode) {
                    for (int j = 0; j < ((TextNode) groups.children.get(i)).templisttextleaves
                            .size(); j++) {
                        // Leaves of a TextNode with its own fill keep their colour; the rest
                        // receive animpro through setColor as a full colour int, whatever mType
                        // is.
                        if (!((TextNode) groups.children.get(i)).hasFill) {
                            ((TextNode) groups.children.get(i)).templisttextleaves
                                    .get(j).paint.setColor(animpro);
                        }
                    }
                }
            }
            
            // Each RenderNode child is looked up again by its id and processed as a group of its
            // own, so nested groups receive the same value.
            for (int i = 0; i < groups.children.size(); i++) {
                if ((groups.children.get(i) instanceof RenderNode)) {
                    FillColor(groups.children.get(i).id, animpro);
                }
            } 
        }
    }
}
