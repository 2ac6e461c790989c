package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.WindowManager;

import java.io.File;

/**
 * Bitmap decoding, sizing and tinting, and one process-wide memory cache of bitmaps (sized in KB,
 * an eighth of the heap) that the stream thumbnails share.
 */
public final class BitmapUtil {

    private static LruCache<String, Bitmap> cache;

    /**
     * Creates the cache once; later calls keep the cached bitmaps.
     */
    public static synchronized void init() {
        if (cache == null) {
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount() / 1024);
                }
            };
        }
    }

    /**
     * A null key or bitmap is ignored.
     */
    public static void putInCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            init();
            cache.put(key, bitmap);
        }
    }

    public static Bitmap getFromCache(String key) {
        init();
        return key == null ? null : cache.get(key);
    }

    public static int getCacheCount() {
        init();
        return cache.snapshot().size();
    }

    /**
     * Size of the cached bitmaps in KB.
     */
    public static int getCacheSize() {
        init();
        return cache.size();
    }

    /**
     * Drops the count least recently used bitmaps.
     */
    public static void trimCache(int count) {
        init();
        for (String key : cache.snapshot().keySet()) {
            if (count-- <= 0) {
                break;
            }
            cache.remove(key);
        }
    }

    /**
     * Decodes the file sampled down by a power of two while it stays at least width x height;
     * null when the file is missing or not an image.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The resource decoded as decodeFile decodes a file.
     */
    public static Bitmap decodeResource(int resId, Context context, int width, int height) {
        Resources res = context.getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The bitmap scaled to exactly width x height; null stays null.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * A 16:9 thumbnail half as wide as the display's shorter side.
     */
    public static Point getThumbnailSize(Context context) {
        Point display = getDisplaySize(context);
        int width = Math.min(display.x, display.y) / 2;
        return new Point(width, width * 9 / 16);
    }

    /**
     * Tinted after mutate(), so other drawables of the same resource keep their colour; null
     * stays null.
     */
    public static Drawable tint(Context context, Drawable drawable, int colorResId) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = drawable.mutate();
        tinted.setTint(context.getColor(colorResId));
        return tinted;
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int colorResId) {
        return tint(context, context.getDrawable(drawableResId), colorResId);
    }
}
