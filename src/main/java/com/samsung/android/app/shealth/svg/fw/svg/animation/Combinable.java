/*
 * Contract shared by the animation classes for timing, interpolation, repeats, listener, start
 * delay, play position and id, plus getAnimatorSet, which builds the platform animator from those
 * settings.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/*
 * Common animation settings and creation of the animator
 */

interface Combinable {
    long getDuration();

    void setDuration(long duration);

    TimeInterpolator getInterpolator();

    void setInterpolator(TimeInterpolator timeInterpolator);

    void setrepeatcount(int counts);

    void setListener(AnimatorListenerAdapter mListener);

    AnimatorListenerAdapter getListener();

    long getstartdelayDuration();

    void setstartdelayDuration(long StartDelay);

    void setplaytime(long mPlaytime);

    long getplaytime();

    int getrepeatcount();

    /**
     * Receives the manager so the built animator can depend on its flags.
     */
    ValueAnimator getAnimatorSet(AnimationManager mAnimationManager);

    void setId(String id);

}
