package com.samsung.android.game.libsdl;

import android.media.AudioManager;

public class SdlAudioManager {
    /**
     * Only id -1 asks the AudioManager; any other id reports true without querying it.
     */
    public static boolean isRecordActive(AudioManager obj, int id) {
        if(id == -1)
            return obj.isRecordActive();

        return true;
    }
}
