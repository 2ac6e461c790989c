package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.samsung.android.app.shealth.svg.api.view.SvgImageView;
import com.samsung.android.game.gamelive.R;

public class SvgImageViewWrapper
extends SvgImageView
{
    private AttributeSet attrs;
    
    public SvgImageViewWrapper (Context context)
    {
        super (context);
    }

    public SvgImageViewWrapper (Context context, AttributeSet attrs)
    {
        super (context,attrs);

        // This must be set before readAttributes, because setResourceId reads it to reapply the
        // XML color.
        this.attrs = attrs;

        readAttributes (context,attrs);
    }

    public SvgImageViewWrapper (Context context, AttributeSet attrs, int defStyle)
    {
        super (context,attrs,defStyle);
    
        this.attrs = attrs;

        readAttributes (context,attrs);
    }

    @Override
    public void setResourceId (int resId)
    {
        // Only views built from XML keep attrs, so only they get their declared color reapplied
        // after every resource change.
        super.setResourceId (resId);
    
        if (attrs != null)
        {
            TypedArray a = getContext().obtainStyledAttributes(this.attrs,R.styleable.SvgImageViewWrapper);
        
            // index 1 holds the SVG color
            boolean hasSvgColor = a.hasValue(1);

            if (true == hasSvgColor)
            {
                int svgColor = a.getColor(1,0);
            
                this.setColor(svgColor);
            }

            // A TypedArray must be recycled once read; it is not touched after this.
            a.recycle();
        }
    }

    /**
     * Clears the current drawable before loading the new SVG resource.
     * @param resId
     */
    @Override
    public void setImageResource (int resId)
    {
        // Set the drawable to null, so that the old one is no longer referenced
        setImageDrawable (null);

        // Make the parent class do the interesting stuff (which will set the Drawable).
        setResourceId (resId);
    }

    private void readAttributes (Context context, AttributeSet attrs)
    {
        // Set the drawable to null, so that the old one is no longer referenced
        setImageDrawable (null);
        // Index 0 is the resource ID, read with a default of 0 when absent. It is passed on
        // unchanged, and setResourceId then applies the color from index 1 as well.
        TypedArray a = context.obtainStyledAttributes (attrs,R.styleable.SvgImageViewWrapper);

        // Set the resource ID (index 0).
        int resId = a.getResourceId (0,0);
        setResourceId (resId);

        // index 1 holds the SVG color
        boolean hasSvgColor = a.hasValue(1);
        if (true == hasSvgColor)
        {
            int svgColor = a.getColor(1,0);
            this.setColor(svgColor);
        }

        a.recycle();
    }
}
