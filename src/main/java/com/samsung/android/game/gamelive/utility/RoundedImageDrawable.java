package com.samsung.android.game.gamelive.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * RoundedImageDrawable takes the received drawable instance, crops its bitmap to a square and
 * draws it through a shader, either as a circle or as a rounded rectangle when a corner radius
 * is given.
 */
public class RoundedImageDrawable extends Drawable
{

    /** the square cropped recycling image drawable. */
    private RecyclingBitmapDrawable wrapped;

    /** The original bitmap drawable used as source */
    private BitmapDrawable source;

    /** The paint attribute used to draw */
    private Paint paint;

    /** The intrinsic width of the cropped bitmap (for View matters) */
    private int intrinsicWidth;

    /** The intrinsic height of the cropped bitmap (for View matters) */
    private int intrinsicHeight;

    /** The corner radius used to draw the contents. Zero means circular */
    private int cornerRadius;

    /** the bounds used to clip the drawing of the bitmap */
    private RectF clipBounds;

    /**
     * Default constructor used to create a circular wrapper from the source argument.
     *
     * @param source the source bitmap drawable used to clip and mutate
     */
    public RoundedImageDrawable(Resources resources, BitmapDrawable source)
    {
        // A radius of 0 selects the oval path in draw, which is a circle when the bounds are
        // square.
        this(resources, source, 0);
    }

    /**
     * Full constructor used to pass the drawable that shall be used to generate the clip.
     * Zero corner radius implied circular shape.
     *
     * @param res the resources object required for color and resource loading
     * @param source the bitmap drawable to be wrapped
     * @param cornerRadius the radius for the corner of the drawable
     */
    public RoundedImageDrawable(Resources res, BitmapDrawable source, int cornerRadius)
    {
        // store the received drawable as the source drawable
        this.source = source;

        // store the current corner radius
        this.cornerRadius = cornerRadius;

        // init the roundedDrawable artifacts to draw
        initShader(res);
    }

    /**
     * Utility method used to initialize shader artifacts based on the received drawable.
     * @param res The resource object required to instance {@link RecyclingBitmapDrawable}.
     */
    private void initShader(Resources res)
    {
        // Only the square crop is drawn; the source bitmap is read once here and not used for
        // drawing afterwards.
        this.wrapped = new RecyclingBitmapDrawable(res, cropToSquare(source.getBitmap()));
        Bitmap bitmap = wrapped.getBitmap();

        // initialize the bounds required to build the roundedDrawable artifacts
        this.clipBounds = new RectF();

        // initialize the artifacts required to clip the rounded edges of the image
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);

        // creates the shader that will be used to clip the square cropped bitmap
        // to a circular or rounded shape
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // set the shader as the main shader
        paint.setShader(shader);

        // set the intrinsic width and height
        this.intrinsicWidth = bitmap.getWidth();
        // Both are the crop's side, so the intrinsic size is always square.
        this.intrinsicHeight = bitmap.getHeight();
    }

    private Bitmap cropToSquare(Bitmap source)
    {
        // set the width and height of source files
        int width = source.getWidth();
        // The source is cropped around its centre. For 201x100 the side is 100, offsetW is (201 -
        // 100) / 2 = 50 and offsetH is 0. Integer division puts the odd leftover pixel on the
        // right.
        int height = source.getHeight();

        // the common size (sides have the same size)
        int sideSize = Math.min(width, height);

        // discover if the width is bigger than the height
        int offsetW = (width == sideSize) ? 0 : Math.max(0, (width - sideSize) / 2);

        // discover if the height is bigger than width
        int offsetH = (height == sideSize) ? 0 : Math.max(0, (height - sideSize) / 2);

        AppLog.debug("GameLive-RoundedImageDrawable",String.format(
                "width :: %s, height :: %s, sideSize :: %s, offsetW :: %s, offsetH :: %s",
                width, height, sideSize, offsetW, offsetH));

        // create a canvas to draw the new bitmap
        Canvas cvs = new Canvas();

        // create the destination with same size
        Bitmap destination = Bitmap.createBitmap(sideSize, sideSize, Bitmap.Config.ARGB_8888);

        // set the destination as the handled bitmap
        cvs.setBitmap(destination);

        // draw the source bitmap in the destination using the crop source and destination sizes
        cvs.drawBitmap(source, new Rect(offsetW, offsetH, offsetW + sideSize, offsetH + sideSize),
                new Rect(0, 0, sideSize, sideSize), null);

        // return the cropped bitmap
        return destination;
    }

    /** {@inheritDoc} */
    public void draw(Canvas canvas)
    {
        // check if we need to draw a custom corner radius
        if (this.cornerRadius > 0)
        {
            // Any radius above 0 draws a rounded rectangle; 0 or a negative radius falls through
            // to the oval.
            canvas.drawRoundRect(this.clipBounds, this.cornerRadius, this.cornerRadius, paint);
        }
        // default behavior
        else
        {
            canvas.drawOval(this.clipBounds, this.paint);
        }
    }

    /** {@inheritDoc} */
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);

        // The clip shape follows the bounds. The shader is scaled and moved so the bitmap fills
        // the bounds.
        this.clipBounds.set(bounds);

        Matrix matrix = new Matrix();
        matrix.setScale(bounds.width() / (float) this.intrinsicWidth,
                bounds.height() / (float) this.intrinsicHeight);
        matrix.postTranslate(bounds.left, bounds.top);
        this.paint.getShader().setLocalMatrix(matrix);
    }

    /** {@inheritDoc} */
    public void setAlpha(int alpha)
    {
        // The drawable is redrawn only when the alpha actually changes.
        if (this.paint.getAlpha() != alpha)
        {
            this.paint.setAlpha(alpha);
            this.invalidateSelf();
        }
    }

    /** {@inheritDoc} */
    public void setColorFilter(ColorFilter cf)
    {
        this.paint.setColorFilter(cf);
    }

    /** {@inheritDoc} */
    public int getOpacity()
    {
        // This is translucent because everything outside the oval or the rounded corners stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    /** {@inheritDoc} */
    public void setDither(boolean dither)
    {
        this.paint.setDither(dither);
        this.invalidateSelf();
    }

    /** {@inheritDoc} */
    public void setFilterBitmap(boolean filter)
    {
        super.setFilterBitmap(filter);
    }

    /** {@inheritDoc} */
    public int getIntrinsicWidth()
    {
        return this.intrinsicWidth;
    }

    /** {@inheritDoc} */
    public int getIntrinsicHeight()
    {
        return this.intrinsicHeight;
    }

    /**
     * Utility method used to hint the system drawable to keep the original bitmap reference
     * on the system memory cache.
     */
    public void setAntiAlias(boolean antiAlias)
    {
        // The hold flag is applied to both bitmaps only when the source is a
        // RecyclingBitmapDrawable; otherwise this call does nothing.
        if(this.source instanceof  RecyclingBitmapDrawable)
        {
            ((RecyclingBitmapDrawable) this.source).setCacheHold(antiAlias);

            this.wrapped.setCacheHold(antiAlias);
        }
    }


}
