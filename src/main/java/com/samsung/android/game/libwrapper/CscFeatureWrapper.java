/*
 * Builds a wrapper around SeCscFeature or SdlCscFeature, picked by hasSemInt(), and forwards
 * getBoolean to it.
 */
package com.samsung.android.game.libwrapper;

import com.samsung.android.game.libinterface.CscFeatureInterface;
import com.samsung.android.game.libsdl.SdlCscFeature;
import com.samsung.android.game.libse.SeCscFeature;
import unnamed.SamsungDevice;

public class CscFeatureWrapper {
    private CscFeatureInterface instance = null;

    private CscFeatureWrapper(CscFeatureInterface interf) {
        instance = interf;
    }

    public static CscFeatureWrapper getInstance() {
        // Despite its name, this returns a new wrapper and a new implementation on every call;
        // nothing is cached.
        return SamsungDevice.hasSemInt() ? new CscFeatureWrapper(new SeCscFeature()) : new CscFeatureWrapper(new SdlCscFeature());
    }

    public boolean getBoolean(String tag) {
        return instance.getBoolean(tag);
    }
}
