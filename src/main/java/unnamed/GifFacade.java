/*
 * Public entry point for GIF capture. It builds a GifEncoderController and forwards the output
 * path to it, which starts encoding. The result arrives through GifCallback.
 */
package unnamed;

import android.content.Context;

public class GifFacade {


    private static String tag = "GameLive-GifUser";

    private GifEncoderController encoder;

    public GifFacade(Context context, int lengthInSeconds, int quality, GifFacade.GifCallback cb) {
        encoder = new GifEncoderController(context, lengthInSeconds, quality, cb);
    }

    public void setOutputPath(String path) {
        encoder.setOutputPath(path);
    }

    /**
     * The controller reports 2 when encoding finishes and 3 when the encoder thread fails.
     */
    public interface GifCallback {
        void onEncodingFinished(int status);
    }
}
