/*
 * Holds a SemHoverPopupWindow behind HoverPopupWindowInterface and publishes the hover popup type
 * constants that HoverPopupWindowWrapper copies.
 */
package com.samsung.android.game.libse;

import com.samsung.android.game.libinterface.HoverPopupWindowInterface;
import com.samsung.android.widget.SemHoverPopupWindow;

public class SeHoverPopupWindow implements HoverPopupWindowInterface {

    public static int TYPE_NONE = 0;
    public static int TYPE_TOOLTIP = 1;

    SemHoverPopupWindow instance = null;

    public SeHoverPopupWindow(SemHoverPopupWindow hpw) {
        // A null argument leaves instance null.
        if (hpw != null)
            instance = hpw;
    }
}
