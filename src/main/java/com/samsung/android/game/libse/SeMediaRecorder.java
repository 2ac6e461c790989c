/*
 * Reads the playback record audio source constant and maps audio sources through MediaRecorder's
 * static semGetInputSource, both via reflection.
 */
package com.samsung.android.game.libse;

import android.media.MediaRecorder;

import com.samsung.android.game.libse.utils.ReflectUtils;
import unnamed.SeReflect;

public class SeMediaRecorder {

    /**
     * Becomes -1 when the nested AudioSource field cannot be read.
     */
    public static int PLAYBACK_RECORD = ReflectUtils.getIntField("android.media.MediaRecorder$AudioSource",
            "SEM_PLAYBACK_RECORD");

    public static int getInputSource(int audioSource) {
        Object source = SeReflect.invoke(MediaRecorder.class, null, "semGetInputSource", new Class[]{int.class}, audioSource);
        // A null result becomes -1; any other result is unboxed as Integer.
        return source == null ? -1 : (Integer) source;
    }
}
