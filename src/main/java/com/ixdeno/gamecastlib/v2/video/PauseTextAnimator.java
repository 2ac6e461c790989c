/*
 * Draws an animated text line with one to four trailing dots onto a Surface, which this class
 * draws on but never releases. A ValueAnimator cycles 0 to 3 every three seconds without end. Each
 * update locks the surface's hardware canvas, clears it, scales the paint so the text is about 400
 * pixels wide, draws the text around the rect's centre and posts the frame. setTextToAnimate and a
 * positive setFontSize must be called before start().
 */
package com.ixdeno.gamecastlib.v2.video;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Surface;

public class PauseTextAnimator {
    private static final String TAG = "PauseHandler";
    private Surface mSurface;
    private Paint mPaint;
    private String mDisplayText;
    private Rect mRect;

    private float mFontSize;
    private ValueAnimator mAnimator;

    public PauseTextAnimator(Rect rect, Surface surface) {
        super();

        mSurface = surface;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);

        mRect = rect;

        mPaint.setTypeface(Typeface.create(mPaint.getTypeface(), Typeface.BOLD));

        mAnimator = ValueAnimator.ofInt(0, 3);
        mAnimator.setDuration(3000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new TextAnimator());
    }

    /**
     * Measures the text at mFontSize and scales linearly to the target width. For example, a 100
     * px font that measures 800 px wide, with a 400 px target, gives 50 px.
     */
    private void setTextSizeForWidth(Paint paint, float desiredWidth,
                                     String text) {

        paint.setTextSize(mFontSize);

        // Get the bounds of the text, using our large-ish font.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Calculate the desired size as a proportion of mFontSize.
        float desiredTextSize = mFontSize * desiredWidth / bounds.width();

        // Set the paint for that size.
        paint.setTextSize(desiredTextSize);
    }

    class TextAnimator implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            Canvas canvas = mSurface.lockHardwareCanvas();

            StringBuilder text = new StringBuilder(mDisplayText);
            // The bound is inclusive, so animated values 0 to 3 append 1 to 4 dots.
            for(int i = 0; i <= (Integer)valueAnimator.getAnimatedValue(); i++)
            {
                text.append('.');
            }

            // Clears the previous frame so shorter dot counts leave no trailing dots behind.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            setTextSizeForWidth(mPaint, 400, text.toString());
            // Starting 200 px left of centre centres the 400 px wide text horizontally, and
            // centerY is used as the baseline.
            canvas.drawText(text.toString(), mRect.centerX() - 200, mRect.centerY(), mPaint);
            mSurface.unlockCanvasAndPost(canvas);
        }
    }

    public void setTextToAnimate(String text) {
        mDisplayText = text;
    }

    public void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    public void start() {
        mAnimator.start();
    }

    public void stop() {
        mAnimator.end();
    }
}
