/*
 * Implements CscFeatureInterface by forwarding boolean feature lookups to the SemCscFeature
 * singleton fetched in the constructor.
 */
package com.samsung.android.game.libse;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.game.libinterface.CscFeatureInterface;

public class SeCscFeature implements CscFeatureInterface {
    private SemCscFeature mSemCscFeature = null;

    public SeCscFeature() {
        // Fetched once per object; every getBoolean call goes through this reference.
        mSemCscFeature = SemCscFeature.getInstance();
    }

    @Override
    public boolean getBoolean(String tag) {
        return mSemCscFeature.getBoolean(tag);
    }
}
