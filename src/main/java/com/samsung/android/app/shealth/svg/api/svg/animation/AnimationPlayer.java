/*
 * Builds Animation wrappers bound to one SvgImageComponent and plays lists of them through an
 * AnimationManager. Each Create method constructs an Animation from a type-name string and then
 * casts the wrapped object to that type to set its parameters. playTogether and playSequentially
 * first arrange the list in the manager and then start it. The manager can be cleared to null, and
 * after that, of the manager-using methods, only startnewScene works; it makes a fresh manager.
 */
package com.samsung.android.app.shealth.svg.api.svg.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.graphics.PointF;

import com.samsung.android.app.shealth.svg.api.view.SvgImageView;
import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.animation.AnimationManager;
import com.samsung.android.app.shealth.svg.fw.svg.animation.AnimatorPath;
import com.samsung.android.app.shealth.svg.fw.svg.animation.KeyFrameAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.PathMorphAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.PropertyAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.RotationAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.ScaleAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.TranslateAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.parser.Svg;

import java.util.ArrayList;
import java.util.List;

public class AnimationPlayer {

    /**
     * Every animation created here targets this one component; reset acts on it directly, not
     * through the manager.
     */
    private SvgImageComponent mComponent = null;
    /**
     * Null after clearAnimationManger. Each method that dereferences it then throws
     * NullPointerException until startnewScene runs.
     */
    private AnimationManager mAnimanager = null;

    /**
     * Takes the component from the view once, so later changes to the view's component are not
     * seen here.
     */
    public AnimationPlayer(SvgImageView imageview) {
        mComponent = imageview.getSvgImageComponent();
        mAnimanager = new AnimationManager();
    }

    public AnimationPlayer(SvgImageComponent c) {
        mComponent = c;
        mAnimanager = new AnimationManager();
    }

    /**
     * Reflects only the current manager: after startnewScene it reports on the new one, not on the
     * cancelled one.
     */
    public boolean isRunning() {
        return mAnimanager.isAnimating();
    }

    public Animation CreateRotationAnimation(int fromdegrees, int todegrees ,
            Point pivotPoint) {
        // The literal must match RotationAnimation's simple name; otherwise animation.animation
        // stays null and the cast-and-call on the next line throws NullPointerException.
        Animation animation = new Animation("RotationAnimation",
                mComponent);
        ((RotationAnimation) animation.animation).setParameters(fromdegrees,
                todegrees, pivotPoint);
        return animation;
    }

    public Animation CreateRotationAnimation( float fromdegrees, float todegrees ,
            Point pivotPoint) {
        Animation animation = new Animation("RotationAnimation",
                mComponent);
        ((RotationAnimation) animation.animation).setParameters(fromdegrees,
                todegrees, pivotPoint);
        return animation;

    }
    /**
     * Unlike the two overloads above, this passes a string and a target int to setParametersto
     * instead of explicit start and end degrees.
     */
    public Animation CreateRotationAnimation( String rotate, int toButtonId ,
            Point pivotPoint) {
        Animation animation = new Animation("RotationAnimation",
                mComponent);
        ((RotationAnimation) animation.animation).setParametersto(rotate,
                toButtonId, pivotPoint);
        return animation;
    }

    public Animation CreateScaleAnimation(float fromdegreesx,
            float fromdegreesy, float todegreesx, float todegreesy, Point pivotPoint) {
        Animation animation = new Animation("ScaleAnimation",mComponent);
        ((ScaleAnimation) animation.animation).setParameters(fromdegreesx,
                fromdegreesy, todegreesx, todegreesy, pivotPoint);
        return animation;

    }

    /**
     * The PointF pivot goes to setParameters1, a different setter from the Point overload above.
     */
    public Animation CreateScaleAnimation(float fromdegreesx,
            float fromdegreesy, float todegreesx, float todegreesy, PointF pivotPoint) {
        Animation animation = new Animation("ScaleAnimation",mComponent);
        ((ScaleAnimation) animation.animation).setParameters1(fromdegreesx,
                fromdegreesy, todegreesx, todegreesy, pivotPoint);
        return animation;

    }

    public Animation CreateScaleAnimation( String rotate, float todegreesx,
            float todegreesy, Point pivotPoint) {
        Animation animation = new Animation("ScaleAnimation",
                mComponent);
        ((ScaleAnimation) animation.animation).setparametersto(rotate,
                todegreesx,todegreesy, pivotPoint);
        return animation;
    }


