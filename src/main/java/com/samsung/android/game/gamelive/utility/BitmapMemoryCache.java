/*
 * Holds decoded bitmaps in a size-bounded LRU memory cache keyed by a uri joined with an integer,
 * and collects bitmaps that leave the cache so later decodes can reuse them. Entry sizes are
 * counted in kilobytes. The limit is the smaller of a fifth of the VM's max heap and 10 MB. When
 * an entry leaves, a RecyclingBitmapDrawable is told it is no longer held, while any other
 * drawable's bitmap goes into a set of soft references. getBitmapFromReusableSet then hands out a
 * mutable bitmap from that set that fits the requested decode.
 */
package com.samsung.android.game.gamelive.utility;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.LruCache;

import com.ixdeno.gamecastlib.logger.SLog;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BitmapMemoryCache {
    private final static String TAG = "GameLive-ImageCache";

    /**
     * Soft references let the garbage collector clear idle reusable bitmaps; the set is
     * synchronized, and it is null below Honeycomb.
     */
    private Set<SoftReference<Bitmap>> mReusableBitmaps;

    private LruCache<String, BitmapDrawable> mMemoryCache;

    public BitmapMemoryCache() {
        // Set up memory cache
        //default cache memory 1/5 VM memory size
        int runtime_memory = (int) (Runtime.getRuntime().maxMemory() / 5 / 1024);
        int default_memory = 10*1024;//10M

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
        }

        SLog.i(TAG, "limit:" + Math.min(runtime_memory, default_memory));

        // Limit example: a 256 MB max heap gives 268435456 / 5 / 1024 = 52428 KB, so the 10240 KB
        // default wins; a 32 MB heap gives 6553 KB, which is used instead.
        mMemoryCache = new LruCache<String, BitmapDrawable>(Math.min(runtime_memory, default_memory)) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // LruCache calls this on eviction, when put replaces a value under the same key,
                // and on evictAll. So each bitmap that leaves the cache is either released from
                // its hold or offered for reuse.
                if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
                    ((RecyclingBitmapDrawable) oldValue).setCacheHold(false);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mReusableBitmaps.add(new SoftReference<>(oldValue.getBitmap()));
                    }
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Sizes are whole kilobytes rounded down, with a minimum of 1 so tiny bitmaps
                // still count. A 32x64 ARGB_8888 bitmap of 8192 bytes counts as 8.
                final int bitmapSize = getBitmapSize(value) / 1024;
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
    }

    /**
     * Uses the same uri + identifyKey concatenation as put; returns null on a miss.
     */
    public BitmapDrawable get(String uri, int identifyKey) {
        BitmapDrawable memValue = null;

        if (mMemoryCache != null) {
            memValue = mMemoryCache.get(uri + identifyKey);
        }
        return memValue;
    }

    public void put(String uri, BitmapDrawable value, int identifyKey) {
        if (uri == null || value == null)
            return;

        if (mMemoryCache != null) {
            // The drawable is marked as held before insertion, and entryRemoved clears the mark
            // when it leaves.
            if (RecyclingBitmapDrawable.class.isInstance(value)) {
                ((RecyclingBitmapDrawable) value).setCacheHold(true);
            }
            mMemoryCache.put(uri + identifyKey, value);
        }
    }

    public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        Bitmap bitmap = null;

        if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
            // Iterating a synchronized set requires holding its lock by hand.
            synchronized (mReusableBitmaps) {
                final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
                Bitmap item;

                while (iterator.hasNext()) {
                    // Cleared references and immutable bitmaps are dropped from the set as the
                    // scan reaches them. The first bitmap that fits is removed and returned, or
                    // null if none fits.
                    item = iterator.next().get();

                    if (null != item && item.isMutable()) {
                        if (canUseForInBitmap(item, options)) {
                            bitmap = item;
                            iterator.remove();
                            break;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        return bitmap;
    }

    public void clearCache() {
        if (mMemoryCache != null) {
            // Each evicted entry passes through entryRemoved, so clearing also releases held
            // drawables or fills the reusable set.
            mMemoryCache.evictAll();
            SLog.d(TAG, "Memory cache cleared");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // On earlier versions, the dimensions must match exactly and the
            // inSampleSize must be 1
            return candidate.getWidth() == targetOptions.outWidth
                    && candidate.getHeight() == targetOptions.outHeight && targetOptions.inSampleSize == 1;
        } else {
            // From Android 4.4 (KitKat) onward we can re-use if the byte size of
            // the new bitmap is smaller than the reusable bitmap candidate
            // allocation byte count.
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            // Example: a 1000x800 source with inSampleSize 2 decodes to 500x400. With an ARGB_8888
            // candidate that needs 500*400*4 = 800000 bytes, so any candidate allocation of at
            // least that size fits. The candidate's own config supplies the bytes per pixel.
            int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }
    }

    /**
     * Bytes per pixel for the listed configs; any other config counts as 1.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 1;
    }

    /**
     * Uses getAllocationByteCount on KitKat and later, which includes memory a reused bitmap holds
     * beyond its current image. Honeycomb MR1 and later use getByteCount, and older versions use
     * row bytes times height.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    //Waring: value不可为NULL.
    public static int getBitmapSize(BitmapDrawable value) {
        Bitmap bitmap = value.getBitmap();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
