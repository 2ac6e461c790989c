/*
 * A CscFeatureQuery that reports every feature name as disabled.
 */
package unnamed;

public class NeverMatchFilter implements CscFeatureQuery {

    @Override
    public boolean isFeatureEnabled(String featureName) {
        return false;
    }
}