    /**
     * The Point and PointF overloads both call setParameters, so overload resolution on
     * TranslateAnimation picks the matching setter.
     */
    public Animation CreateTranslateAnimation(AnimatorPath path, Point P)
    {
        Animation animation=new Animation("TranslateAnimation",mComponent);
        ((TranslateAnimation)animation.animation).setParameters(path, P);
        return animation;

    }
    public Animation CreateTranslateAnimation(AnimatorPath path, PointF P)
    {
        Animation animation=new Animation("TranslateAnimation",mComponent);
        ((TranslateAnimation)animation.animation).setParameters(path, P);
        return animation;

    }

    /**
     * The int values, property name and flag go to PropertyAnimation unchanged; no check is made
     * here.
     */
    public Animation CreatePropertyAnimation(int value1,int value2, String property,boolean bool)
    {
        Animation animation=new Animation("PropertyAnimation",mComponent);
        ((PropertyAnimation)animation.animation).setParameters(value1,value2,property,bool);
        return animation;
    }


    /**
     * The values and durations lists go to KeyFrameAnimation as given, together with the interval.
     */
    public Animation CreateKeyframeAnimation(ArrayList<String> values,ArrayList<Long> duration, long interval)//create key frame animation
    {
        Animation animation=new Animation("KeyFrameAnimation",mComponent);
        ((KeyFrameAnimation)animation.animation).setParameters(values,duration,interval);
        return animation;
    }

    public Animation CreatePathMorphAnimation(Svg.PathDataNode[] fromArray, Svg.PathDataNode[] toArray)
    {

        Animation animation=new Animation("PathMorphAnimation",mComponent);
        ((PathMorphAnimation)animation.animation).setParameters(fromArray,toArray);
        return animation;

    }
    /**
     * Arranging and starting happen in one call, so the list must be complete before calling. A
     * later call rearranges the same manager.
     */
    public void playTogether(List<Animation> items) {
        mAnimanager.animatetogether(items);
        mAnimanager.play();
    }

    /**
     * Same as playTogether, except that the manager is asked to run the items one after another.
     */
    public void playSequentially(List<Animation> items) {
        mAnimanager.animatesequentially(items);
        mAnimanager.play();
    }

    public void stop() {
        mAnimanager.stop();
    }
    public void cancel(){
        mAnimanager.cancel();
    }

    public void resume() {
        mAnimanager.resume();
    }

    public void pause() {
        mAnimanager.pause();
    }

    public void setListener(AnimatorListenerAdapter listener) {
        mAnimanager.setlistener(listener);
    }

    public void removeAllListeners() {
        mAnimanager.removeAllListeners();
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimanager.getAnimatorSet();
    }

    /**
     * Drops the manager without cancelling it, so anything still running is not stopped by this
     * call.
     */
    public void clearAnimationManger()
    {
        mAnimanager=null;
    }

    /**
     * Safe to call after clearAnimationManger thanks to the null check. Otherwise it cancels the
     * running manager before replacing it, so the old animations do not keep playing alongside the
     * new scene.
     */
    public void startnewScene()
    {

        if ( mAnimanager != null)
        {
            mAnimanager.cancel();
        }

        // Always creates a new manager, so later play calls start from an empty manager rather
        // than the cancelled one.
        mAnimanager = new AnimationManager();

    }

    public void reset()
    {
          mComponent.reset();

      }

    /**
     * Returns one entry per value the manager reports; setcurrentplaytime takes a list of the same
     * shape back.
     */
    public ArrayList<Long>  getcurrentplaytime()
    {
       return mAnimanager.getcurrentplaytime();
    }

    public void  setcurrentplaytime(ArrayList<Long> value)
    {
       mAnimanager.setcurrentplaytime(value);
    }

    public ArrayList<Float>  getcurrentAnimatedFraction()
    {
       return mAnimanager.getcurrentAnimatedFraction();
    }

    /**
     * Writes the manager's public field directly and throws NullPointerException if the manager
     * has been cleared.
     */
    public void setSvgFileAnimation()
    {
        mAnimanager.svgfileAnimation = true;
    }
    /**
     * Can return null after clearAnimationManger.
     */
    public AnimationManager getAnimationManager() {
        return mAnimanager;
    }
}
