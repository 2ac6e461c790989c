/*
 * Process-wide holder for the GIF state, kept in static fields. It stores one GifManager, the
 * application context and callback, and one GifMetaData shared by every controller.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class GifManager {

    private static String tag = "GameLive-GifManager";


    private static GifManager instance;
    private static Context appContext;
    private static GifMetaData metaData;


    private static GifFacade.GifCallback callback;

    private GifManager(Context context, GifFacade.GifCallback cb) {
        Log.i(tag, "new Instance");
        appContext = context;
        callback = cb;
    }

    /**
     * The first call's context is kept for good; later calls reuse the existing instance.
     */
    public static synchronized GifManager getInstance(Context context, GifFacade.GifCallback cb) {
        Log.i(tag, "getInstance");
        if (instance == null) {
            instance = new GifManager(context, cb);
        }
        // A null callback keeps the earlier one, and a non-null one replaces it for every holder
        // of the instance.
        if (cb != null)
            callback = cb;
        return instance;
    }

    /**
     * Created on the first call only, so later lengthInSeconds values are ignored and the earlier
     * clamped length remains.
     */
    public static synchronized GifMetaData getMetaData(int lengthInSeconds) {
        Log.i(tag, "getInstance");
        if (metaData == null) {
            metaData = new GifMetaData(lengthInSeconds);
        }
        return metaData;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public GifFacade.GifCallback getCallback() {
        return callback;
    }
}
