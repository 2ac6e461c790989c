/*
 * Drives one GIF encoding run. The constructor fetches the shared GifManager and GifMetaData,
 * applies the quality, and builds a ScreenshotGifRecorder with this class's handler. setOutputPath
 * then calls startGifEncoding on the recorder. The handler reads a GifMessage stored under
 * "COMMAND_GIF" in each message's bundle. A ready message starts screenshots, and the done and
 * failed messages stop the encoder and report status 2 or 3 to the callback held by GifManager.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class GifEncoderController {

    private static String tag = "GameLive-GifBackend";

    private ScreenshotGifRecorder encoder;
    private GifManager gifManager;
    private GifMetaData metaData;

    private GifFacade.GifCallback pendingCallback;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the controller
     * must be created on a thread that has one.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            GifConstants.GifMessage cmd = (GifConstants.GifMessage) b.getSerializable("COMMAND_GIF");
            if (GifConstants.debugEnabled) {
                Log.i(tag, " Command from child thread : " + cmd.toString());
            }
            switch (cmd) {
                case GIF_ENCODER_THREAD_READY:
                    encoder.startScreenshots();
                    break;

                // The callback is notified before the encoder stops here, but after it stops in
                // the failure case.
                case GIF_ENCODER_JOB_DONE:
                    Log.i(tag, " GIF generated");
                    pendingCallback = gifManager.getCallback();
                    if (pendingCallback != null) {
                        pendingCallback.onEncodingFinished(2);
                    }
                    encoder.stopGifEncoder();
                    break;

                // SCREENSHOT_DONE and GIF_DONE are not handled and fall through to the default
                // log.
                case GIF_ENCODER_THREAD_FAILED:
                    Log.i(tag, " GIF Encoder thread failed");
                    encoder.stopGifEncoder();
                    pendingCallback = gifManager.getCallback();
                    if (pendingCallback != null) {
                        pendingCallback.onEncodingFinished(3);
                    }
                    break;

                default:
                    Log.i(tag, " GIF default option");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public GifEncoderController(Context context, int lengthInSeconds,
                                int quality, GifFacade.GifCallback cb) {
        gifManager = GifManager.getInstance(context, cb);
        metaData = GifManager.getMetaData(lengthInSeconds);
        setQuality(quality);
        encoder = new ScreenshotGifRecorder(handler);
    }

    /**
     * Calling this is what starts encoding; the path goes straight to the recorder.
     */
    public void setOutputPath(String path) {
        encoder.startGifEncoding(path);
    }

    /**
     * An index at or beyond the number of Quality values is logged and leaves the current quality
     * unchanged; for example, 3 is rejected.
     */
    public void setQuality(int quality) {
        if (GifConstants.Quality.values().length > quality) {
            metaData.setQuality(GifConstants.Quality.values()[quality]);
        } else {
            Log.i(tag, "Invalid GIF quality mode");
        }
    }

}
