package com.samsung.android.game.libsdl;

import android.view.WindowManager;

import com.samsung.android.game.libse.utils.ReflectUtils;

import java.lang.reflect.Field;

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
        // samsungFlags is a field of Samsung's LayoutParams only; elsewhere nothing is set.
        Field samsungFlags = ReflectUtils.getField(WindowManager.LayoutParams.class, "samsungFlags");
        try {
            if (samsungFlags != null) samsungFlags.setInt(attrs, samsungFlags.getInt(attrs) | flag);
        } catch (IllegalAccessException e) {
        }
    }
}
