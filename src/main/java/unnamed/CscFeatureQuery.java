/*
 * Contract for looking up a boolean feature flag by name.
 */
package unnamed;

public interface CscFeatureQuery {
    boolean isFeatureEnabled(String str);
}
