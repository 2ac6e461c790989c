/*
 * Converts a payload of type P into a result of type R.
 */
package unnamed;

public interface Transformer<R, P> {
    R transform(P payload);
}
