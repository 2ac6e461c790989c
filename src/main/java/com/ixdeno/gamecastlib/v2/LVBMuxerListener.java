/*
 * Receives status reports from an LVBMuxer and turns them into actions. Three status codes are
 * logged and forwarded to an optional Callback, and one of them also pushes a new video bitrate
 * into the held encoder. Any other code is ignored. After release() both references are null, so
 * reports are only logged.
 */
package com.ixdeno.gamecastlib.v2;

import android.media.MediaCodec;
import android.os.Bundle;

import com.ixdeno.gamecastlib.logger.SLog;
import com.sec.lvb.media.ILVBMuxer;
import com.sec.lvb.media.LVBMuxer;

public class LVBMuxerListener implements LVBMuxer.OnInfoListener {
    private final static String TAG = "GameLive-LVBMuxerListener";
    private MediaCodec mEncoder = null;
    private Callback mCallback;

    @Override
    public void onInfo(ILVBMuxer lvbMuxer, int status, int info) {
        switch (status) {
            case 911:
                SLog.i(TAG, "Poor network condition: #" + info);
                if (mCallback != null)
                    mCallback.notifyStatus(911, info);
                break;

            case 910:
                SLog.i(TAG, " No network");
                if (mCallback != null)
                    mCallback.notifyStatus(910, info);
                break;

            // The info value is used as the new video bitrate and applied to the running encoder
            // through setParameters; the callback is notified even when the encoder is null.
            case 1100:
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, info);
                if (mEncoder != null) {
                    SLog.i(TAG, " Bitrate Changed: " + info);
                    mEncoder.setParameters(params);
                } else {
                    SLog.e(TAG, " mEncoder null");
                }
                if (mCallback != null)
                    mCallback.notifyStatus(1100, info);
                break;

            default:
                break;
        }
    }

    /**
     * Package-private, so only code in this package creates listeners; a null encoder is allowed,
     * and bitrate changes are then only logged.
     */
    LVBMuxerListener(MediaCodec encoder) {
        mEncoder = encoder;
    }

    public void release() {
        mEncoder = null;
        mCallback = null;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void notifyStatus(int status, int info);
    }
}
