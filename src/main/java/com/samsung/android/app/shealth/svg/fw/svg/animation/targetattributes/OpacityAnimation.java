/*
 * Turns an opacity animation description into alpha property animations and appends them to the
 * list given to the constructor, which render also returns. It reads the target's current alpha
 * either from the matching path child of a group or from the node's own fill. A from/to pair is
 * rewritten into the values list, so both forms share one path. A single value gives an instant
 * jump, and several values give one timed segment per adjacent pair. Unless fill is "freeze", a 1
 * ms step then restores the starting alpha.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RenderNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.BezierInterpolator;

public class OpacityAnimation {

   private final AnimationPlayer mAniplayer;
   private final List<Animation> mAnimations;
   private final LinkedHashMap<String, RenderNode> mRenderMap;

   public OpacityAnimation(final AnimationPlayer aniplayer, final LinkedHashMap<String, RenderNode> renderMap, final List<Animation> animations) {
      mAniplayer = aniplayer;
      mAnimations = animations;
      mRenderMap = renderMap;

   }

   /**
    * The rendererAni passed in is changed: when "to" is set, its values list is replaced.
    */
   public List<Animation> render(final RendererAnimation rendererAni, final String targetEleId, final float duration, boolean enableGroup) {
      float startDelayFromBegin = 0.0f;
      float goalEnd;


      //Start Delay.
      if (rendererAni.begin != null) {
         try {
            // Only the first begin entry is used. If it contains "indefinite" or fails to parse,
            // the delay stays 0.
            if (!rendererAni.begin.get(0).contains("indefinite")) {
               goalEnd = Float.parseFloat(rendererAni.begin.get(0));
               startDelayFromBegin = goalEnd;
            }
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      // In group mode the alpha stays 0 when no path child has a matching id. If several children
      // match, the last one wins.
      int currentOpacity = 0;
      if (enableGroup) {
         for (int index = 0; index < mRenderMap.get(rendererAni.groupId).children.size(); index++) {
            if (mRenderMap.get(rendererAni.groupId).children.get(index) instanceof PathNode) {
               if (mRenderMap.get(rendererAni.groupId).children.get(index).id.equalsIgnoreCase(targetEleId)) {
                  currentOpacity = ((PathNode) mRenderMap.get(rendererAni.groupId).children.get(index)).fillAlphaValue;
               }
            }
         }
      }
      else {
         currentOpacity = mRenderMap.get(targetEleId).fill.getAlpha();
      }

      if (rendererAni.to != null) {
         // This replaces any values list that was parsed before, so "to" takes precedence over
         // "values".
         rendererAni.values = new ArrayList<>();
         if (rendererAni.from != null) {
            rendererAni.values.add(rendererAni.from);
         }
         else {
            // The "currentalpha" marker is never parsed as a number; the multi-value branch checks
            // for it and keeps the alpha read above.
            rendererAni.values.add("currentalpha");
         }
         rendererAni.values.add(rendererAni.to);
      }

      if (rendererAni.values != null) {
         if (rendererAni.values.size() == 1) {
            // Opacity fractions are scaled to 0..255 and truncated; for example 0.5 becomes 127.
            int finalOpacity = (int) (Float.parseFloat(rendererAni.values.get(0)) * 255);

            com.samsung.android.app.shealth.svg.api.svg.animation.Animation aniAva = mAniplayer.CreatePropertyAnimation(currentOpacity, finalOpacity, "alpha", false);
            if (enableGroup) {
               aniAva.setId(rendererAni.groupId);
               aniAva.setpathId(targetEleId);
            }
            else {
               aniAva.setId(targetEleId);
            }
            aniAva.setStartDelay((int) startDelayFromBegin);
            // A single value is applied at once, after the begin delay.
            aniAva.setDuration(0);
            if (rendererAni.attributeName.equalsIgnoreCase("fill-opacity")) {
               aniAva.setStroke(1);
            }
            else if (rendererAni.attributeName.equalsIgnoreCase("stroke-opacity")) {
               aniAva.setStroke(2);
            }
            else {
               aniAva.setStroke(0);
            }
            mAnimations.add(aniAva);

            // The restore step runs begin+duration later, going from the set value back to the
            // alpha read earlier.
            if (duration > 0) {
               reverseAnimation(rendererAni, enableGroup, targetEleId, finalOpacity, currentOpacity, startDelayFromBegin + duration);
            }
         }
         else {
            //how many values
            float[] control2 = {0.0f, 0.0f};
            float[] control1 = {0.0f, 0.0f};

            if (rendererAni.keyTimes == null) {
               // Without keyTimes the duration is split evenly: for example 1000 over 3 values
               // gives 500 per segment. With keyTimes, goalEnd holds the whole duration so the
               // fractions can be scaled.
               goalEnd = duration/(rendererAni.values.size() - 1);
            }
            else {
               goalEnd = duration;
            }

            int currentHue = 0, finalHue = 0, startDelayPosition = 0;
            // An explicit first value replaces the current opacity, also as the target of the reverse step.
            if (!rendererAni.values.get(0).equals("currentalpha")) {
               currentOpacity = (int) (Float.parseFloat(rendererAni.values.get(0)) * 255);
            }
            // Seeding finalHue with the start alpha makes the first segment begin from it, and
            // each later segment begins where the previous one ended.
            finalHue = currentOpacity;

            for (int index = 1; index < rendererAni.values.size(); index++) {

               // keySplines must have an entry of four numbers for each segment, indexed by
               // segment.
               if (rendererAni.keySplines != null) {
                  control1[0] = rendererAni.keySplines.get(index-1).get(0);
                  control1[1] = rendererAni.keySplines.get(index-1).get(1);
                  control2[0] = rendererAni.keySplines.get(index-1).get(2);
                  control2[1] = rendererAni.keySplines.get(index-1).get(3);
               }

               currentHue = finalHue;
               finalHue = (int) (Float.parseFloat(rendererAni.values.get(index)) * 255);
               com.samsung.android.app.shealth.svg.api.svg.animation.Animation aniAva = mAniplayer.CreatePropertyAnimation(currentHue, finalHue, "alpha", false);
               if (enableGroup) {
                  aniAva.setId(rendererAni.groupId);
                  aniAva.setpathId(targetEleId);
               }
               else {
                  aniAva.setId(targetEleId);
               }
               if (rendererAni.keyTimes != null) {
                  // keyTimes fractions are scaled by the duration. For example, with keyTimes [0,
                  // 0.25, 1] and 1000, the segments are 0..250 and 250..1000.
                  aniAva.setStartDelay((int) (rendererAni.keyTimes.get(index -1) * goalEnd) + (int) startDelayFromBegin);
                  aniAva.setDuration((int) ((rendererAni.keyTimes.get(index) - rendererAni.keyTimes.get(index-1)) * goalEnd));
               }
               else {
                  aniAva.setStartDelay((int)startDelayFromBegin+ startDelayPosition);
                  aniAva.setDuration((int)goalEnd);
               }

               if (rendererAni.keySplines != null) {
                  aniAva.setInterpolator(BezierInterpolator.create(control1[0],  control1[1], control2[0],  control2[1]));
               }

               if (rendererAni.attributeName.equalsIgnoreCase("fill-opacity")) {
                  aniAva.setStroke(1);
               }
               else if (rendererAni.attributeName.equalsIgnoreCase("stroke-opacity")) {
                  aniAva.setStroke(2);
               }
               else {
                  aniAva.setStroke(0);
               }

               mAnimations.add(aniAva);
               // Without keyTimes this advances by goalEnd for each segment; with keyTimes it is the
               // whole duration. It sets where the restore step starts.
               startDelayPosition = rendererAni.keyTimes == null ? startDelayPosition + (int) goalEnd : (int) goalEnd;
            }

            // The restore step goes from the last value (finalHue) back to currentOpacity, which
            // is the explicit first value when one was given.
            reverseAnimation(rendererAni, enableGroup, targetEleId, finalHue, currentOpacity, startDelayFromBegin + startDelayPosition);

         }
      }

      return mAnimations;
   }

   /**
    * Argument order matters: it animates from finalHue to currentHue. It does nothing when fill is
    * "freeze", so the last value is kept.
    */
   private void reverseAnimation(RendererAnimation rendererAni, boolean enableGroup, String targetEleId, int finalHue, int currentHue, float startDelayFromBegin) {
      if (rendererAni.fill == null || !rendererAni.fill.equalsIgnoreCase("freeze")) {
         com.samsung.android.app.shealth.svg.api.svg.animation.Animation aniAva = mAniplayer.CreatePropertyAnimation(finalHue, currentHue, "alpha", false);

         if (enableGroup) {
            aniAva.setId(rendererAni.groupId);
            aniAva.setpathId(targetEleId);
         }
         else {
            aniAva.setId(targetEleId);
         }
         if (rendererAni.attributeName.equalsIgnoreCase("fill-opacity")) {
            aniAva.setStroke(1);
         }
         else if (rendererAni.attributeName.equalsIgnoreCase("stroke-opacity")) {
            aniAva.setStroke(2);
         }
         else {
            aniAva.setStroke(0);
         }

         aniAva.setStartDelay((int) startDelayFromBegin);
         // A 1 ms duration makes the restore an almost instant jump.
         aniAva.setDuration(1);
         mAnimations.add(aniAva);
      }
   }

}
