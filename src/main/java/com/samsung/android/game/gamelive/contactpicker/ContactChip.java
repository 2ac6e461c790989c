/*
 * Builds a removable contact chip: a layout inflated into this LinearLayout that holds a text
 * label and a remove icon, plus fade-and-scale animations for showing and removing it. The
 * constructor only stores the context. setUp must run before any other method, because it inflates
 * the child views and fills the fields the other methods read. In multi-select mode the chip gets
 * a show animation and a visible remove icon; otherwise the label gets a ripple background and the
 * icon is hidden. animateRemoval plays the hide animation and, when it ends, posts a message to
 * the caller's handler whose what value is the chip's view id.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.GameLiveUtil;

public class ContactChip extends LinearLayout {
    private TextView label;
    private ImageButton removeIcon;
    private FrameLayout chipView;
    /**
     * Set only by setUp; stays null for a chip that was built but never set up.
     */
    private String number = null;
    private String tag = null;
    private boolean multiSelect;
    /**
     * Set when a hide animation finishes. Once true, animateRemoval does nothing, so a completed
     * removal sends the handler at most one message per chip.
     */
    private boolean animationEnded = false;
    private Context context = null;

    /**
     * Scale runs 100 ms from 0.6 to full size about the centre, while alpha fades in over 200 ms,
     * both through the same accelerating interpolator.
     */
    private static AnimationSet createDefaultShowAnimation() {
        return AnimationFactory.createShowAnimation(100, 200, new AccelerateInterpolator(1.0f), 0.6f, 1.0f, 0.6f, 1.0f);
    }

    /**
     * Arguments here come alpha first: alpha fades out over 100 ms while scale shrinks from full
     * size to 0.3 over 200 ms, so the chip is fully transparent before it finishes shrinking.
     */
    private static AnimationSet createDefaultHideAnimation() {
        return AnimationFactory.createHideAnimation(100, 200, new AccelerateInterpolator(1.0f), 1.0f, 0.3f, 1.0f, 0.3f);
    }

    public ContactChip(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Passes the state only to the label and the remove icon, without calling super, so the chip's
     * own selected state does not change; throws if setUp has not run.
     */
    @Override
    public void setSelected(boolean selected) {
        label.setSelected(selected);
        removeIcon.setSelected(selected);
    }

    public String getNumber() {
        return number;
    }

    public String getTAG() {
        return tag;
    }

    /**
     * Builds animations that keep their final frame applied after they end (fillAfter with fill
     * enabled), so a hidden chip stays transparent and scaled down instead of snapping back.
     */
    public static class AnimationFactory {
        public static ScaleAnimation createScaleAnimation(long duration, Interpolator interpolator,
                                                          float fromX, float toX, float fromY, float toY,
                                                          int pivotType, float pivotX, int pivotType2, float pivotY) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
                    pivotType, pivotX, pivotType2, pivotY);

            scaleAnimation.setFillAfter(true);
            scaleAnimation.setFillEnabled(true);
            scaleAnimation.setDuration(duration);
            scaleAnimation.setInterpolator(interpolator);
            return scaleAnimation;
        }

        public static AlphaAnimation createAlphaAnimation(long duration, Interpolator interpolator, float fromAlpha, float toAlpha) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setFillEnabled(true);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setInterpolator(interpolator);
            return alphaAnimation;
        }

        public static AnimationSet createShowAnimation(long scaleDuration, long alphaDuration,
                                                       Interpolator interpolator,
                                                       float fromX, float toX, float fromY, float toY) {
            // The true argument makes the set share its own interpolator with both children; the
            // set's interpolator is then set to the same one passed to each child.
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = createAlphaAnimation(alphaDuration, interpolator, 0, 1);
            ScaleAnimation scale = createScaleAnimation(
                    scaleDuration, interpolator, fromX, toX, fromY, toY,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            animationSet.setInterpolator(interpolator);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scale);
            return animationSet;
        }

        public static AnimationSet createHideAnimation(long alphaDuration, long scaleDuration,
                                                       Interpolator interpolator,
                                                       float fromX, float toX, float fromY, float toY) {
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = createAlphaAnimation(alphaDuration, interpolator, 1, 0);
            ScaleAnimation scale = createScaleAnimation(
                    scaleDuration, interpolator, fromX, toX, fromY, toY,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            );
            animationSet.setInterpolator(interpolator);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(scale);
            // Only the hide set also fills after at the set level, which keeps the faded end state
            // on the view.
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);
            return animationSet;
        }
    }

    public void animateRemoval(final Handler handler) {
        if (!animationEnded) {
            AnimationSet hideAnimation = createDefaultHideAnimation();
            // Read before the animation starts, so the message carries this chip's id as its what
            // value.
            final int viewId = this.getId();
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The message is queued to the handler's thread, and the flag is set only
                    // after sending.
                    Message.obtain(handler, viewId).sendToTarget();
                    animationEnded = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Detaching the listener of any animation already running, such as an earlier hide
            // that has not ended, keeps it from also posting a message, so only the new hide
            // animation reports.
            Animation running = getAnimation();
            if (running != null) {
                running.setAnimationListener(null);
            }
            clearAnimation();
            startAnimation(hideAnimation);
        }
    }

    public void setUp(Activity activity, int id, String tag, String number, boolean mode) {
        this.number = number;
        this.tag = tag;
        this.setId(id);
        multiSelect = mode;
        this.context = activity;
        // Inflated without attaching to this layout and added at the end of setUp, so the label
        // and icon lookups run on the detached chip view first.
        chipView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.to_button, this, false);
        label = (TextView) chipView.findViewById(R.id.to_button_textview);
        // Starts blank; callers fill the label through setText.
        label.setText("");
        removeIcon = (ImageButton) chipView.findViewById(R.id.to_button_remove_icon);
        if (mode) {
            // Attached with setAnimation, rather than started with startAnimation as in
            // animateRemoval.
            this.setAnimation(createDefaultShowAnimation());
        } else {
            label.setBackgroundResource(R.drawable.ripple_to_button);
        }
        GameLiveUtil.setViewVisible(removeIcon, mode);
        this.addView(chipView);
    }

    public Paint getPaint() {
        return label.getPaint();
    }

    public void setText(String text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    public ImageButton getRemoveIcon() {
        return removeIcon;
    }

    public TextView getButtonIcon() {
        return label;
    }

    public boolean getMode() {
        return multiSelect;
    }

    /**
     * Click and long-click listeners go on the inflated chip view, not on this outer layout.
     */
    public void setOnClickListenerToButton(OnClickListener onClickListener) {
        chipView.setOnClickListener(onClickListener);
    }

    public void setOnLongClickListenerToButton(OnLongClickListener onLongClickListener) {
        chipView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Instead of setting the chip's own focus listener, wraps the caller's listener onto both
     * children, so the chip reports focus when either child has it. The caller always receives
     * this chip as the view. Needs setUp first.
     */
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener) {
        label.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A gain on either child is always reported, so the listener may hear true twice
                // in a row.
                if (hasFocus) {
                    listener.onFocusChange(ContactChip.this, true);
                } else if (!removeIcon.isFocused()) {
                    listener.onFocusChange(ContactChip.this, false);
                }
            }
        });

        removeIcon.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listener.onFocusChange(ContactChip.this, true);
                } else if (!label.isFocused()) {
                    listener.onFocusChange(ContactChip.this, false);
                }
            }
        });
    }
}
