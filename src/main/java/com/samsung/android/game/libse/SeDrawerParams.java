/*
 * Exposes window extension flag values and adds extension flags to LayoutParams through the
 * reflected semAddExtensionFlags method.
 */
package com.samsung.android.game.libse;

import android.view.WindowManager;

import com.samsung.android.game.libse.utils.ReflectUtils;

import unnamed.SeReflect;

public class SeDrawerParams {

    /**
     * Read by reflection when the class loads; ReflectUtils.getIntField gives -1 when the nested
     * class or field cannot be read.
     */
    public static final int EXTENSION_FLAG_FAKE_FOCUS = ReflectUtils.getIntField("android.view.WindowManager$LayoutParams",
            "SEM_EXTENSION_FLAG_FAKE_FOCUS");

    /**
     * Fixed here rather than read by reflection like the flag above.
     */
    public static final int EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR = 64;

    public static void addExtensionFlags(WindowManager.LayoutParams params, int ex_flags) {
        SeReflect.invoke(WindowManager.LayoutParams.class, params, "semAddExtensionFlags", new Class[]{int.class}, ex_flags);
    }
}
