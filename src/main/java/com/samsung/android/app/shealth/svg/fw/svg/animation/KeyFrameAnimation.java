/*
 * Steps an SVG image through a list of keyframe ids over time. setParameters stores the ids and
 * turns each timing into a fraction of the duration for KeyframeEvaluator; getAnimatorSet builds
 * an ObjectAnimator on the "frames" property, so on each frame the animator calls setFrames by
 * reflection with the evaluator's index, which shows that keyframe and redraws.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;

import java.util.ArrayList;

/*
 * Class for KeyFrame Animations
 */
public class KeyFrameAnimation extends AnimationBase {

    private ArrayList<String> mGids;

    public KeyFrameAnimation(SvgImageComponent svgImageComponent) {
        mSvgimageComponent = svgImageComponent;
        this.mInterpolator = new LinearInterpolator();
        this.mRepeatcount = 0;
        this.mStartDelay = 0;
        this.mPlaytime = 0;
        this.mProperty = "frames";
        this.mRepeatmode = 1;
        this.mListener = null;
        this.mEvaluator = new KeyframeEvaluator();
    }

    // Generate and set attributes to keyframe animation
    public ObjectAnimator getAnimatorSet(AnimationManager mAnimationManager) {
        // The 0 and mGids.size() endpoints are ignored by KeyframeEvaluator, which derives the
        // index from the fraction alone.
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(this, mProperty, mEvaluator, 0,
                mGids.size());
        objectAnimator.setDuration(this.mDuration);
        objectAnimator.setInterpolator(this.mInterpolator);
        objectAnimator.setStartDelay(this.mStartDelay);
        objectAnimator.setRepeatMode(this.mRepeatmode);
        objectAnimator.setRepeatCount(this.mRepeatcount);
        objectAnimator.setCurrentPlayTime(this.mPlaytime);
        if (this.mListener != null) {
            objectAnimator.addListener(this.mListener);
        }

        return objectAnimator;
    }

    // Set ids for keyframe and convert values to ratio
    public void setParameters(ArrayList<String> gids, ArrayList<Long> timings, long duration) {
        this.mGids = new ArrayList<String>(gids);
        this.mDuration = duration;

        // Fractions are appended, so calling setParameters twice keeps the earlier ones; e.g.
        // timings 0, 500, 1000 with duration 1000 give 0, 0.5, 1.0.
        for (int iCount = 0; iCount < timings.size(); iCount++) {
            float currentTime = (float) timings.get(iCount) / (float) mDuration;
            ((KeyframeEvaluator) this.mEvaluator).time.add(currentTime);
        }
    }

    // DO NOT modify this method or it name
    public void setFrames(int curTime) {
        // curTime is a frame index from KeyframeEvaluator and must lie within mGids.
        mSvgimageComponent.setKeyframe(mGids.get(curTime), true);
        mSvgimageComponent.updataView();
    }
}
