package com.samsung.android.game.libse;

import android.media.AudioManager;

/**
 * Static pass-through to the Samsung-only AudioManager extension.
 */
public class SeAudioManager {
    public static boolean isRecordActive(AudioManager am, int audioSource) {
        return am.semIsRecordActive(audioSource);
    }
}
