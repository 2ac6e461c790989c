/*
 * Shared GIF settings and message types. The storage path is computed once from the public DCIM
 * directory at class load. Quality holds portrait sizes as width by height, and GifMessage values
 * travel as the command in handler message bundles.
 */
package unnamed;

import android.os.Environment;

class GifConstants {


    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    public static boolean debugEnabled = false;

    public static final String gifDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Game Live/GIF_data/";

    public static String debugFilePath = gifDataDir + "/debugFile.txt";

    public enum Quality {

        /**
         * GifEncoderController maps an integer quality to these constants by index (0 LOW, 1
         * MEDIUM, 2 HIGH), so reordering them changes what each integer selects.
         */
        LOW (720, 1280),
        MEDIUM (1080, 1920),
        HIGH (1440, 2560);

        int width;
        int height;

        Quality(int w, int h) {
            width = w;
            height = h;
        }

        int getWidth() {
            return width;
        }

        int getHeight() {
            return height;
        }
    }

    public enum GifStage {
        GIF_BITMAP,
        GIF_DONE
    }

    public enum GifMessage {
        SCREENSHOT_DONE,
        GIF_DONE,
        GIF_ENCODER_THREAD_READY,
        GIF_ENCODER_JOB_DONE,
        GIF_ENCODER_THREAD_FAILED
    }



}
