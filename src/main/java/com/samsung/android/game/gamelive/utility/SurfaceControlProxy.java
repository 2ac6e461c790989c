/*
 * Captures a screen image by calling hidden static methods of android.view.SurfaceControl through
 * reflection: getBuiltInDisplay turns the display id into a display token, and nativeScreenshot
 * renders that display into a Bitmap. Screen size and rotation come from the default display
 * through WindowManager. The crop rectangle passed to nativeScreenshot depends on
 * UiUtil.isMobileKeyboardOn. If either method cannot be found, its stack trace is printed and null
 * is returned.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SurfaceControlProxy {

    /**
     * Returns null when a reflective lookup fails; exceptions thrown by the invoked methods
     * themselves reach the caller wrapped in InvocationTargetException.
     */
    public static Bitmap takeScreenshot(Context context, int displayId, int layerStack)
            throws ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        Class<?> kSurfaceControl = Class.forName("android.view.SurfaceControl");
        Method nGetBuiltInDisplay = null;
        try {
            nGetBuiltInDisplay = kSurfaceControl.getMethod("getBuiltInDisplay", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Bitmap image = null;
        if (nGetBuiltInDisplay != null) {
            // Invoked with a null receiver because the method is static; its result is cast to
            // IBinder.
            IBinder token = (IBinder)nGetBuiltInDisplay.invoke(null, displayId);

            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

            int rotation = mWindowManager.getDefaultDisplay().getRotation();
            // Size is read from the default display whatever displayId is. For example, 1080x2220
            // becomes both the output width and height and, in the keyboard branch, the crop Rect.
            float[] dims = {mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels};
            // The native call expects 90 and 270 degrees swapped
            if (rotation == Surface.ROTATION_90) {
                rotation = Surface.ROTATION_270;
            } else if (rotation == Surface.ROTATION_270) {
                rotation = Surface.ROTATION_90;
            }
            Method nNativeScreenshot = null;
            try {
                // getDeclaredMethod is used so that a non-public method can be found, and
                // setAccessible below is needed before it can be invoked; the nine parameter types
                // must match exactly or lookup fails.
                nNativeScreenshot = kSurfaceControl.getDeclaredMethod("nativeScreenshot",
                        IBinder.class, Rect.class, int.class, int.class, int.class,
                        int.class, boolean.class, boolean.class, int.class);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (nNativeScreenshot != null) {
                nNativeScreenshot.setAccessible(true);
                // Both flags are fixed false, so every call passes 0 and 29999 as the layer
                // arguments and false for allLayers.
                boolean minLayer = false;
                boolean allLayers = false;

                if (UiUtil.isMobileKeyboardOn(context)) {
                    image = (Bitmap)nNativeScreenshot.invoke(null,
                            token, new Rect(0, 0, (int) dims[0], (int) dims[1]),
                            (int) dims[0], (int) dims[1],
                            minLayer ? 1 : 0, minLayer ? 29999 : 29999, allLayers, false, rotation);
                } else {
                    // An empty Rect is passed here instead of the full-screen bounds used in the
                    // keyboard branch.
                    image = (Bitmap) nNativeScreenshot.invoke(null, token, new Rect(),
                            (int) dims[0], (int) dims[1], minLayer ? 1 : 0, minLayer ? 29999 : 29999, allLayers, false, rotation);
                }
            }
        }
        return image;
    }
}
