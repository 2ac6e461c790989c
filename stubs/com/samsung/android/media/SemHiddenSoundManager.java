// Stand-in for Samsung's platform class com.samsung.android.media.SemHiddenSoundManager, which
// only Samsung firmware has. Here no playback recorder exists: its version is 0, so the app
// leaves the volume alone.
package com.samsung.android.media;

public class SemHiddenSoundManager {
    private static int playbackRecorderVolume;
    private static int playbackRecorderPackage;

    public static int getPlaybackRecorderVersion() {
        return 0;
    }

    public static void setPlaybackRecorderVolume(int volume) {
        playbackRecorderVolume = volume;
    }

    public static void setPlaybackRecorderPackage(int uid) {
        playbackRecorderPackage = uid;
    }
}
