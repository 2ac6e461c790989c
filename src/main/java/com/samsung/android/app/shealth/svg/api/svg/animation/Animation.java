/*
 * Wraps one concrete AnimationBase subclass, chosen at construction from a type-name string, and
 * forwards timing, listener, repeat and id settings to it. Most methods delegate directly. The
 * final three cast the wrapped object to one subclass, so each works only for an Animation built
 * with that type name.
 */
package com.samsung.android.app.shealth.svg.api.svg.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;
import com.samsung.android.app.shealth.svg.fw.svg.animation.AnimationBase;
import com.samsung.android.app.shealth.svg.fw.svg.animation.KeyFrameAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.PathMorphAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.PropertyAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.RotationAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.ScaleAnimation;
import com.samsung.android.app.shealth.svg.fw.svg.animation.TranslateAnimation;

public class Animation
{
    /**
     * Stays null when the type string matches no known class name, and then every delegating
     * method throws NullPointerException.
     */
    public AnimationBase animation;
    /**
     * Kept only so isTranslateAnimation can test the requested type name without inspecting the
     * wrapped object.
     */
    private String mAnimationtype = null;
    /**
     * Repeat-mode values defined here; setRepeatMode passes its int through unchanged and does not
     * check it against these.
     */
    public static final int RESTART = 1;
    public static final int REVERSE = 2;

    /**
     * The type string must equal a class's simple name exactly, because compareTo is
     * case-sensitive. "RotationAnimation" selects RotationAnimation, but "rotationAnimation"
     * selects nothing and leaves animation null. A null string throws NullPointerException at the
     * first comparison.
     */
    public Animation(String animationtype, SvgImageComponent m_Component)
    {
        mAnimationtype = animationtype;

        // These are separate ifs rather than else-ifs, but every class name differs, so at most
        // one branch assigns.
        if (animationtype.compareTo(RotationAnimation.class.getSimpleName()) == 0)
        {
            animation = new RotationAnimation ( m_Component );
        }

        if (animationtype.compareTo(ScaleAnimation.class.getSimpleName()) == 0)
        {
            animation = new ScaleAnimation ( m_Component );
        }
        if (animationtype.compareTo(TranslateAnimation.class.getSimpleName()) == 0)
        {
            animation = new TranslateAnimation ( m_Component );
        }
        if (animationtype.compareTo(PropertyAnimation.class.getSimpleName()) == 0)
        {
            animation = new PropertyAnimation( m_Component );
        }
        if(animationtype.compareTo(KeyFrameAnimation.class.getSimpleName())==0)
        {
            animation = new KeyFrameAnimation( m_Component );
        }
        if(animationtype.compareTo(PathMorphAnimation.class.getSimpleName())==0)
        {
            animation = new PathMorphAnimation( m_Component );
        }
    }

    public boolean isTranslateAnimation() {

        // Reads the stored name, so it agrees with the cast in setautorotate: when this returns
        // true, that cast succeeds.
        return (mAnimationtype.compareTo ( TranslateAnimation.class.getSimpleName ()) == 0);

    }

    public TimeInterpolator getInterpolator() {
        return animation.getInterpolator();
    }

    public void setInterpolator ( TimeInterpolator InterpolatorTime) {
        animation.setInterpolator(InterpolatorTime);
    }

    public long getDuration() {
        return animation.getDuration();
    }

    public void setDuration ( long duration) {
        animation.setDuration(duration);
    }

    /**
     * The wrapper's name differs from the delegate's getstartdelayDuration; both refer to the same
     * stored value.
     */
    public long getStartDelay() {
        return animation.getstartdelayDuration();
    }

    public void setStartDelay ( long StartDuration) {
        animation.setstartdelayDuration(StartDuration);
    }

    public long getCurrentPlaytime() {
        return animation.getplaytime();
    }

    public void setCurrentPlaytime ( long playtime) {
        animation.setplaytime(playtime);
    }

    public AnimatorListenerAdapter getListener() {
        return animation.getListener();
    }

    public void setListener( AnimatorListenerAdapter animatorlistener) {
        animation.setListener(animatorlistener);
    }
    public int getRepeatCount()
    {
        return  animation.getrepeatcount();
    }

    public void setRepeatCount(int repeatcount)
    {
        animation.setrepeatcount(repeatcount);
    }

    public int getRepeatMode()
    {
        return  animation.getrepeatmode();
    }
    public void setRepeatMode(int  repeatmode)
        {
        animation.setrepeatmode(repeatmode);
    }
    public String getId() {
        return  animation.getId();
    }

    public void setId ( String Id)
    {
        animation.setId(Id);
    }

    /**
     * Sets the path flag before storing the id, so the wrapped animation already treats itself as
     * a path animation when the id arrives.
     */
    public void setpathId ( String Id) {
        setpathtrue();
        animation.setpathId(Id);

    }

    /**
     * Text counterpart of setpathId: the text flag is set to true before the id is stored.
     */
    public void settextId ( String Id)
    {
        animation.isText(true);
        animation.settextId(Id);
    }

    public String getpathId()
    {

        return animation.getpathId();
    }

    private void setpathtrue() {

        animation.isPath(true);

    }

    public void setStroke ( int strokeWidth )
    {
        animation.setStroke(strokeWidth);
    }

    public void setVisibilityTrue()
    {
        animation.setVisibility(true);
    }
    /**
     * Throws ClassCastException unless the type name given to the constructor was
     * TranslateAnimation.
     */
    public void setautorotate(int autorotate)
    {
        ((TranslateAnimation)animation).setAutorotate(autorotate);
    }

    /**
     * Throws ClassCastException unless this Animation was built with the type name ScaleAnimation.
     */
    public void setAnimateTransform()
    {
        ((ScaleAnimation)animation).setAnimateTransform();
    }

    /**
     * Only valid for an Animation built as RotationAnimation; any other type throws
     * ClassCastException at the cast.
     */
    public void setPivotValues( float [] scaleValues , float [] translateValues )
    {
        ((RotationAnimation)animation).setPivotValues( scaleValues , translateValues);
    }

}
