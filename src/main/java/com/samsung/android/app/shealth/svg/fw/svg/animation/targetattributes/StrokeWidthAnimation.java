/*
 * Builds scale animations that represent a stroke-width animation, appending them to the caller's
 * list and returning it. render turns each pair of consecutive values into a uniform scale from
 * one multiple of strokeWidth to the next. The scale is pivoted at the local matrix's image of the
 * origin. reverseAnimation then adds a 1 ms step unless fill is freeze.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;

import java.util.ArrayList;
import java.util.List;

import unnamed.BezierInterpolator;

public class StrokeWidthAnimation {
    private final AnimationPlayer mAniplayer;
    private final List<Animation> mAnimations;

    public StrokeWidthAnimation(AnimationPlayer mAniplayer, List<Animation> mAnimations) {
        this.mAniplayer = mAniplayer;
        this.mAnimations = mAnimations;
    }

    public List<Animation> render(
            RendererAnimation rAnimate,
            String id,
            float dur,
            boolean isPath,
            boolean isText,
            Matrix localMatrix,
            float strokeWidth) {
        float startDelay = 0;
        float duration = dur;
        // Only the first begin entry is read; an indefinite or unparsable one leaves the delay at
        // 0.
        if (rAnimate.begin!=null){
            try {
                if(!rAnimate.begin.get(0).contains("indefinite")) {
                    startDelay = Float.parseFloat(rAnimate.begin.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        float[] mBezierFirst = {0f, 0f};
        float[] mBezierSecond = {0f,0f};
        float[] point = {0, 0};
        // Maps the origin through localMatrix so the scale pivot sits at the element's transformed
        // origin.
        localMatrix.mapPoints(point);

        // A missing from or to defaults to 1, and the built list is stored back on rAnimate.
        if (rAnimate.values == null) {
            rAnimate.values = new ArrayList<>();
            if (rAnimate.from != null) {
                rAnimate.values.add(rAnimate.from);
            } else {
                rAnimate.values.add("1");
            }
            if (rAnimate.to != null) {
                rAnimate.values.add(rAnimate.to);
            } else {
                rAnimate.values.add("1");
            }
        }
        // If the loop never runs, the reverse step receives strokeWidth itself.
        float from = strokeWidth;
        if (rAnimate.keyTimes == null) {
            duration = dur/(rAnimate.values.size()-1);
        }
        for (int j = 0;j<rAnimate.values.size()-1;j++){
            if (rAnimate.keySplines != null) {
                mBezierFirst[0] = rAnimate.keySplines.get(j).get(0);
                mBezierFirst[1] = rAnimate.keySplines.get(j).get(1);
                mBezierSecond[0] = rAnimate.keySplines.get(j).get(2);
                mBezierSecond[1] = rAnimate.keySplines.get(j).get(3);
            }
            // Values are multipliers of strokeWidth, e.g. strokeWidth 2 with values 1 and 3 scales
            // from 2 to 6 on both axes.
            from = Float.parseFloat(rAnimate.values.get(j)) * strokeWidth;
            float to = Float.parseFloat(rAnimate.values.get(j + 1)) * strokeWidth;

            Animation sa = mAniplayer.CreateScaleAnimation(from,to,from,to,new PointF(point[0],point[1]));
            if (isPath){
                sa.setpathId(id);
                sa.setId(rAnimate.groupId);
            }else if(isText) {
                sa.settextId(id);
                sa.setId(rAnimate.groupId);
            }else{
                sa.setId(id);
            }
            sa.setStroke(2);
            if(rAnimate.keyTimes != null){
                // keyTimes are fractions of dur, e.g. keyTimes 0, 0.5, 1 with dur 800 give two 400
                // ms segments at 0 and 400, each plus the begin offset.
                sa.setStartDelay(((int)(rAnimate.keyTimes.get(j)* duration))+(int)startDelay);
                sa.setDuration((int)((rAnimate.keyTimes.get(j+1)-rAnimate.keyTimes.get(j))*duration));

            }else{
                sa.setStartDelay((int)startDelay);
                sa.setDuration((int)duration);
                startDelay = startDelay+duration;
            }if (rAnimate.keySplines != null){

                sa.setInterpolator(BezierInterpolator.create(mBezierFirst[0],mBezierFirst[1],mBezierSecond[0],mBezierSecond[1]));
            }
            mAnimations.add(sa);

        }
        // from now holds the start value of the last segment, not its end.
        reverseAnimation(rAnimate,id,isPath,isText,from, point, startDelay, duration);
        return mAnimations;
    }

    /**
     * Adds a 1 ms scale from 1 to from unless fill is freeze. The initstrokeWidth steps leave
     * toNew equal to from.
     */
    private void reverseAnimation(RendererAnimation rAnimate,String id,boolean isPath,
                                  boolean isText, float from, float[] point, float startDelay,
                                  float duration) {
        float toNew;
        if (null == rAnimate.fill || !rAnimate.fill.equalsIgnoreCase("freeze")){
            float initstrokeWidth = 1f;
            toNew = from;
            initstrokeWidth = initstrokeWidth* toNew;
            toNew = initstrokeWidth;
            Animation sa1 = mAniplayer.CreateScaleAnimation(1,toNew,1,toNew,new PointF(point[0],point[1]));
            if (isPath){
                sa1.setpathId(id);
                sa1.setId(rAnimate.groupId);
            }else if (isText){
                sa1.settextId(id);
                sa1.setId(rAnimate.groupId);
            } else{
                sa1.setId(id);
            }
            sa1.setStroke(2);
            // Without keyTimes startDelay already marks the end of the last segment, and one more
            // segment length is added here. For example, dur 1000 with two values places this step
            // at begin plus 2000.
            sa1.setStartDelay(((int) (startDelay+duration)));
            sa1.setDuration(1);
            mAnimations.add(sa1);
        }
    }
}
