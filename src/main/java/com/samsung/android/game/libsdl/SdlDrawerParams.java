package com.samsung.android.game.libsdl;

import android.view.WindowManager;

import com.samsung.android.game.libsdl.utils.ReflectUtils;

public class SdlDrawerParams {
    /**
     * Resolved by reflection from the platform LayoutParams field when the class loads.
     */
    public static final int EXTENSION_FLAG_FAKE_FOCUS =
        ReflectUtils.getIntField("android.view.WindowManager$LayoutParams",
        "SAMSUNG_FLAG_FAKE_FOCUSABLE");

    /**
     * 0x1 << 6 is 0x40.
     */
    public static final int EXTENSION_FLAG_CHANGE_DIM_EFFECT_TO_BLUR = 0x1 << 6;

    public static void addExtensionFlags(WindowManager.LayoutParams attrs, int flag) {
        // The flag is ORed in, so existing samsungFlags stay set and adding the same flag twice
        // changes nothing.
        attrs.samsungFlags |= flag;
    }
}
