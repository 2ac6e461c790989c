package com.samsung.android.game.libwrapper;

import android.media.AudioManager;

import com.samsung.android.game.libsdl.SdlAudioManager;
import com.samsung.android.game.libse.SeAudioManager;
import com.samsung.android.game.libwrapper.utils.Platformutils;

/**
 * Routes recording-state queries to the Samsung or fallback implementation, checking the platform
 * on every call.
 */
public class AudioManagerWrapper {

    public static boolean isRecordActive(AudioManager am, int audioSource) {
        return Platformutils.isSemDevice()
                ? SeAudioManager.isRecordActive(am, audioSource)
                : SdlAudioManager.isRecordActive(am, audioSource);
    }
}
