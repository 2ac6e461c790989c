/*
 * Builds scale animations that stand in for a font-size animation on text nodes. Each affected
 * node is scaled about the mapped position of its first leaf. For each text node without its own
 * font size, a 1 ms scale first brings the current paint size to the from size when they differ. A
 * second scale then goes from the from size to the to size. Results are appended to the caller's
 * list, which is also returned.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.TextNode;

import java.util.ArrayList;
import java.util.List;

public class FontSizeAnimation {

    private final AnimationPlayer mAniplayer;
    /**
     * Shared output list from the caller; render only appends to it.
     */
    private final List<Animation> mAnimations;

    public FontSizeAnimation(AnimationPlayer aniplayer, List<Animation> animations) {
        mAniplayer = aniplayer;
        mAnimations = animations;

    }

    public List<Animation> render(RendererAnimation renderAnim, String idtoMapAnimation, float animationDuration, Matrix transform,
            ArrayList<TextNode> mTextList, String[] fromVal, String[] toVal) {
        float soffset_temp = 0.0f;

        Animation fAnimation = null;
        if (renderAnim.begin != null) {
            // Non-numeric text such as "indefinite" leaves the start offset at 0.
            try {
                soffset_temp = Float.parseFloat(renderAnim.begin.get(0));
            } catch (NumberFormatException e) {
                soffset_temp = 0.0f;
            }
        }

        for (int textIndex = 0; textIndex < mTextList.size(); textIndex++) {

            // Nodes whose hasFontSize is true get no animation. Only the first token of fromVal
            // and toVal is used.
            if (mTextList.get(textIndex).hasFontSize == false) {
                if (fromVal != null && toVal != null) {
                    float[] mappointvalues = {0.0f, 0.0f};
                    mappointvalues[0] = mTextList.get(textIndex).templisttextleaves.get(0).xval;
                    mappointvalues[1] = mTextList.get(textIndex).templisttextleaves.get(0).yval;
                    // The first leaf's x and y are mapped through the transform, so the scale
                    // pivot is in transformed coordinates.
                    transform.mapPoints(mappointvalues);

                    float tempfontSize = mTextList.get(textIndex).templisttextleaves.get(0).paint.getTextSize();
                    // A scale factor within 0.00001 of 1 skips the pre-scale: with paint size 20
                    // and from 20, only the main animation is added.
                    if (Math.abs((Float.parseFloat(fromVal[0]) / tempfontSize) - 1.0f) > 0.00001) {
                        // Paint size 20 and from 30 give a factor of 1.5, applied at delay 1 over
                        // 1 ms so the text starts at the from size.
                        fAnimation = mAniplayer.CreateScaleAnimation(1.0f, (Float.parseFloat(fromVal[0]) / tempfontSize), 1.0f,
                                (Float.parseFloat(fromVal[0]) / tempfontSize), new PointF(mappointvalues[0], mappointvalues[1]));

                        fAnimation.settextId(mTextList.get(textIndex).id);
                        fAnimation.setId(idtoMapAnimation);
                        fAnimation.setStartDelay(1);
                        fAnimation.setDuration(1);
                        mAnimations.add(fAnimation);
                    }

                    // The factor is relative to the from size: from 30 and to 60 give 1 → 2,
                    // starting at the begin offset for the full duration.
                    fAnimation = mAniplayer.CreateScaleAnimation(1.0f, (Float.parseFloat(toVal[0]) / Float.parseFloat(fromVal[0])), 1.0f,
                            (Float.parseFloat(toVal[0]) / Float.parseFloat(fromVal[0])), new PointF(mappointvalues[0], mappointvalues[1]));
                    fAnimation.settextId(mTextList.get(textIndex).id);
                    fAnimation.setId(idtoMapAnimation);
                    fAnimation.setStartDelay((int) soffset_temp);
                    fAnimation.setDuration((int) animationDuration);
                    mAnimations.add(fAnimation);

                }
            }

        }

        return mAnimations;
    }
}
