/*
 * Computes GIF timing and output size from a clip length at a fixed 30 fps. Width and height are
 * taken from the Quality, swapped for landscape using the orientation at the moment of
 * computation. They are recomputed when setQuality is called.
 */
package unnamed;

import android.util.Log;

class GifMetaData {

    private static String tag = "GameLive-GifMetaData";

    private int fps = 30;
    private GifConstants.Quality quality = GifConstants.Quality.LOW;
    private int frameDelay;
    private int durationMs;
    private int frameIntervalMs;
    private int gifWidth, gifHeight;


    public GifMetaData(int lengthInSeconds) {
        int dres = lengthInSeconds;
        // clamp the length to 3..20 seconds
        if (3 > dres)
            dres = 3;
        else if (20 < dres) {
            dres = 20;
        }
        // For 10 s: (10000 - 900) / 30 = 303 ms; for the 3 s minimum: (3000 - 900) / 30 = 70 ms.
        frameDelay = ((dres * 1000) - fps * 30) / fps;
        durationMs = (dres * 1000);
        // For 10 s, 10000 / 30 gives 333 ms by integer division.
        frameIntervalMs = durationMs / fps;

        // In portrait, LOW gives 720 x 1280; in landscape the same quality gives 1280 x 720.
        gifWidth = (GifConstants.Orientation.PORTRAIT == ScreenshotUtil.getScreenOrientation() ?
                quality.getWidth() : quality.getHeight());
        gifHeight = (GifConstants.Orientation.PORTRAIT == ScreenshotUtil.getScreenOrientation() ?
                quality.getHeight() : quality.getWidth());
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    public int getFrameInterval() {
        return frameIntervalMs;
    }

    public void setQuality(GifConstants.Quality quality) {
        this.quality = quality;
        gifWidth = (GifConstants.Orientation.PORTRAIT == ScreenshotUtil.getScreenOrientation() ?
                quality.getWidth() : quality.getHeight());
        gifHeight = (GifConstants.Orientation.PORTRAIT == ScreenshotUtil.getScreenOrientation() ?
                quality.getHeight() : quality.getWidth());
        if (GifConstants.debugEnabled) {
            Log.i(tag, "Updated GIF META : Quality :" + quality.toString() + " Gif W x H : " + gifWidth + " X " + gifHeight);
        }
    }

    public int getGifWidth() {
        return gifWidth;
    }

    public int getGifHeight() {
        return gifHeight;
    }

    public int getFps() {
        return fps;
    }
}
