/*
 * Reads a playback-record audio source constant by reflection once, when the class loads.
 * getInputSource returns that value whatever argument is passed.
 */
package com.samsung.android.game.libsdl;

import com.samsung.android.game.libse.utils.ReflectUtils;

public class SdlMediaRecorder {
    public static int PLAYBACK_RECORD =
            ReflectUtils.getIntField("android.media.MediaRecorder$AudioSource",
            "SEC_PLAYBACK_RECORD");

    public static int getInputSource(int AUDIO_SOURCE) {
        return PLAYBACK_RECORD;
    }
}
