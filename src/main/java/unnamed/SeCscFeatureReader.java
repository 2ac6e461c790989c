/*
 * Answers feature queries from the SemCscFeature instance obtained at construction.
 * CscFeatureManager builds this only when SEM_INT exists.
 */
package unnamed;

import com.samsung.android.feature.SemCscFeature;

public class SeCscFeatureReader implements CscFeatureQuery{
    private SemCscFeature cscFeature = null;

    public SeCscFeatureReader() {
        cscFeature = SemCscFeature.getInstance();
    }

    public boolean isFeatureEnabled(String featureName) {
        return cscFeature.getBoolean(featureName);
    }
}
