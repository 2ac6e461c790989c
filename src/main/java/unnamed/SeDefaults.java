/*
 * Holds the 1000 default delay used by DefaultsCompat on SEM devices.
 */
package unnamed;

public class SeDefaults {

    public static int delayMillis = 1000;

}
