/*
 * Wraps one AnimatorSet that plays a group of Animation objects and reports whether it is running.
 * animatetogether or animatesequentially asks each Animation for an animator through
 * getAnimatorSet(this) and loads the results into the set; play, stop, cancel, pause and resume
 * then act on the whole set. A listener added in the constructor keeps mIsAnimating in step with
 * the set's events. svgfileAnimation must be set before animatetogether, since it chooses how
 * start delays are rewritten.
 */
package com.samsung.android.app.shealth.svg.fw.svg.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;

import com.samsung.android.app.shealth.svg.api.svg.animation.Animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Manager that handles group of animations like start. stop, pause,
 * resume. Accepts animations into a list and uses flag, mIsAnimating, to
 * send the status whether the animator is running or not.
 */
public class AnimationManager {
    /**
     * Copy of the list given to animatetogether, taken before delays are rewritten or entries
     * reordered; null until then, and animatesequentially leaves it unchanged.
     */
    private ArrayList<com.samsung.android.app.shealth.svg.api.svg.animation.Animation> mAnimations;

    /**
     * Written only by the state listener, so it reflects the last event the set reported.
     */
    private boolean mIsAnimating = false;

    // flag is set if SVG File has animations
    public boolean svgfileAnimation = false;

    public HashMap<String, PointF> pivotList = new HashMap<String, PointF>();

    public HashMap<String, Integer> opacityList = new HashMap<String, Integer>();
    private final AnimatorSet mAnimator;
    private static final String TAG = AnimationManager.class.getSimpleName();

    public AnimationManager() {
        mAnimator = new AnimatorSet();
        setAnimatingListener();
    }

    /*
     * Returns animation status
     */
    public boolean isAnimating() {
        return mIsAnimating;
    }

