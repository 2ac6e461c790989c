/*
 * Implements ViewInterface for one View, reaching its hover popup methods through reflection and
 * caching the popup that semGetHoverPopup returns. setContent acts on that cached popup, so
 * getHoverPopup must have returned a non-null popup before setContent is called.
 */
package com.samsung.android.game.libse;

import android.view.View;

import com.samsung.android.game.libinterface.ViewInterface;
import com.samsung.android.widget.SemHoverPopupWindow;

import unnamed.SeReflect;

public class SeView implements ViewInterface {

    private View instance = null;
    private SemHoverPopupWindow hpw = null;

    @Override
    public void setHoverPopupType(int type) {
        SeReflect.invoke(View.class, instance, "semSetHoverPopupType", new Class[]{int.class}, type);
    }

    @Override
    public SemHoverPopupWindow getHoverPopup(boolean val) {
        // Once cached, the popup is returned whatever val is passed.
        if (hpw != null) {
            return hpw;
        }

        hpw = (SemHoverPopupWindow) SeReflect.invoke(View.class, instance, "semGetHoverPopup", new Class[]{boolean.class}, val);
        if (hpw == null) {
            return null;
        }

        return hpw;
    }

    @Override
    public void setContent(String str) {
        hpw.setContent(str);
    }

    public SeView(View view) {
        instance = view;
    }
}
