/*
 * Holds hover popup type constants copied from the Se or Sdl class when the class loads, and
 * stores one HoverPopupWindowInterface given through a package-private constructor.
 */
package com.samsung.android.game.libwrapper;

import com.samsung.android.game.libinterface.HoverPopupWindowInterface;
import com.samsung.android.game.libsdl.SdlHoverPopupWindow;
import com.samsung.android.game.libse.SeHoverPopupWindow;
import unnamed.SamsungDevice;

public class HoverPopupWindowWrapper {

    private HoverPopupWindowInterface instance;

    public static int TYPE_NONE = 0;
    /**
     * Both default to 0 and are replaced in the static block.
     */
    public static int TYPE_TOOLTIP = 0;

    static {
        if (SamsungDevice.hasSemInt()) {
            TYPE_NONE = SeHoverPopupWindow.TYPE_NONE;
            TYPE_TOOLTIP = SeHoverPopupWindow.TYPE_TOOLTIP;
        } else {
            TYPE_NONE = SdlHoverPopupWindow.TYPE_NONE;
            TYPE_TOOLTIP = SdlHoverPopupWindow.TYPE_TOOLTIP;
        }
    }

    HoverPopupWindowWrapper(HoverPopupWindowInterface interf) {
        instance = interf;
    }
}
