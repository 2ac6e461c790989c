package com.samsung.android.game.libse;

import android.media.MediaRecorder;

import com.samsung.android.game.libse.utils.ReflectUtils;

public class SeMediaRecorder {

    /**
     * Read by reflection at class load; this is -1 when the class or field cannot be read.
     */
    public static int PLAYBACK_RECORD = ReflectUtils.getIntField("android.media.MediaRecorder$AudioSource",
            "SEM_PLAYBACK_RECORD");

    public static int getInputSource(int audioSource) {
        return MediaRecorder.semGetInputSource(audioSource);
    }
}
