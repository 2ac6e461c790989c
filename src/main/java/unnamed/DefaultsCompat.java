/*
 * Sets the default delay once at class load: 1000 from SeDefaults on SEM devices, otherwise
 * DefaultConfig.defaultLevel.
 */
package unnamed;

public class DefaultsCompat {

    public  static int defaultDelayMillis;

    static {
        if (SamsungDevice.hasSemInt()) {
            defaultDelayMillis = SeDefaults.delayMillis;
        } else {
            defaultDelayMillis = DefaultConfig.defaultLevel;
        }
    }
}
