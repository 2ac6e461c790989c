/*
 * Reads SEM audio source values through reflection.
 */
package unnamed;

import android.media.MediaRecorder;

import java.lang.reflect.Method;

public class SeAudioSource {

    /**
     * Read once at class load; -1 when MediaRecorder.AudioSource declares no SEM_PLAYBACK_RECORD.
     */
    public static int playbackRecordSource = SeReflect.getIntField("android.media.MediaRecorder$AudioSource", "SEM_PLAYBACK_RECORD");

    /**
     * -1 where MediaRecorder has no semGetInputSource (Samsung firmware only).
     */
    public static int getInputSource(int audioInputType) {
        // The method is looked up on every call and invoked with a null target as a static method.
        Method m = SeReflect.findMethod(MediaRecorder.class, "semGetInputSource", int.class);
        try {
            return m == null ? -1 : (Integer) m.invoke(null, audioInputType);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

}
