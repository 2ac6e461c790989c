/*
 * Builds a small, blurred and darkened copy of the system wallpaper and sets it as a window's root
 * background, falling back to opaque black. The singleton keeps the built bitmap and the id of the
 * wallpaper it came from. init rebuilds only when no bitmap exists or the system wallpaper id has
 * changed. A build runs getWallpaperBitmap, createScaledBitmap, blur and the color filter in that
 * order, under a class lock. The wallpaper id API it uses needs Android N.
 */
package com.samsung.android.game.gamelive.utility;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.Window;

import com.ixdeno.gamecastlib.logger.SLog;

import com.samsung.android.game.gamelive.R;

public final class BackgroundUtil {

    private static final String TAG = "GameLive-BackgroundUtil";

    private static final BackgroundUtil instance = new BackgroundUtil();

    /**
     * Opaque black, used whenever no usable background bitmap exists.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xFF000000;

    private static final String CACHE_KEY = "wallpaper_background";

    /**
     * Applied to the downscaled bitmap, not to the full-size wallpaper.
     */
    private static final int BLUR_RADIUS = 2;

    /**
     * Target length in pixels of the wallpaper's shorter side after scaling.
     */
    private static final float SCALED_BITMAP_SIZE = 32f;

    private Bitmap backgroundBitmap;

    /**
     * Id of the system wallpaper last read by getWallpaperBitmap; -1 before any read.
     */
    private int mWallpaperId = -1;

    private WallpaperManager mWallpaperManager;

    private BackgroundUtil() {
    }

    public static BackgroundUtil getInstance() {
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void init(Window window) {

        BitmapUtil.init();

        mWallpaperManager = WallpaperManager.getInstance(window.getContext());

        // Reuses the cached bitmap only when one exists and the system wallpaper id still matches
        // the id recorded at build time; otherwise it rebuilds before applying.
        if(backgroundBitmap != null && mWallpaperId == mWallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)){
            initWindowBackground(window);
        }
        else {
            prepareBackground(window.getContext());
            initWindowBackground(window);
        }
    }

    /**
     * When the wallpaper gives no bitmap, backgroundBitmap keeps what it held before, so a window
     * falls back to black only if no bitmap was ever built.
     */
    private void prepareBackground(Context context) {
        synchronized (BackgroundUtil.class) {
            Bitmap wallpaperBitmap = getWallpaperBitmap();
            if (null != wallpaperBitmap) {
                Bitmap scaledWallpaperBitmap = createScaledBitmap(wallpaperBitmap);
                backgroundBitmap = blur(context, scaledWallpaperBitmap);
                // The filter draws into the blur output through a Canvas, which works because
                // Bitmap.createBitmap made that bitmap mutable.
                int color = context.getResources().getColor(R.color.mystreams_defaultbackgroundN, null);
                applyLightColorFilter(backgroundBitmap , color);
            }
        }
    }

    /**
     * Runs RenderScript's intrinsic blur from inputBitmap into a new bitmap of the same size and
     * config. Every RenderScript object it creates is destroyed before returning, so each call
     * sets up and tears down its own context.
     */
    private static Bitmap blur(Context ctx, Bitmap inputBitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Bitmap getWallpaperBitmap() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mWallpaperManager.getDrawable();
        // The id is recorded before the null checks, so it is updated even when no bitmap comes
        // back.
        mWallpaperId = mWallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM);

        if (null == bitmapDrawable) {
            return null;
        }

        Bitmap wallpaperBitmap = bitmapDrawable.getBitmap();
        if (null == wallpaperBitmap) {
            return null;
        }

        return wallpaperBitmap;
    }

    /**
     * Scales the shorter side to 32 pixels and keeps the aspect ratio, with no filtering. Example:
     * 1024x2048 gives scale 32/1024 = 0.03125 and a 32x64 result. Landscape and square images
     * scale by their height.
     */
    private Bitmap createScaledBitmap(Bitmap bitmap) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        float scale;
        if(originHeight > originWidth) {
            scale = SCALED_BITMAP_SIZE / originWidth;
        } else {
            scale = SCALED_BITMAP_SIZE / originHeight;
        }

        int scaledWidth = (int) (originWidth * scale);
        int scaledHeight = (int) (originHeight * scale);

        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
    }

    private void applyLightColorFilter(Bitmap bitmap , int color) {
        Canvas canvas = new Canvas(bitmap);
        // DARKEN blends each channel toward the darker of the pixel and the color, so the color
        // caps how bright the background can be.
        canvas.drawColor( color, PorterDuff.Mode.DARKEN );
    }

    private void initWindowBackground(Window window) {
        View rootView = window.getDecorView().getRootView();

        // A null or a recycled bitmap cannot be drawn, so both cases get the black default
        // instead.
        if (null == backgroundBitmap) {
            SLog.w(TAG, "Can not found background bitmap");
            setDefaultBackground(rootView);
        } else if (backgroundBitmap.isRecycled()) {
            SLog.d(TAG, "Recycled background bitmap detected");
            setDefaultBackground(rootView);
        } else {
            Resources resources = window.getContext().getResources();
            rootView.setBackground(new BitmapDrawable(resources, backgroundBitmap));
        }
    }

    private void setDefaultBackground(View view) {
        view.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
    }

}
