package unnamed;

import android.media.AudioManager;

public class SeAudioRecordCheck  {

    /**
     * AudioRecordActiveCheck calls this only when SamsungDevice.hasSemInt() is true.
     */
    public static boolean isRecordActive(AudioManager audioManager, int audioSource) {
        return audioManager.semIsRecordActive(audioSource);
    }

}
