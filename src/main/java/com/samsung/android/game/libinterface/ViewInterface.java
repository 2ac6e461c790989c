package com.samsung.android.game.libinterface;

public interface ViewInterface {
    public void setHoverPopupType(int type);
    /**
     * Returns Object here; SdlView narrows the return type to HoverPopupWindow.
     */
    public Object getHoverPopup(boolean isDefaultTheme);
    public void setContent(String content);
}
