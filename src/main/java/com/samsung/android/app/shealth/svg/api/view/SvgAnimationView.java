/*
 * Extends the SVG image view with playback control for the animations held by its
 * SvgImageComponent. Each constructor builds its own component and one internal AnimatorListener.
 * startAnimation resets the component, turns playback on and registers that listener plus any
 * caller listener on the player's AnimatorSet. The internal listener records each state change
 * and, on every end, replays the animation while the repeat counter is above one. The other public
 * methods forward stop, pause, cancel and resume to the player, or only log when it is absent.
 */
package com.samsung.android.app.shealth.svg.api.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.app.shealth.svg.fw.components.SvgImageComponent;

public final class SvgAnimationView extends SvgImageView {
    private static final String TAG = SvgAnimationView.class.getSimpleName();

    /**
     * Last callback seen by the internal listener; END until the first animation starts.
     */
    private AnimationState mAnimationState = AnimationState.END;
    private Animator.AnimatorListener mAnimatorListener;

    /**
     * Plays still pending, counting the one in progress; onAnimationEnd decrements it, or clears
     * it once it is one or less.
     */
    private int mRepeatCount = 0;
    /**
     * Caller-supplied listener kept by setListener so that startAnimation can register it again
     * after each reset; the internal listener is never stored here.
     */
    private Animator.AnimatorListener mListener = null;

    /**
     * Animation states.
     */
    private enum AnimationState {
        START, END, CANCEL, REPEAT
    }

    public SvgAnimationView(final Context context) {
        super(context);

        // Replaces the component built by the SvgImageView constructor with a fresh one that this
        // class configures itself.
        mSvgComponent = new SvgImageComponent(context);

        if (context != null) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            mSvgComponent.setDpi(metrics.densityDpi);
            Log.i(TAG, "metrics.densityDpi" + metrics.densityDpi);
        } else {
            // Without a context there are no display metrics, so a fixed 96 dpi is used.
            mSvgComponent.setDpi(96);
            Log.i(TAG, "metrics.densityDpi else 96");
        }

