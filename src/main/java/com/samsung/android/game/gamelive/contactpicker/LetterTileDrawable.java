/*
 * Draws a circular avatar tile: a circle filled in one of four tint colours chosen by an index, a
 * stroked outline, and the first character of a label centred inside. Callers set the label and
 * index through setLetterAndColor before drawing. Alpha and colour filter given to the drawable
 * are stored on an instance Paint and copied onto the shared paints on each draw. The text and
 * stroke paints, the bounds rectangle and the character buffer are static, so every instance
 * shares and reconfigures them, and each constructor resets their typeface and stroke settings.
 */
package com.samsung.android.game.gamelive.contactpicker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.samsung.android.game.gamelive.R;
import com.samsung.android.game.gamelive.utility.UiUtil;

public class LetterTileDrawable extends Drawable {
	private static final Paint textPaint = new Paint();
	private static final Paint strokePaint = new Paint();

	private static final Rect textBounds = new Rect();
	private static final char letterBuffer[] = new char[1];

	private int colorIndex;

	private int fontColor;

	private String letter;

	/**
	 * Pulls the circle one pixel inside the radius taken from resources.
	 */
	private int inset = 1;

	private final Paint paint;
	private float textSize = 0;
	private Context cx;
	private Resources resources;
	public LetterTileDrawable(Context context) {

		this.cx = context;
		resources = cx.getResources();
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setDither(true);

		fontColor = resources.getColor(R.color.letter_tile_font_color);
		
		textSize = resources.getDimension(R.dimen.letter_tile_text_size);

		textPaint.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));
		
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(resources.getColor(R.color.avatar_thumbnail_stroke));
		strokePaint.setStrokeWidth(2);
	}

	@Override
	public void draw(Canvas canvas) {
		final Rect bounds = getBounds();

		// Nothing is drawn while the drawable is hidden or before it has non-empty bounds.
		if (!isVisible() || bounds.isEmpty()) {
			return;
		}

		drawLetterTile(canvas);
	}

	private void drawLetterTile(Canvas canvas) {
		float dimensionScale = cx.getResources().getDisplayMetrics().density;
		// Draw background color.
		textPaint.setColor(getTintColor(colorIndex));
		// The instance paint only carries alpha and colour filter from setAlpha and
		// setColorFilter. Copying them here applies them to the shared paints, which other
		// instances may have changed since.
		textPaint.setAlpha(paint.getAlpha());
		textPaint.setColorFilter(paint.getColorFilter());
		strokePaint.setColorFilter(paint.getColorFilter());
		final Rect bounds = getBounds();	
		// The radius comes from a dimension resource, not from the bounds, so the circle keeps its
		// size whatever bounds are set.
		final double radius = resources.getDimensionPixelSize(
				R.dimen.avatar_thumbnail_radius_default);	
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), (float)(radius-inset), textPaint);
		// The same circle is drawn a second time as an outline over the tinted fill.
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), (float)(radius-inset), strokePaint);

		if (letter != null) {
			// Draw the first character, upper-cased, centred in the tile
			letterBuffer[0] = Character.toUpperCase(letter.charAt(0));
			textPaint.setTextSize(textSize);
			textPaint.getTextBounds(letterBuffer, 0, 1, textBounds);
			textPaint.setColor(fontColor);
			// Centres the text vertically on half the bounds height: ascent is negative, so with
			// height 100, ascent -30 and descent 8 the baseline is 50 - (-22)/2 = 61.
			int baseline = (int) (bounds.height() / 2.0F - (textPaint.descent() + textPaint.ascent()) / 2.0F);
			// The baseline gets an extra offset from UiUtil.roundScaled, applied to 1.0 with the
			// display density.
			canvas.drawText(letterBuffer, 0, 1, bounds.centerX(), UiUtil.roundScaled(dimensionScale, 1.0F) + baseline, textPaint);
		}
	}

	private int getTintColor(int colorIndex2) {
		int color = resources.getColor(R.color.basic_tint_1);
		int type = 0;
		 // The index modulo 4 picks tint 1 to 4, and zero or negative indexes use tint 1; for
		 // example, 6 gives type 2 and basic_tint_3.
		 if (colorIndex2 > 0) {
             type = colorIndex2 % 4; 
         }
		 switch (type) {
         case 0:
             color = resources.getColor(R.color.basic_tint_1);
             break;
         case 1:
             color = resources.getColor(R.color.basic_tint_2);
             break;
         case 2:
             color = resources.getColor(R.color.basic_tint_3);
             break;
         case 3:
             color = resources.getColor(R.color.basic_tint_4);
             break;
         } 
		return color;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent because the area outside the circle is left unpainted.
		return PixelFormat.TRANSLUCENT;
	}

	public void setLetterAndColor(String letter, int colorIndex) {
		this.letter = letter;
		this.colorIndex = colorIndex;
	}

}
