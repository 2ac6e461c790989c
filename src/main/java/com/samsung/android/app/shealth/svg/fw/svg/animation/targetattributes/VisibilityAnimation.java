/*
 * Turns a visibility set or animate into one 1 ms alpha step from 0 to 1 that also marks the
 * target visible, appended to the caller's list, which is returned. Only a to value of visible or
 * inline, compared case-insensitively, produces it; any other value adds nothing.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;

import java.util.List;

public class VisibilityAnimation {
    private final AnimationPlayer mAniplayer;
    private final List<Animation> mAnimations;

    public VisibilityAnimation(AnimationPlayer mAniplayer, List<Animation> mAnimations) {
        this.mAniplayer = mAniplayer;
        this.mAnimations = mAnimations;
    }

    public List<Animation> render(RendererAnimation rAnimate ,String id, float dur,boolean isPath) {
        float startDelay = 0;
        float duration = dur;
        if(rAnimate.begin != null){
            try {
                if(!rAnimate.begin.get(0).contains("indefinite")) {
                    // Only the first begin entry is read.
                    startDelay = Float.parseFloat(rAnimate.begin.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The animate tag moves the step to half of dur past begin, e.g. begin 200 with dur 1000
        // gives 700. Other tags use the begin offset alone. animatetag must be non-null.
        duration = duration/2;
        if (rAnimate.animatetag.equalsIgnoreCase("animate")){
            startDelay+=duration;
        }
        String value = "";
        if (rAnimate.to!=null)
            value = rAnimate.to;
        if (value.equalsIgnoreCase("visible") || value.equalsIgnoreCase("inline")) {

            Animation fillAnim1 = mAniplayer.CreatePropertyAnimation(0, 1, "alpha", false);
            if (isPath) {
                fillAnim1.setpathId(id);
                fillAnim1.setId(rAnimate.groupId);
            } else {
                fillAnim1.setId(id);
            }

            fillAnim1.setVisibilityTrue();
            fillAnim1.setStartDelay((int) startDelay);
            fillAnim1.setDuration(1);
            mAnimations.add(fillAnim1);

        }
        return mAnimations;
    }
}
