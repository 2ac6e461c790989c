package com.samsung.android.game.gamelive.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that recycles its bitmap once neither a view nor the cache holds it. Callers
 * must pair every true hold with a false release, or the counts drift.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    /**
     * The number of times the associated view is being hold.
     */
    private int viewCount;

    /**
     * The number of times the associated object in the cache is being hold.
     */
    private int cacheCount;

    /**
     * Whether the associated object in the cache has been used once the cache held it.
     */
    private boolean wasUsed;


    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);

        viewCount = 0;
        cacheCount = 0;
    }

    /**
     * Notifies the drawable that its cached state has changed.
     *
     * @param isInCache Whether the drawable is being cached or released from the cache.
     */
    public void setCacheHold(boolean isInCache) {
        // Only the counter update is locked here. recycleIfUnused takes the same lock itself, so
        // it runs after this block.
        synchronized (this) {
            if (isInCache) {
                cacheCount++;
                wasUsed = true;
            } else cacheCount--;
        }

        recycleIfUnused();
    }

    /**
     * Notifies the drawable that it's displayed state has changed.
     *
     * @param isInView Whether the drawable is being displayed or hidden.
     */
    public void setViewHold(boolean isInView) {
        synchronized (this) {
            if (isInView) viewCount++;
            else viewCount--;
        }

        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // wasUsed is only set by a cache hold, so a drawable that was only ever shown in views is
        // never recycled here. The validity check keeps an already recycled bitmap from being
        // recycled again.
        if (viewCount <= 0 && cacheCount <= 0 && wasUsed && isBitmapValid()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean isBitmapValid() {
        final Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
