/*
 * Wraps a SecMediaRecorderInterface for recording; create() always uses SdlSecMediaRecorder,
 * whatever hasSemInt() reports. useGameCastLib() only reports hasSemInt() and does not affect
 * create(). The recorder methods forward their arguments unchanged and return the implementation's
 * success flag.
 */
package com.samsung.android.game.libwrapper;

import android.content.Context;

import com.samsung.android.game.libinterface.SecMediaRecorderInterface;
import com.samsung.android.game.libsdl.SdlSecMediaRecorder;
import unnamed.SamsungDevice;

public class SecMediaRecorderWrapper {
    /**
     * Set only by the private constructor, so every wrapper built by create() holds an
     * SdlSecMediaRecorder.
     */
    private SecMediaRecorderInterface instance = null;

    public static SecMediaRecorderWrapper create() {
        return new SecMediaRecorderWrapper(new SdlSecMediaRecorder());
    }

    public static boolean useGameCastLib() {
        return SamsungDevice.hasSemInt();
    }

    private SecMediaRecorderWrapper(SecMediaRecorderInterface interf) {
        instance = interf;
    }

    /**
     * All eighteen arguments are passed through unchanged and in the same order, so this parameter
     * list and the interface's must stay aligned; many adjacent ints share a type, so a swap while
     * editing either list would still compile.
     */
    public boolean prepareRecorder(Context mContext,
                                   int videoOutputFormat,
                                   int durationInterval,
                                   int fileSizeInterval,
                                   int videoFrameRate,
                                   int videoWidth,
                                   int videoHeight,
                                   int videoEncodingBitRate,
                                   int audioEncodingBitRate,
                                   int audioChannels,
                                   int audioSamplingsRate,
                                   int videoEncoder,
                                   int audioEncoder,
                                   String mVideoPath,
                                   String mRtmpUploadUrl,
                                   long max_file_size,
                                   String packageName,
                                   boolean isMicEnabled) {
        return instance.prepareRecorder(mContext,
                videoOutputFormat,
                durationInterval,
                fileSizeInterval,
                videoFrameRate,
                videoWidth,
                videoHeight,
                videoEncodingBitRate,
                audioEncodingBitRate,
                audioChannels,
                audioSamplingsRate,
                videoEncoder,
                audioEncoder,
                mVideoPath,
                mRtmpUploadUrl,
                max_file_size,
                packageName,
                isMicEnabled);
    }

    public boolean startRecorder() {
        return instance.startRecorder();
    }

    public boolean stopRecorder() {
        return instance.stopRecorder();
    }

    /**
     * Forwards the store flag with no result, unlike the other recorder calls.
     */
    public void doStoreLiveVideo(boolean doStore) {
        instance.doStoreLiveVideo(doStore);
    }
}
