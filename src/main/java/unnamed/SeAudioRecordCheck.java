package unnamed;

import android.media.AudioManager;

import java.lang.reflect.Method;

public class SeAudioRecordCheck  {

    /**
     * AudioRecordActiveCheck calls this only when SamsungDevice.hasSemInt() is true.
     */
    public static boolean isRecordActive(AudioManager audioManager, int audioSource) {
        // semIsRecordActive exists on Samsung firmware only: false where it is missing
        Method m = SeReflect.findMethod(AudioManager.class, "semIsRecordActive", int.class);
        try {
            return m != null && (Boolean) m.invoke(audioManager, audioSource);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

}
