/*
 * Stand-in for the analytics tracker SDK's exception (the Samsung Analytics SDK, bundled under
 * renamed classes): unchecked, as the callers catch it around calls that declare nothing.
 */
package unnamed;

public class TrackerException extends RuntimeException {
}
