/*
 * Picks the playback-record audio source constant once at class load, and maps input types per
 * call, choosing SEM reflection or AudioSourceUtil by whether SEM_INT exists.
 */
package unnamed;

public class AudioSourceCompat {

    public  static int audioSource;

    static {
        if (SamsungDevice.hasSemInt()) {
            audioSource =  SeAudioSource.playbackRecordSource;
        } else {
            audioSource =  AudioSourceUtil.playbackRecordSource;
        }
    }

    /**
     * On the SEM path, a missing firmware method yields -1.
     */
    public static int getAudioSource(int audioInputType) {
        return SamsungDevice.hasSemInt() ? SeAudioSource.getInputSource(audioInputType) : AudioSourceUtil.getPlaybackRecordSource(audioInputType);
    }
}
