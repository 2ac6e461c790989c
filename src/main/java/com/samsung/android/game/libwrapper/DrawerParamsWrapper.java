/*
 * Selects window extension flag values and the addExtensionFlags implementation from the Se or Sdl
 * classes according to hasSemInt().
 */
package com.samsung.android.game.libwrapper;

import android.view.WindowManager;

import com.samsung.android.game.libsdl.SdlDrawerParams;
import com.samsung.android.game.libse.SeDrawerParams;
import unnamed.SamsungDevice;

public class DrawerParamsWrapper {

    /**
     * Both flags start at 0 and are overwritten once by the static block when the class loads.
     */
    public static int EXTENSION_FLAG_FAKE_FOCUS = 0;
    public static int EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR = 0;

    static {
        // Reading SeDrawerParams loads it and runs its reflective field lookup; an unreadable fake
        // focus flag arrives here as -1.
        if (SamsungDevice.hasSemInt()) {
            EXTENSION_FLAG_FAKE_FOCUS = SeDrawerParams.EXTENSION_FLAG_FAKE_FOCUS;
            EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR = SeDrawerParams.EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR;
        } else {
            EXTENSION_FLAG_FAKE_FOCUS = SdlDrawerParams.EXTENSION_FLAG_FAKE_FOCUS;
            EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR = SdlDrawerParams.EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR;
        }
    }

    public static void addExtensionFlags(WindowManager.LayoutParams params, int ex_flags) {
        if (SamsungDevice.hasSemInt()) {
            SeDrawerParams.addExtensionFlags(params, ex_flags);
        } else {
            SdlDrawerParams.addExtensionFlags(params, ex_flags);
        }
    }
}
