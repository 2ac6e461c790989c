/*
 * Tests SvgImageView drawing under Robolectric with native graphics. Each test sets a source,
 * either a raw resource or inline markup turned into a UTF-8 stream, then lays the view out at
 * 48x48 and draws it into a 48x48 bitmap. It then checks pixels at the centre and near a corner,
 * or checks that the parsed component reports an invalid SVG.
 */
package com.samsung.android.app.shealth.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.samsung.android.app.shealth.svg.api.view.SvgImageView;
import com.samsung.android.game.gamelive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgImageViewTest {

    private final SvgImageView mView = new SvgImageView(RuntimeEnvironment.getApplication());

    @Test
    public void rawIconIsDrawnInItsFillColourAndSetColorRetintsIt() {
        // a #1E88E5 circle of radius 10 in a 24x24 viewBox, shown at 48x48
        mView.setResourceId(R.raw.home_share_icon);
        // A 24-unit viewBox shown at 48 px doubles every length, so the circle has radius 20 about
        // (24,24). Pixel (2,2) lies about 31 px from the centre, outside the circle.
        mView.layout(0, 0, 48, 48);

        Bitmap bitmap = draw();
        assertEquals(0xFF1E88E5, bitmap.getPixel(24, 24));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));

        // setColor replaces the drawn fill colour, and the transparent background stays as it was.
        mView.setColor(Color.RED);
        bitmap = draw();
        assertEquals(Color.RED, bitmap.getPixel(24, 24));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
    }

    @Test
    public void unusableSourcesAreReportedAsInvalid() {
        // The unclosed g makes the markup malformed XML.
        mView.setResourceFromInputStream(stream("<svg xmlns=\"http://www.w3.org/2000/svg\"><g></svg>"));
        assertFalse(mView.getSvgImageComponent().isValidSvg());
        // Well-formed markup whose root is not svg is rejected as well.
        mView.setResourceFromInputStream(stream("<html><body/></html>"));
        assertFalse(mView.getSvgImageComponent().isValidSvg());
        // Resource id 0 names no resource.
        mView.setResourceId(0);
        assertFalse(mView.getSvgImageComponent().isValidSvg());

        mView.layout(0, 0, 48, 48);
        // The last source set is invalid, so drawing leaves the bitmap transparent.
        assertEquals(Color.TRANSPARENT, draw().getPixel(24, 24));
    }

    @Test
    public void iconSizedInPercentFillsTheViewWithItsViewBox() {
        mView.setResourceFromInputStream(stream("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" height=\"100%\""
                + " viewBox=\"0 0 24 24\"><circle cx=\"12\" cy=\"12\" r=\"10\" fill=\"#1E88E5\"/></svg>"));
        mView.layout(0, 0, 48, 48);

        Bitmap bitmap = draw();
        // With width and height given as 100%, the viewBox is scaled to the 48x48 layout and draws
        // like the raw icon.
        assertEquals(0xFF1E88E5, bitmap.getPixel(24, 24));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
    }

    private Bitmap draw() {
        // The bitmap matches the layout size, so pixel coordinates are view coordinates.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Also used by the animation and parser tests to feed inline markup.
     */
    static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
