/*
 * Wraps a HoverPopupApi chosen by manufacturer, SeHoverPopupImpl or PopupWindowHolder, both built
 * around the anchor view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class HoverPopupCompat {

    private HoverPopupApi hoverPopup = null;

    private HoverPopupCompat(HoverPopupApi hoverPopup) {
        this.hoverPopup = hoverPopup;
    }

    public static HoverPopupCompat create(Context context, View anchor) {
        return SamsungDevice.isSamsungDevice() ? new HoverPopupCompat(new SeHoverPopupImpl(anchor)) : new HoverPopupCompat(new PopupWindowHolder(anchor));
    }

    public void setHoverType(int type) {
        this.hoverPopup.setHoverType(type);
    }

    public HoverPopupApi getHoverPopup(boolean force) {
        // Returns the wrapper itself, not the popup object, and only when getPopup(force) produced
        // a non-null popup.
        return hoverPopup.getPopup(force) !=null ?  hoverPopup : null;
    }
}
