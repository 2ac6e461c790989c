/*
 * Wraps a View and reaches its hover popup methods by reflection. getHoverPopup fetches the popup
 * once and caches it, and setContent calls setContent on that cached object.
 */
package com.samsung.android.game.libsdl;

import android.view.View;

import com.samsung.android.game.libinterface.ViewInterface;

import unnamed.SeReflect;

public class SdlView implements ViewInterface {
    private View instance = null;
    private Object hpw = null;

    public SdlView(View v) {
        instance = v;
    }

    @Override
    public void setHoverPopupType(int type) {
        SeReflect.invoke(View.class, instance, "setHoverPopupType", new Class[]{int.class}, type);
    }

    @Override
    public Object getHoverPopup(boolean isDefaultTheme) {
        // A cached popup is returned without asking again; a null result is not cached, so the
        // next call retries the lookup.
        if(hpw != null) return hpw;

        hpw = SeReflect.invoke(View.class, instance, "getHoverPopupWindow", new Class[]{});

        if(hpw != null)
            return hpw;
        else
            return null;
    }

    @Override
    public void setContent(String content) {
        // Requires a popup already cached by getHoverPopup. The method is found on that popup's
        // runtime class with a CharSequence parameter.
        SeReflect.invoke(hpw.getClass(), hpw, "setContent", new Class[]{CharSequence.class}, content);
    }
}
