/*
 * Routes isRecordActive to the Se or Sdl implementation, checking hasSemInt() on every call rather
 * than once.
 */
package com.samsung.android.game.libwrapper;

import android.media.AudioManager;

import com.samsung.android.game.libsdl.SdlAudioManager;
import com.samsung.android.game.libse.SeAudioManager;
import unnamed.SamsungDevice;

public class AudioManagerWrapper {

    public static boolean isRecordActive(AudioManager am, int audioSource) {
        return SamsungDevice.hasSemInt()
                ? SeAudioManager.isRecordActive(am, audioSource)
                : SdlAudioManager.isRecordActive(am, audioSource);
    }
}
