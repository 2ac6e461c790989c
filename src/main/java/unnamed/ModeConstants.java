/*
 * Sets the off and on mode values once at class load, from SeModeValues on SEM devices and as 0
 * and 1 elsewhere.
 */
package unnamed;

public class ModeConstants {

    public static int modeOff;
    public static int modeOn;

    static {
        if (SamsungDevice.hasSemInt()) {
            modeOff = SeModeValues.modeOff;
            modeOn = SeModeValues.modeOn;
        } else {
            modeOff = 0;
            modeOn = 1;
        }
    }

}
