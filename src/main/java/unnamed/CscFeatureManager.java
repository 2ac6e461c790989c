/*
 * Wraps a CscFeatureQuery that is chosen once in create(). SeCscFeatureReader is used when SEM_INT
 * exists, otherwise NeverMatchFilter, and every feature query is forwarded to it unchanged.
 */
package unnamed;

public class CscFeatureManager {

    private CscFeatureQuery cscFeature = null;

    private CscFeatureManager(CscFeatureQuery cscFeature) {
        this.cscFeature = cscFeature;
    }

    public static CscFeatureManager create() {
        return SamsungDevice.hasSemInt() ? new CscFeatureManager(new SeCscFeatureReader()) :
                 new CscFeatureManager(new NeverMatchFilter());
    }

    public boolean isFeatureEnabled(String featureName) {
        return cscFeature.isFeatureEnabled(featureName);
    }

}
