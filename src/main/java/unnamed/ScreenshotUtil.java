/*
 * Captures the screen and writes debug output. captureScreen reaches hidden SurfaceControl methods
 * by reflection to snapshot a display at the default display's size and rotation, and asks
 * isKeyboardVisible whether to pass a full-screen crop rectangle. appendToFile appends text to a
 * file, and getScreenOrientation classifies the default display as portrait or landscape by its
 * size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ScreenshotUtil {
    /**
     * Opens the file in append mode, so data goes after existing content; closing the PrintWriter
     * also closes the FileWriter, and open or write errors are printed rather than thrown.
     */
    public static void appendToFile(String fileName, String data) {
        FileWriter fw = null;
        PrintWriter pw = null;
        try {
            fw = new FileWriter(fileName, true);
            pw = new PrintWriter(fw);
            pw.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }

        }

    }

    /**
     * Returns null when either reflected method can't be found, since NoSuchMethodException is
     * caught and printed; a missing SurfaceControl class or a failing invoke is thrown to the
     * caller.
     */
    public static Bitmap captureScreen(Context mContext, int displayId, int unusedParam, int otherUnusedParam) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        Bitmap screenBitmap = null;
        float[] dims = new float[2];
        Class<?> surfaceControlClass = Class.forName("android.view.SurfaceControl");
        Method getBuiltInDisplay = null;
        try {
            getBuiltInDisplay = surfaceControlClass.getMethod("getBuiltInDisplay", new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (getBuiltInDisplay != null) {
            // Static method, so the target is null; displayId picks which built-in display token
            // to capture.
            IBinder token = (IBinder) getBuiltInDisplay.invoke(null, displayId);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int rot = mWindowManager.getDefaultDisplay().getRotation();
            dims[0] = displayMetrics.widthPixels;
            dims[1] = displayMetrics.heightPixels;
            // Swap the 90 and 270 degree rotations
            if (rot == Surface.ROTATION_90) {
                rot = Surface.ROTATION_270;
            } else if (rot == Surface.ROTATION_270) {
                rot = Surface.ROTATION_90;
            }
            Method nativeScreenshot = null;
            try {
                nativeScreenshot = surfaceControlClass.getDeclaredMethod("nativeScreenshot", new Class[]{IBinder.class, Rect.class, int.class, int.class, int.class,
                        int.class, boolean.class, boolean.class, int.class});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (nativeScreenshot != null) {
                // The method is declared rather than public, so access must be opened before
                // invoke.
                nativeScreenshot.setAccessible(true);

                if (isKeyboardVisible(mContext)) {

                    // With the keyboard shown the crop covers the whole display, e.g. Rect(0, 0,
                    // 1080, 2400) for a 1080 by 2400 screen; otherwise an empty Rect is passed.
                    Rect r = new Rect(0, 0, (int) dims[0], (int) dims[1]);
                    screenBitmap = (Bitmap) nativeScreenshot.invoke(null, token, r, (int) dims[0], (int) dims[1], 0,
                            29999, false, false, rot);
                } else {
                    Rect r = new Rect();
                    screenBitmap = (Bitmap) nativeScreenshot.invoke(null, token, r, (int) dims[0], (int) dims[1], 0,
                            29999, false, false, rot);
                }

            }

        }
        return screenBitmap;
    }


    /**
     * Reads a system setting as an integer; a missing setting counts as 0, so it reads as not
     * visible.
     */
    public static boolean isKeyboardVisible(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "mobile_keyboard", 0) != 0;
    }

    public static GifConstants.Orientation getScreenOrientation() {
        DisplayManager dm = (DisplayManager) GifManager.getAppContext().getSystemService(Context.DISPLAY_SERVICE);
        // Without a DisplayManager the orientation falls back to PORTRAIT.
        if (dm == null) {
            return GifConstants.Orientation.PORTRAIT;
        } else {
            final Display display = dm.getDisplay(Display.DEFAULT_DISPLAY);
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // Only a strictly taller screen is portrait: 1080 by 1920 gives PORTRAIT, while a
            // square display gives LANDSCAPE.
            return width < height ? GifConstants.Orientation.PORTRAIT : GifConstants.Orientation.LANDSCAPE;
        }
    }


}
