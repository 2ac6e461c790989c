/*
 * Asks AudioManager's semIsRecordActive, through reflection, whether recording is active for one
 * audio source.
 */
package com.samsung.android.game.libse;

import android.media.AudioManager;
import unnamed.SeReflect;

public class SeAudioManager {
    public static boolean isRecordActive(AudioManager am, int audioSource) {
        // Boolean.TRUE.equals turns a null or non-Boolean result into false.
        return Boolean.TRUE.equals(SeReflect.invoke(AudioManager.class, am, "semIsRecordActive", new Class[]{int.class}, audioSource));
    }
}
