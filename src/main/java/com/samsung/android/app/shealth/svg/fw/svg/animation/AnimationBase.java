package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;

/**
 * Base class holding the common properties of an animation.
 */
public abstract class AnimationBase implements Combinable {

    protected AnimationManager mAnimationManager;

    long mDuration;
    String mId;
    TypeEvaluator mEvaluator;
    String mProperty;
    boolean mIsVisible;
    long mStartDelay;
    long mPlaytime;
    TimeInterpolator mInterpolator;
    AnimatorListenerAdapter mListener;
    boolean mIsPath;
    boolean mIsText;
    String mPathId;
    String mTextId;
    /**
     * Defaults to 1 until setStroke overrides it.
     */
    int mIsStroke = 1;
    int mRepeatcount;
    int mRepeatmode;

    SvgImageComponent mSvgimageComponent;

    /**
     * Despite its name, this stores the flag rather than querying it; isText below works the same
     * way.
     */
    public void isPath(boolean value) {
        this.mIsPath = value;
    }

    /**
     * Each subclass builds its own ObjectAnimator from the fields held here.
     */
    @Override
    public abstract ObjectAnimator getAnimatorSet(final AnimationManager animationmanage);

    @Override
    public TimeInterpolator getInterpolator() {
        return mInterpolator;
    }

    @Override
    public void setInterpolator(final TimeInterpolator value) {
        this.mInterpolator = value;
    }

    /**
     * get the Animation Duration.
     *
     * @return Animation Duration.
     */
    @Override
    public long getDuration() {
        return mDuration;
    }

    /**
     * This method is used to set the duration.
     *
     * @param duration to set duration.
     */
    @Override
    public void setDuration(final long duration) {
        this.mDuration = duration;
    }

    /**
     * This method is used to set the startdelay duration.
     *
     * @param startDelayDuration to set startdelay duration.
     */
    @Override
    public void setstartdelayDuration(final long startDelayDuration) {
        // Writes mStartDelay, the same field that getstartdelayDuration returns.
        this.mStartDelay = startDelayDuration;
    }

    /**
     * This method is used to get the startdelay duration.
     *
     * @return startdelay duration as long.
     */
    @Override
    public long getstartdelayDuration() {
        return mStartDelay;
    }

    /**
     * This method is used to get the play time.
     *
     * @return play time.
     */
    @Override
    public long getplaytime() {
        return mPlaytime;
    }

    /**
     * Method used to set the play time.
     *
     * @param playtime to set play time.
     */
    @Override
    public void setplaytime(final long playtime) {
        this.mPlaytime = playtime;
    }
    /**
     * This method is used to get the Animator Listener.
     *
     * @return Animator Listener.
     */
    @Override
    public AnimatorListenerAdapter getListener() {
        return mListener;
    }

    /**
     * This method is used to set the Animator Listener.
     *
     * @param listener to set the Animator Listener.
     */
    @Override
    public void setListener(final AnimatorListenerAdapter listener) {
        this.mListener = listener;

    }

    /**
     * This method is used to get the Animation repeatcount.
     *
     * @return Animation repeatcount.
     */
    @Override
    public int getrepeatcount() {
        return mRepeatcount;
    }

    /**
     * this method is used to set the Animation repeatcount.
     *
     * @param repeatcount to set Animator repeatcount.
     */
    @Override
    public void setrepeatcount(final int repeatcount) {
        // Stored as given with no range check; the same applies to duration, delay and repeat
        // mode.
        this.mRepeatcount = repeatcount;
    }

    /**
     * This method is used to set the Animator Id.
     *
     * @param id to set the Animator id.
     */
    @Override
    public void setId(final String id) {
        // For path and text targets the callers store the group id here, and the element's own id
        // goes to setpathId or settextId.
        this.mId = id;
    }

    /**
     * This method is used to get the Animator Id.
     *
     * @return Animaor Id.
     */
    public String getId() {
        return mId;
    }

    public int getrepeatmode() {
        return mRepeatmode;
    }

    public void setrepeatmode(int value) {
        this.mRepeatmode = value;
    }

    public void setpathId(final String pathId) {
        this.mPathId = pathId;
    }

    public String getpathId() {
        return mPathId;
    }

    public void setStroke(final int value) {
        this.mIsStroke = value;
    }

    public void setVisibility(final boolean value) {
        this.mIsVisible = value;
    }

    public void settextId(final String textId) {
        this.mTextId = textId;
    }

    public void isText(final boolean value) {
        this.mIsText = value;
    }
}
