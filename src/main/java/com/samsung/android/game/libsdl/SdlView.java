package com.samsung.android.game.libsdl;

import android.view.View;
import android.widget.HoverPopupWindow;

import com.samsung.android.game.libinterface.ViewInterface;

public class SdlView implements ViewInterface {
    private View instance = null;
    private HoverPopupWindow hpw = null;

    public SdlView(View v) {
        instance = v;
    }

    /**
     * Forwards to the View given at construction.
     */
    @Override
    public void setHoverPopupType(int type) {
        instance.setHoverPopupType(type);
    }

    @Override
    public HoverPopupWindow getHoverPopup(boolean isDefaultTheme) {
        // The first non-null popup is cached; a null result is not stored, so the next call tries
        // again.
        if(hpw != null) return hpw;

        hpw = instance.getHoverPopupWindow();

        if(hpw != null)
            return hpw;
        else
            return null;
    }

    /**
     * Uses the cached popup, so getHoverPopup must first have returned a non-null popup.
     */
    @Override
    public void setContent(String content) {
        hpw.setContent(content);
    }
}
