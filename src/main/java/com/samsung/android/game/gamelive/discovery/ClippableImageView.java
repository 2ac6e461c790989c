/*
 * Extends ImageView so that layout XML can set outline clipping and a background through the
 * ClippableImageView styleable. The three XML constructors read those attributes with the given
 * default style attribute and resource; the context-only constructor applies neither.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ClippableImageView extends ImageView {
    public ClippableImageView(Context context) {
        super(context);
    }

    public ClippableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(obtainAttributes(attrs));
    }

    public ClippableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(obtainAttributes(attrs, defStyleAttr));
    }

    public ClippableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(obtainAttributes(attrs,  defStyleAttr, defStyleRes));
    }

    private TypedArray obtainAttributes(AttributeSet attrs) {
        return getContext().obtainStyledAttributes(attrs, com.samsung.android.game.gamelive.R.styleable.ClippableImageView);
    }

    private TypedArray obtainAttributes(AttributeSet attrs, int defStyleAttr) {
        return getContext().obtainStyledAttributes(attrs, com.samsung.android.game.gamelive.R.styleable.ClippableImageView, defStyleAttr, 0);
    }

    private TypedArray obtainAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return getContext().obtainStyledAttributes(attrs, com.samsung.android.game.gamelive.R.styleable.ClippableImageView, defStyleAttr, defStyleRes);
    }

    /**
     * Index 0 is read as a boolean for outline clipping and index 1 as a resource id. When index 1
     * is absent the id defaults to 0, which clears the background. The TypedArray is recycled
     * after both reads, so it must not be used afterwards.
     */
    private void applyAttributes(TypedArray a) {
        setClipToOutline(a.getBoolean(0, false));
        setBackgroundResource(a.getResourceId(1, 0));

        a.recycle();
    }
}