    /*
     * Set Animation listeners and reset flag receive moment it is start,
     * stopped, cancelled and ended
     */
    private void setAnimatingListener() {
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                mIsAnimating = true;
                Log.d(TAG, "onAnimationStart() mIsAnimating " + mAnimator.isRunning());
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
                mIsAnimating = true;
                Log.d(TAG, "onAnimationRepeat() mIsAnimating " + mAnimator.isRunning());
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                Log.d(TAG, "onAnimationEnd() mIsAnimating " + mAnimator.isRunning());
                mIsAnimating = false;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                Log.d(TAG, "onAnimationCancel() mIsAnimating " + mAnimator.isRunning());
                mIsAnimating = false;
            }

        });
    }

    /*
     * Adds all the animation to animateset from animation list
     */
    public void animatetogether(List<com.samsung.android.app.shealth.svg.api.svg.animation.Animation> mAnimationsInputlist) {
        Log.i(TAG, "animatetogether()+");
        mAnimations = new ArrayList<com.samsung.android.app.shealth.svg.api.svg.animation.Animation>(
                mAnimationsInputlist);

        if (mAnimationsInputlist.size() > 0) {
            List<Animator> objectAnimatorslist = new ArrayList<Animator>();
            long totalDuration = 0;

            // Start delays are rewritten in place on the caller's list; the base used depends on
            // svgfileAnimation and on whether SDK_INT is at most M.
            if (svgfileAnimation) {
                // Time grows ahead for every animation
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                    // On M and older the first entry's delay is the base that later delays are
                    // measured against; otherwise the base is 0. Example on M: delays 100, 300,
                    // 200 become 100, 200, 100.
                    totalDuration = mAnimationsInputlist.get(0).getStartDelay();
                }
                for (int x = 1; x < mAnimationsInputlist.size(); x++) {
                    long delay = mAnimationsInputlist.get(x).getStartDelay() - totalDuration;
                    if (delay < 0) {
                        // If delay is negative, then sort the objects list for
                        // playing them in parallel
                        for (int bb = 1; bb < x; bb++) {
                            mAnimationsInputlist.get(bb)
                                    .setStartDelay(
                                            mAnimationsInputlist.get(bb).getStartDelay()
                                                    + java.lang.Math.abs(delay));
                        }

                        // Moves entry x to the front and drops its old slot, which is x + 1 after
                        // the insert; the former first entry, now at index 1, takes the gap as its
                        // delay, and entries 1 to x - 1 were already pushed back by it. Tracing
                        // delays 300, 100 on M: delay is -200 and the list becomes the 100 entry,
                        // then the 300 entry with delay 200.
                        mAnimationsInputlist.add(0, mAnimationsInputlist.get(x));
                        mAnimationsInputlist.remove(x + 1);
                        mAnimationsInputlist.get(1).setStartDelay(java.lang.Math.abs(delay));

                        // The base is taken again from the new first entry; entries before x + 1
                        // are not rechecked.
                        totalDuration = 0;
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                            totalDuration = mAnimationsInputlist.get(0).getStartDelay();
                        }
                    } else {
                        mAnimationsInputlist.get(x).setStartDelay(delay);
                    }
                }
            } else {
                // Without svgfileAnimation, the first entry's delay is added to every later one
                // only above M; e.g. 100, 50, 0 become 100, 150, 100 there, and stay unchanged on
                // M and older.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                    totalDuration = mAnimationsInputlist.get(0).getStartDelay();
                }
                for (int x = 1; x < mAnimationsInputlist.size(); x++) {
                    long delay = mAnimationsInputlist.get(x).getStartDelay() + totalDuration;
                    mAnimationsInputlist.get(x).setStartDelay(delay);
                }
            }

            // Runs after the delay rewrite because each Animation builds its animator from its
            // current delay.
            for (int x = 0; x < mAnimationsInputlist.size(); x++) {
                objectAnimatorslist.add(mAnimationsInputlist.get(x).animation.getAnimatorSet(this));
            }

            mAnimator.playTogether(objectAnimatorslist);
        }

        Log.i(TAG, "animatetogether()-");
    }

    // starts animation
    public void play() {
        Log.i(TAG, "play()+");
        Log.i(TAG, "play(): animator.isStarted() " + mAnimator.isStarted());
        Log.i(TAG, "play(): animator.isRunning() " + mAnimator.isRunning());
        Log.i(TAG, "play(): animator.isPaused() " + mAnimator.isPaused());
        mAnimator.start();
        Log.i(TAG, "play()-");
    }

    public void animatesequentially(
            List<com.samsung.android.app.shealth.svg.api.svg.animation.Animation> mAnimationsInputList) {
        // Children play in list order with their stored delays as they are; nothing is rewritten
        // here.
        List<Animator> objectAnimatorslist = new ArrayList<Animator>();
        for (int x = 0; x < mAnimationsInputList.size(); x++) {
            objectAnimatorslist.add(mAnimationsInputList.get(x).animation.getAnimatorSet(this));
        }
        mAnimator.playSequentially(objectAnimatorslist);
    }

    // Stop all children animations
    public void stop() {
        // end() moves the children to their final values, and the listener then clears
        // mIsAnimating.
        mAnimator.end();
    }

    // Cancel all children animations
    public void cancel() {
        // Stops children at their current values; the listener clears mIsAnimating.
        mAnimator.cancel();
    }

    // Resume all children animations
    public void resume() {
        // Skipped when nothing has been loaded, so resume and pause do nothing on an empty
        // manager.
        if (mAnimator.getChildAnimations().size() > 0) {
            mAnimator.resume();
        }
    }

    // pause all children animations
    public void pause() {
        if (mAnimator.getChildAnimations().size() > 0) {
            mAnimator.pause();
        }
    }

    /*
     * Retrieves current play time from All child animations
     */
    public ArrayList<Long> getcurrentplaytime() {
        // Each child is cast to ValueAnimator; any other Animator type would throw
        // ClassCastException. Values follow getChildAnimations order.
        ArrayList<Animator> animatorList = mAnimator.getChildAnimations();
        ArrayList<Long> longdata = new ArrayList<Long>();

        for (int x = 0; x < animatorList.size(); x++) {
            long currp = ((ValueAnimator) animatorList.get(x)).getCurrentPlayTime();
            longdata.add(currp);
        }

        return longdata;
    }

    /*
     * Sets current play time from All child animations
     */
    public void setcurrentplaytime(ArrayList<Long> longdata) {
        ArrayList<Animator> animatorList = mAnimator.getChildAnimations();

        // An empty list is a no-op; otherwise it needs at least one entry per child, matched by
        // index in the order getcurrentplaytime returns them.
        if (longdata.size() != 0) {
            for (int x = 0; x < animatorList.size(); x++) {
                ((ValueAnimator) animatorList.get(x)).setCurrentPlayTime(longdata.get(x));
            }
        }
    }

    /*
     * Retrieves current animated fraction from All child animations
     */
    public ArrayList<Float> getcurrentAnimatedFraction() {
        ArrayList<Animator> animatorList = mAnimator.getChildAnimations();
        ArrayList<Float> longdata = new ArrayList<Float>();

        for (int x = 0; x < animatorList.size(); x++) {
            float fval = ((ValueAnimator) animatorList.get(x)).getAnimatedFraction();
            longdata.add(fval);
        }

        return longdata;
    }

    public void setlistener(AnimatorListenerAdapter mListener) {
        // Added alongside the internal state listener, not in place of it.
        mAnimator.addListener(mListener);
    }

    public ArrayList<Animation> getAnimationList() {
        return mAnimations;
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimator;
    }

    public void removeAllListeners() {
        // Also removes the state listener added in the constructor, after which isAnimating keeps
        // its last value.
        mAnimator.removeAllListeners();
    }
}
