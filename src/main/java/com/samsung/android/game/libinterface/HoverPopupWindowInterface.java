/*
 * Declares an empty type that SdlHoverPopupWindow implements.
 */
package com.samsung.android.game.libinterface;

public interface HoverPopupWindowInterface {
}
