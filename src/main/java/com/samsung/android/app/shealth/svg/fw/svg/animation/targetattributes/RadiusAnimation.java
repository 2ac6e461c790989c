/*
 * Animates a radius attribute as a scale of a path child inside a group. It finds that child,
 * takes its bounds, maps the bounds' center through the given matrix to use as the pivot, and
 * divides radius values by half the bounds' width or height to get scale factors. A values list
 * gives chained uniform scale segments of equal length. A from/to pair gives one scale whose axes
 * depend on attributeName. Results are appended to the shared list; no restore step is added.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation.targetattributes;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;
import com.samsung.android.app.shealth.svg.api.svg.animation.AnimationPlayer;
import com.samsung.android.app.shealth.svg.fw.svg.parser.PathNode;
import com.samsung.android.app.shealth.svg.fw.svg.parser.RendererAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

import java.util.List;

import unnamed.BezierInterpolator;

public class RadiusAnimation {


   private final Svg mSvg;
   private final AnimationPlayer mAniplayer;
   private final List<Animation> mAnimations;


   public RadiusAnimation(final Svg aniSvg, final AnimationPlayer aniplayer, final List<Animation> animations) {
      mSvg = aniSvg;
      mAniplayer = aniplayer;
      mAnimations = animations;
   }

   /**
    * Expects rendererAni.groupId to name an entry in the parser's path map whose children include
    * a PathNode with targetEleId.
    */
   public void render(RendererAnimation rendererAni, final String targetEleId, float duration, boolean enableGroup, Matrix matrix) {
      float startDelay = 0.0f, startDelayFromBegin = 0.0f;
      com.samsung.android.app.shealth.svg.api.svg.animation.Animation aniAva;

      RectF rectPath = new RectF();

      // Start Delay.
      if (rendererAni.begin != null) {
         try {
            if (!rendererAni.begin.get(0).contains("indefinite")) {
               startDelayFromBegin = Float.parseFloat(rendererAni.begin.get(0));
            }
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      int pathIndex = 0;
      // Stops at the first child whose id matches case-insensitively and which is a PathNode.
      while (true) {
         if (mSvg.parser.pathmap.get(rendererAni.groupId).children.get(pathIndex).id.equalsIgnoreCase(targetEleId)) {
            if (mSvg.parser.pathmap.get(rendererAni.groupId).children.get(pathIndex) instanceof PathNode) {
               break;
            }
         }
         pathIndex++;
      }
      ((PathNode)mSvg.parser.pathmap.get(rendererAni.groupId).children.get(pathIndex)).path.computeBounds(rectPath, true);
      float[] points = new float[2];
      points[0] = (rectPath.left + rectPath.right) / 2f;
      points[1] = (rectPath.bottom + rectPath.top) / 2f;
      // Values are divided by this half width to get scale factors, e.g. width 40 and value 30
      // give 1.5. The from/to form divides its y values by the half height.
      float centerx = (rectPath.right - rectPath.left)/2f;
      float centery = (rectPath.bottom - rectPath.top)/2f;
      matrix.mapPoints(points);
      PointF virtualPoint = new PointF(points[0], points[1]);

      //attributename is rx, ry, and r.
      if (rendererAni.values != null) {
         //how many values
         float[] control2 = {0.0f, 0.0f};
         float[] control1 = {0.0f, 0.0f};
         float finalR = 0.0f, currentR = 0.0f;
         startDelay = startDelayFromBegin;
         // Every segment gets the same length; for example, 900 over 4 values gives 300 each.
         // keyTimes are not consulted here.
         float goalEnd = duration/(rendererAni.values.size() - 1);

         for (int num = 1; num < rendererAni.values.size(); num++) {

            if (rendererAni.keySplines != null) {
               control1[0] = rendererAni.keySplines.get(num-1).get(0);
               control1[1] = rendererAni.keySplines.get(num-1).get(1);
               control2[0] = rendererAni.keySplines.get(num-1).get(2);
               control2[1] = rendererAni.keySplines.get(num-1).get(3);
            }

            // For example, with a bounds width of 40, values 20 and 40 give scale 1.0 to 2.0.
            currentR = Float.parseFloat(rendererAni.values.get(num-1)) / centerx;
            finalR = Float.parseFloat(rendererAni.values.get(num)) / centerx;

            // Only a zero start is raised to 0.001; a zero end value is kept.
            if (currentR == 0.0f) {
               currentR = 0.001f;
            }

            // The same factor is used on both axes, whatever attributeName is.
            aniAva = mAniplayer.CreateScaleAnimation(currentR, finalR, currentR, finalR, virtualPoint);

            if (enableGroup) {
               aniAva.setpathId(targetEleId);
               aniAva.setId(rendererAni.groupId);
            }
            else {
               aniAva.setId(targetEleId);
            }
            aniAva.setStartDelay((int)startDelay);
            aniAva.setDuration((int)goalEnd);

            if (rendererAni.keySplines != null) {
               aniAva.setInterpolator(BezierInterpolator.create(control1[0],  control1[1], control2[0],  control2[1]));
            }


            mAnimations.add(aniAva);

            // The delay accumulates as a float and is truncated only when passed to setStartDelay,
            // so rounding does not add up across segments.
            startDelay = startDelay + goalEnd;
         }
      }
      else if ((rendererAni.from != null) && (rendererAni.to != null)) {
         float fromValueX, toValueX, fromValueY, toValueY;
         // Split on single spaces; a single number is used for both axes, divided by the half
         // width for x and by the half height for y.
         String[] currentSet = rendererAni.from.split(" ");
         String[] finalSet = rendererAni.to.split(" ");

         fromValueX = Float.parseFloat(currentSet[0]) / centerx;
         if (currentSet.length > 1) {
            fromValueY = Float.parseFloat(currentSet[1]) / centery;
         } else {
            fromValueY = Float.parseFloat(currentSet[0]) / centery;
         }
         toValueX = Float.parseFloat(finalSet[0]) / centerx;
         if (finalSet.length > 1) {
            toValueY = Float.parseFloat(finalSet[1]) / centery;
         } else {
            toValueY = Float.parseFloat(finalSet[0]) / centery;
         }

         // In this form a zero start is raised to 0.01, not 0.001.
         if (fromValueX == 0.0f) {
            fromValueX = 0.01f;
         }
         if (fromValueY == 0.0f) {
            fromValueY = 0.01f;
         }
         float finalx = 1.0f, finaly = 1.0f, currentx = 1.0f, currenty = 1.0f;

         // "r" uses the x factor on both axes. "rx" leaves y at 1.0, "ry" leaves x at 1.0, and any
         // other name scales both axes independently.
         if (rendererAni.attributeName.equalsIgnoreCase("r")) {
            currentx = fromValueX;
            finalx = toValueX;
            currenty = fromValueX;
            finaly = toValueX;
         }
         else if (rendererAni.attributeName.equalsIgnoreCase("rx")) {
            currentx = fromValueX;
            finalx = toValueX;
         }
         else if (rendererAni.attributeName.equalsIgnoreCase("ry")) {
            currenty = fromValueY;
            finaly = toValueY;
         }
         else {
            currentx = fromValueX;
            finalx = toValueX;
            currenty = fromValueY;
            finaly = toValueY;
         }


         aniAva = mAniplayer.CreateScaleAnimation(currentx, finalx, currenty, finaly, virtualPoint);

         if (enableGroup) {
            aniAva.setpathId(targetEleId);
            aniAva.setId(rendererAni.groupId);
         }
         else {
            aniAva.setId(targetEleId);
         }
         aniAva.setStartDelay((int)startDelayFromBegin);
         // The from/to form runs as one animation over the whole duration.
         aniAva.setDuration((int)duration);
         mAnimations.add(aniAva);

      }
   }

}
