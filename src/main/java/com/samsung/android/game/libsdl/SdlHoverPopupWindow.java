/*
 * Holds an untyped hover popup object, plus two popup type constants: 0 for none and 1 for
 * tooltip.
 */
package com.samsung.android.game.libsdl;

import com.samsung.android.game.libinterface.HoverPopupWindowInterface;

public class SdlHoverPopupWindow implements HoverPopupWindowInterface {
    public static int TYPE_NONE= 0;
    public static int TYPE_TOOLTIP= 1;

    private Object instance = null;
    public SdlHoverPopupWindow(Object hpw) {
        instance = hpw;
    }
}
