/*
 * Picks one LENGTH_LONG_DOUBLE value at class initialisation, copying it from SeToast when
 * SamsungDevice.hasSemInt() is true and from SdlToast otherwise.
 */
package com.samsung.android.game.libwrapper;

import com.samsung.android.game.libsdl.SdlToast;
import com.samsung.android.game.libse.SeToast;
import unnamed.SamsungDevice;

public class ToastWrapper {
    /**
     * Not final; only the static block below writes it.
     */
    public static int LENGTH_LONG_DOUBLE;

    static {
        if(SamsungDevice.hasSemInt()) {
            LENGTH_LONG_DOUBLE = SeToast.LENGTH_LONG_DOUBLE;
        } else {
            LENGTH_LONG_DOUBLE = SdlToast.LENGTH_LONG_DOUBLE;
        }
    }

}
