package com.samsung.android.game.gamelive.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Object holding information for running game icon, packageName and name.
 */
public class GameListElement {
    private String mGameName;
    private String mPackageName;
    private Drawable mIcon;

    /**
     * Create an object representing a running game
     * @param packageName Packagename of the running game
     * @param gameName Name of running game
     * @param iconImage icon image to be used
     * @param dpTargetWidth desired width icon drawable.
     * @param dpTargetHeight desired height of icon drawable.
     */
    public GameListElement(String packageName, String gameName,
                           Drawable iconImage, int dpTargetWidth, int dpTargetHeight) {
        mPackageName = packageName;
        mGameName = gameName;
        //scales icon image down to specified size for decoration.
        Bitmap iconBitmap = null;
        if (iconImage != null) {
            // Drawables that are not a BitmapDrawable are rendered into a bitmap first.
            iconBitmap = toBitmap(iconImage);
        }

        if (iconBitmap != null) {
            // The sizes go to createScaledBitmap as pixel counts, so a width or height of 0
            // throws. filter=false gives nearest-neighbour sampling.
            Drawable iconImageDrawable =
                    new BitmapDrawable(
                            Bitmap.createScaledBitmap(iconBitmap,
                                    dpTargetWidth, dpTargetHeight, false));
            // With a null icon or bitmap, mIcon stays null and getIcon returns null.
            mIcon = iconImageDrawable;
        }
    }

    /**
     * Sets icon Drawable and scales it down for decoration in the ListView.
     * @param iconImage icon image to be used
     * @param dpTargetWidth desired width icon drawable.
     * @param dpTargetHeight desired height of icon drawable.
     */
    public void setIcon(Drawable iconImage, int dpTargetWidth, int dpTargetHeight)
    {
        Bitmap iconBitmap = null;
        if (iconImage != null) {
            iconBitmap = toBitmap(iconImage);
        }

        // With a null icon or bitmap, the previously set icon is kept.
        if (iconBitmap != null) {
            Drawable iconImageDrawable =
                    new BitmapDrawable(
                            Bitmap.createScaledBitmap(iconBitmap,
                                    dpTargetWidth, dpTargetHeight, false));
            mIcon = iconImageDrawable;
        }
    }

    /**
     * Returns drawable of desired icon of game.
     * @return drawable icon of game
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * Returns name of game
     * @return name of game
     */
    public String getAppName() {
        return mGameName;
    }

    /**
     * Returns packageName of game.
     * @return packageName of game.
     */
    public String getPackageName() {
        return mPackageName;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // ThumbnailItem.toBitmap needs a positive intrinsic size; without one there is no bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        return ThumbnailItem.toBitmap(drawable);
    }
}
