/*
 * Reads a MediaRecorder.AudioSource field value once through LiveReflect when the class loads;
 * getPlaybackRecordSource returns that stored value.
 */
package unnamed;

public class AudioSourceUtil {
    public static int playbackRecordSource =
            LiveReflect.getIntField("android.media.MediaRecorder$AudioSource", "SEC_PLAYBACK_RECORD");

    public static int getPlaybackRecordSource(int defaultValue) {
        return playbackRecordSource;
    }
}