        createListener();
    }

    public SvgAnimationView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);

        mSvgComponent = new SvgImageComponent(context);
        mSvgComponent.init(attrs, 0);

        createListener();
    }

    public SvgAnimationView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        mSvgComponent = new SvgImageComponent(context);
        mSvgComponent.init(attrs, defStyle);

        createListener();
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Draws the parsed SVG directly; with no component or no valid SVG it falls back to
        // SvgImageView.onDraw.
        if (mSvgComponent != null && mSvgComponent.isValidSvg()) {
            mSvgComponent.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Start the animation associated with the SVG file.
     */
    public void startAnimation() {

        // Both the animation list and the player must be present; otherwise nothing starts and
        // only a log line is written.
        if (mSvgComponent.getAnimationList() != null && mSvgComponent.getAnimationPlayer() != null) {
            mSvgComponent.reset();
            mSvgComponent.setPlayAnimation(true);

            // Because the internal listener is passed, setListener leaves mListener as it is and
            // just adds it to the AnimatorSet. The caller's listener is then added only if the set
            // does not already hold that same reference.
            setListener(mAnimatorListener);
            if (mListener != null) {
                addListenerIfNotExist(mListener);
            }
        } else {
            Log.d(TAG, "Start Animation: Animation List or Player is null");
        }
    }

    /**
     * End the animation when the animation is not null
     */
    public void endAnimation() {

        if (mSvgComponent.getAnimationPlayer() != null) {
            mSvgComponent.getAnimationPlayer().stop();
        } else {
            Log.d(TAG, "End Animation: Animation Player is null");
        }
    }

    /**
     * Pause the animation when the animation is not null
     */
    public void pauseAnimation() {

        if (mSvgComponent.getAnimationPlayer() != null) {
            mSvgComponent.getAnimationPlayer().pause();
        } else {
            Log.d(TAG, "Pause Animation: Animation Player is null");
        }
    }

    /**
     * Cancel the animation when the animation is not null
     */
    public void cancelAnimation() {

        if (mSvgComponent.getAnimationPlayer() != null) {
            mSvgComponent.getAnimationPlayer().cancel();
        } else {
            Log.d(TAG, "Cancel Animation: Animation Player is null");
        }
    }

    /**
     * Resume the animation when the animation is not null
     */
    public void resumeAnimation() {

        if (mSvgComponent.getAnimationPlayer() != null) {
            mSvgComponent.getAnimationPlayer().resume();
        } else {
            Log.d(TAG, "Resume Animation: Animation Player is null");
        }
    }

    /**
     * Repeats the Animation when the animation is not null
     */
    private void repeatAnimation() {

        // Clears the player's animation manager, then restarts through startAnimation so both
        // listeners are registered again, then asks for a redraw.
        if (mSvgComponent.getAnimationPlayer() != null) {
            mSvgComponent.getAnimationPlayer().clearAnimationManger();
            startAnimation();
            invalidate();
        } else {
            Log.d(TAG, "Repeat Animation: Animation Player is null");
        }
    }

    /**
     * Adds to the number of times the animation should play.
     *
     * @param count
     *            : number of times the animation should play
     */
    public void setRepeatCount(final int count) {
        // Accumulates rather than replaces: starting from zero, calls with 2 and then 1 leave 3.
        mRepeatCount += count;
    }

    /**
     * Create the Listener Object
     */
    private void createListener() {

        mAnimatorListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(final Animator animation) {

                mAnimationState = AnimationState.START;
                Log.d(TAG, "onAnimationStart() mAnimationState " + mAnimationState);
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

                mAnimationState = AnimationState.REPEAT;
                Log.d(TAG, "onAnimationRepeat() mAnimationState " + mAnimationState);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {

                mAnimationState = AnimationState.END;
                Log.d(TAG, "onAnimationEnd() mAnimationState " + mAnimationState);

                // Example after setRepeatCount(3): the first end sees 3, repeats and leaves 2; the
                // second sees 2, repeats and leaves 1; the third sees 1 and resets to 0, so the
                // animation plays three times in all. A count of 0 or 1 gives no repeat.
                if (mRepeatCount > 1) {
                    repeatAnimation();
                    mRepeatCount--;
                } else {
                    mRepeatCount = 0;
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

                mAnimationState = AnimationState.CANCEL;
                Log.d(TAG, "onAnimationCancel() mAnimationState " + mAnimationState);
            }
        };
    }

    /**
     * If the Listener does not exist then add it.
     */
    private void addListenerIfNotExist(final Animator.AnimatorListener listener) {

        if (mSvgComponent.getAnimationPlayer() == null || listener == null) {
            Log.d(TAG, "Adding Listener: Animation Player is null or listener is null");
        } else {
            // Compares by reference; once any registered listener matches, the flag stays false
            // for the rest of the loop.
            boolean shouldAddListener = true;

            for (final Animator.AnimatorListener animatorListener : mSvgComponent.getAnimationPlayer().getAnimationManager()
                    .getAnimatorSet().getListeners()) {
                shouldAddListener = animatorListener == listener ? false : shouldAddListener;
            }

            if (shouldAddListener) {
                mSvgComponent.getAnimationPlayer().getAnimationManager().getAnimatorSet().addListener(listener);
            }
        }
    }

    /**
     * Add the listener to the AnimatorSet.
     *
     * @param mListener
     *            - Animator listener
     */
    public void setListener(final Animator.AnimatorListener mListener) {

        if (mSvgComponent.getAnimationPlayer() == null || mListener == null) {
            Log.d(TAG, "Setting Listener: Animation Player is null or listener is null");
        } else {

            // The parameter shadows the field. Only a listener other than the internal one is
            // remembered for later startAnimation calls.
            if (mAnimatorListener != mListener) {
                this.mListener = mListener;
            }

            // Added with no check for an existing registration, unlike in addListenerIfNotExist.
            mSvgComponent.getAnimationPlayer().getAnimationManager().getAnimatorSet().addListener(mListener);
        }
    }

}
