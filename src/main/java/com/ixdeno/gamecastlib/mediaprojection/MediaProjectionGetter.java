package com.ixdeno.gamecastlib.mediaprojection;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

/**
 * Turns the screen-capture consent (MediaProjectionData) into a MediaProjection.
 */
public class MediaProjectionGetter {
    private static MediaProjection sProjection;

    /**
     * Returns null without consent data. forceNew asks the system for a new projection instead of
     * the one handed out last.
     */
    public static synchronized MediaProjection getMediaProjection(Context context, boolean forceNew, MediaProjectionData data) {
        if (data == null || data.getMediaProjectionIntent() == null) {
            return null;
        }
        if (forceNew || sProjection == null) {
            MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            sProjection = manager.getMediaProjection(data.getResultCode(), data.getMediaProjectionIntent());
            if (sProjection != null) {
                // Android 14 refuses to capture for a projection without a registered callback.
                sProjection.registerCallback(new MediaProjection.Callback() {
                }, null);
            }
        }
        return sProjection;
    }
}
