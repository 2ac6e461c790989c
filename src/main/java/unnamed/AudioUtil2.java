/*
 * Treats any audio index other than -1 as valid, without consulting the AudioManager.
 */
package unnamed;

import android.media.AudioManager;

public class AudioUtil2 {

    public static boolean isValidIndex(AudioManager audioManager, int index) {
        if (index != -1) {
            return true;
        }
        return false;
    }
}
