/*
 * Off and on mode values, 0 and 1, read by ModeConstants on SEM devices.
 */
package unnamed;

public class SeModeValues {

    public static int modeOff = 0;
    public static int modeOn = 1;

}
