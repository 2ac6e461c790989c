/*
 * Reports whether recording is active for an audio source, using the SEM check when SEM_INT exists
 * and AudioUtil2 otherwise.
 */
package unnamed;

import android.media.AudioManager;

public class AudioRecordActiveCheck {

    public static boolean isRecordActive(AudioManager audioManager, int audioSource) {
        return SamsungDevice.hasSemInt() ? SeAudioRecordCheck.isRecordActive(audioManager, audioSource) : AudioUtil2.isValidIndex(audioManager, audioSource);
    }
}
