/*
 * Selects the playback record source constant once at class load and routes getInputSource on each
 * call, both by hasSemInt().
 */
package com.samsung.android.game.libwrapper;

import com.samsung.android.game.libsdl.SdlMediaRecorder;
import com.samsung.android.game.libse.SeMediaRecorder;
import unnamed.SamsungDevice;

public class MediaRecorderWrapper {

    /**
     * Starts at -1 and is overwritten by the static block; the Se value is also -1 when its field
     * cannot be read.
     */
    public static int PLAYBACK_RECORD = -1;

    static {
        if (SamsungDevice.hasSemInt()) {
            PLAYBACK_RECORD = SeMediaRecorder.PLAYBACK_RECORD;
        } else {
            PLAYBACK_RECORD = SdlMediaRecorder.PLAYBACK_RECORD;
        }

    }

    public static int getInputSource(int audioSource) {
        return SamsungDevice.hasSemInt()
                ? SeMediaRecorder.getInputSource(audioSource)
                : SdlMediaRecorder.getInputSource(audioSource);
    }
}
