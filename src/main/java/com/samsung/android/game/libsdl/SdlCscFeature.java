/*
 * Answers feature-enabled queries by delegating to the CscFeature singleton, which the constructor
 * fetches once.
 */
package com.samsung.android.game.libsdl;

import com.samsung.android.game.libinterface.CscFeatureInterface;
import com.sec.android.app.CscFeature;

public class SdlCscFeature implements CscFeatureInterface {
    private CscFeature mCscFeature = null;

    public SdlCscFeature() {
        mCscFeature = CscFeature.getInstance();
    }
    public boolean getBoolean(String feature) {
        return mCscFeature.getEnableStatus(feature);
    }

}
