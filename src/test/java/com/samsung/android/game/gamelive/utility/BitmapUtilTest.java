/*
 * Robolectric tests of BitmapUtil: decoding a temporary PNG with sampling, scaling to exact sizes,
 * null for a missing file, display and thumbnail sizes, and trimming its bitmap cache by least
 * recent use.
 */
package com.samsung.android.game.gamelive.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    @Test
    public void decodesSampledAndScalesToTheTarget() throws Exception {
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // halved while both sides stay at least the target
        Bitmap sampled = BitmapUtil.decodeFile(file, 100, 70);
        assertEquals(100, sampled.getWidth());
        assertEquals(75, sampled.getHeight());
        // With a target width of 101, 100 is already too narrow, so decoding stops at one halving
        // and gives width 200.
        assertEquals(200, BitmapUtil.decodeFile(file, 101, 70).getWidth());

        Bitmap scaled = BitmapUtil.scale(sampled, 64, 36);
        assertEquals(64, scaled.getWidth());
        assertEquals(36, scaled.getHeight());
        // The missing file decodes to null, and scale passes the null through instead of failing.
        assertNull(BitmapUtil.scale(BitmapUtil.decodeFile(new File(file.getPath() + ".missing"), 10, 10), 10, 10));

        Context context = RuntimeEnvironment.getApplication();
        Point display = BitmapUtil.getDisplaySize(context);
        Point thumb = BitmapUtil.getThumbnailSize(context);
        // The thumbnail is half the shorter display side wide, with its height at 16:9 of that
        // width.
        assertEquals(Math.min(display.x, display.y) / 2, thumb.x);
        assertEquals(thumb.x * 9 / 16, thumb.y);
    }

    @Test
    public void trimDropsTheLeastRecentlyUsed() {
        // Trimming by the current count removes every entry, so the cache starts empty.
        BitmapUtil.trimCache(BitmapUtil.getCacheCount());
        Bitmap[] bitmaps = new Bitmap[4];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            BitmapUtil.putInCache("thumb" + i, bitmaps[i]);
        }
        // Each 64x64 ARGB_8888 bitmap holds 16384 bytes, which is 16 in the units getCacheSize
        // reports, so four give 64.
        assertEquals(4 * 16, BitmapUtil.getCacheSize());
        // Reading thumb0 makes it the most recently used, so trimming two of four drops thumb1 and
        // thumb2.
        BitmapUtil.getFromCache("thumb0");

        BitmapUtil.trimCache(BitmapUtil.getCacheCount() / 2);

        assertEquals(2, BitmapUtil.getCacheCount());
        assertSame(bitmaps[0], BitmapUtil.getFromCache("thumb0"));
        assertNull(BitmapUtil.getFromCache("thumb1"));
        assertNull(BitmapUtil.getFromCache("thumb2"));
        assertSame(bitmaps[3], BitmapUtil.getFromCache("thumb3"));
    }
}
