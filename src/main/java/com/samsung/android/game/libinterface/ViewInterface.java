package com.samsung.android.game.libinterface;

public interface ViewInterface {
    public void setHoverPopupType(int type);
    /**
     * Returns Object here; SeView narrows the return type to SemHoverPopupWindow.
     */
    public Object getHoverPopup(boolean isDefaultTheme);
    public void setContent(String content);
}
