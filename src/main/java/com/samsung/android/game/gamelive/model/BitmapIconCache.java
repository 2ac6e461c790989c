/*
 * Draws the launcher icon of one fixed package into a 256 by 256 bitmap. getAppIcon hands back
 * that same bitmap until mDuration milliseconds have passed since the last load, then loads it
 * again. The first call always loads, whatever time was set in the constructor.
 */
package com.samsung.android.game.gamelive.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ixdeno.gamecastlib.logger.SLog;

/**
 * Load an app icon and maintain bitmap cache for time limit.
 */

public class BitmapIconCache {
    private static final String TAG = "GameLive-BitmapIconCache";

    private Bitmap mBitmap;
    private final Context mContext;
    private final long mDuration;
    private long mCurrentTime;
    private long mLastModified;
    private boolean isFirst;

    /**
     * Constructor of this class
     * @param context application context
     * @param durationMiliSeconds bitmap icon cache maintain max time
     */
    public BitmapIconCache(Context context, long durationMiliSeconds) {
        mContext = context;
        mDuration = durationMiliSeconds;
        mLastModified = System.currentTimeMillis();
        isFirst = true;
    }

    /** Return a bitmap icon */
    public Bitmap getAppIcon() {
        mCurrentTime = System.currentTimeMillis();

        // With a 60000 ms duration and a load at time T, calls before T+60000 get the cached
        // bitmap, and a call at T+60000 or later reloads it.
        if (isFirst) {
            mLastModified = System.currentTimeMillis();
            isFirst = false;
            return _getAppIcon();
        } else if (mCurrentTime < mLastModified + mDuration) {
            SLog.e(TAG, "getAppIcon()");
            return mBitmap;
        }
        return _getAppIcon();
    }

    /** Load an app icon */
    private Bitmap _getAppIcon() {
        SLog.e(TAG, "_getAppIcon()");
        // The time is recorded before loading, so a failed load also starts a new period, and its
        // null result is handed back until that period ends.
        mLastModified = System.currentTimeMillis();
        mBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);

        try {
            Resources resources = mContext.getPackageManager().getResourcesForApplication("com.samsung.android.game.gamehome");
            Intent mIntent = new Intent();
            mIntent.setPackage("com.samsung.android.game.gamehome");
            int iconID = 0;
            // The intent names only the package, and the first resolved activity supplies the
            // icon; an empty result throws, and the catch below turns that into null.
            ResolveInfo mainActivity = mContext.getPackageManager().queryIntentActivities(mIntent,0).get(0);
            iconID = mainActivity.getIconResource();

            Canvas canvas = new Canvas(mBitmap);
            // The drawable is taken at the screen density and then scaled to fill the whole 256 by
            // 256 bitmap.
            Drawable iconDrawable = resources.getDrawableForDensity(iconID, resources.getDisplayMetrics().densityDpi);
            iconDrawable.setBounds(0, 0, 256, 256);
            iconDrawable.draw(canvas);
        } catch (Exception e) {
            SLog.e(TAG, "_getAppIcon() failed: " + e);
            e.printStackTrace();
            mBitmap = null;
            return null;
        }
        return mBitmap;
    }
}
