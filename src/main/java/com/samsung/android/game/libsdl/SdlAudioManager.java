/*
 * Reports whether recording is active: an id of -1 asks AudioManager by reflection, and any other
 * id answers true.
 */
package com.samsung.android.game.libsdl;

import android.media.AudioManager;
import unnamed.SeReflect;

public class SdlAudioManager {
    public static boolean isRecordActive(AudioManager obj, int id) {
        if(id == -1)
            return Boolean.TRUE.equals(SeReflect.invoke(AudioManager.class, obj, "isRecordActive", new Class[0]));

        return true;
    }
}
