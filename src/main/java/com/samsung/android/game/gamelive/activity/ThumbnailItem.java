/*
 * Holds an id, a title and an icon that is rasterized and rescaled to a fixed size. The
 * constructor and setScaledIcon both draw the given Drawable into a new bitmap at its intrinsic
 * size via toBitmap, then scale it to width by height without filtering. A null drawable leaves
 * the current icon untouched, which is null right after construction.
 */
package com.samsung.android.game.gamelive.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ThumbnailItem {

    private String id;
    private String title;
    private Drawable icon;

    public ThumbnailItem(String thumbnailId, String thumbnailTitle,
            Drawable icon, int width, int height) {
        id = thumbnailId;
        title = thumbnailTitle;
        Bitmap bitmap = null;
        if (icon != null) {
            bitmap = toBitmap(icon);
        }
        if (bitmap != null) {
            this.icon = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap,
                    width, height, false));
        }
    }

    public void setScaledIcon(Drawable icon, int width, int height) {
        Bitmap bitmap = null;
        if (icon != null) {
            bitmap = toBitmap(icon);
        }
        if (bitmap != null) {
            this.icon = new BitmapDrawable(Bitmap.createScaledBitmap(bitmap,
                    width, height, false));
        }
    }

    /**
     * Bitmap.createBitmap throws when the intrinsic width or height is zero or negative, so
     * callers must pass drawables that report a positive intrinsic size. The drawable's own bounds
     * are changed as a side effect of setBounds.
     */
    static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);
        return bitmap;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
