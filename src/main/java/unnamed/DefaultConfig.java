/*
 * Holds a mutable, process-wide default level that starts at 1.
 */
package unnamed;

public class DefaultConfig {
    public static int defaultLevel = 1;
}
