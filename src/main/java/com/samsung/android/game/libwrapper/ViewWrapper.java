/*
 * Wraps a View in one ViewInterface implementation, SeView when SamsungDevice.hasSemInt() is true
 * and SdlView otherwise, and forwards hover popup calls to it.
 */
package com.samsung.android.game.libwrapper;

import android.content.Context;
import android.view.View;

import com.samsung.android.game.libinterface.ViewInterface;
import com.samsung.android.game.libsdl.SdlView;
import com.samsung.android.game.libse.SeView;
import unnamed.SamsungDevice;

public class ViewWrapper {

    private ViewInterface instance = null;

    private ViewWrapper(ViewInterface view) {
        instance = view;
    }

    public static ViewWrapper create(Context context, View view) {
        return (SamsungDevice.hasSemInt() ? new ViewWrapper(new SeView(view)) : new ViewWrapper(new SdlView(view)));
    }

    public void setHoverPopupType(int type) {
        instance.setHoverPopupType(type);
    }

    public ViewInterface getHoverPopup(boolean button) {
        // When the popup is non-null, this returns the wrapped ViewInterface itself rather than
        // the popup object; otherwise it returns null.
        return instance.getHoverPopup(button) != null ? instance : null;
    }

}
