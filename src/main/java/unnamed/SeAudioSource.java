package unnamed;

import android.media.MediaRecorder;

public class SeAudioSource {

    /**
     * -1 when MediaRecorder.AudioSource has no SEM_PLAYBACK_RECORD field.
     */
    public static int playbackRecordSource = SeReflect.getIntField("android.media.MediaRecorder$AudioSource", "SEM_PLAYBACK_RECORD");

    public static int getInputSource(int audioInputType) {
        return  MediaRecorder.semGetInputSource(audioInputType);
    }

}
