/*
 * Stand-in for the analytics tracker SDK's configuration listener (the Samsung Analytics SDK,
 * bundled under renamed classes): ClientConfig only holds one.
 */
package unnamed;

public interface ConfigListener {
}
