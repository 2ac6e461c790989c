/*
 * Takes a screenshot by calling hidden SurfaceControl methods through reflection. A display token
 * is looked up for the display id, the default display's pixel size and rotation are read, and all
 * of them feed the native screenshot call. A missing reflected method is logged and yields a null
 * bitmap. A missing SurfaceControl class or a failing invocation propagates as a checked
 * exception.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenshotCapture {

    public static Bitmap captureScreenshot(Context context, int displayId, int captureType) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException {

        Bitmap bitmap = null;
        Method getBuiltInDisplayMethod = null;
        Class<?> surfaceControlCls = Class.forName("android.view.SurfaceControl");

        try {
            // Looked up by exact signature; when it is absent, nothing below runs and the method
            // returns null.
            getBuiltInDisplayMethod = surfaceControlCls.getMethod("getBuiltInDisplay", new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            AppLog.error("GameLive-SurfaceControlProxy", "getBuiltInDisplay caught NoSuchMethodException " + e);
        }

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        IBinder displayToken = null;

        if (getBuiltInDisplayMethod != null) {
            displayToken = (IBinder) getBuiltInDisplayMethod.invoke(null, new Object[]{displayId});

            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);

            // Rotation mode (0:ROTATION_0 1:ROTATION_90 2:ROTATION_180 3:ROTATION_270)
            int rotationMode = windowManager.getDefaultDisplay().getRotation();
            // The size comes from the default display's metrics whatever displayId is. It is used
            // both for the source rectangle bounds and for the output width and height.
            float[] dims = new float[]{dm.widthPixels, dm.heightPixels};

            // Quarter turns are swapped before being passed on, so ROTATION_90 (1) is sent as 3
            // and ROTATION_270 (3) as 1, while 0 and 2 pass unchanged.
            if (rotationMode == 1) {
                rotationMode = 3;
            } else if (rotationMode == 3) {
                rotationMode = 1;
            }

            Method sScreenshotMethod = null;

            try {
                sScreenshotMethod = surfaceControlCls.getDeclaredMethod("nativeScreenshot",
                        new Class[]{IBinder.class, Rect.class, int.class, int.class, int.class, int.class, boolean.class, boolean.class, int.class});

            } catch (NoSuchMethodException e) {
                AppLog.error("GameLive-SurfaceControlProxy", "nativeScreenshot caught NoSuchMethodException " + e);
            }

            if (sScreenshotMethod != null) {
                // getDeclaredMethod can return non-public methods, so access is enabled before
                // invoking.
                sScreenshotMethod.setAccessible(true);

                // With the keyboard setting on, an explicit full-size source rectangle is passed;
                // otherwise an empty Rect is passed, and all other arguments are identical.
                if (UiUtil.isMobileKeyboardOn(context)) {
                    bitmap = (Bitmap) sScreenshotMethod.invoke(null,
                            new Object[]{displayToken, new Rect(0, 0, (int) dims[0], (int) dims[1]), (int) dims[0], (int) dims[1], 0, 29999, false, false, rotationMode});

                } else {
                    bitmap = (Bitmap) sScreenshotMethod.invoke(null,
                            new Object[]{displayToken, new Rect(), (int) dims[0], (int) dims[1], 0, 29999, false, false, rotationMode});
                }
            }
        }
        return bitmap;
    }
}
