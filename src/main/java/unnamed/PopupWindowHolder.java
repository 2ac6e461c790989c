/*
 * Implements HoverPopupApi as a no-op: the anchor view is stored, the hover type and content
 * setters do nothing, and getPopup returns null through getPopupWindow whatever autoCreate is.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

public class PopupWindowHolder implements HoverPopupApi{
    private View anchorView = null;
    private PopupWindow popupWindow = null;
    public PopupWindowHolder(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void setHoverType(int type) {
        // do nothing
    }

    public PopupWindow getPopupWindow(boolean autoCreate) {
        return null;
    }

    @Override
    public void setContent(String content) {
        // do nothing
    }

    @Override
    public Object getPopup(boolean autoCreate) {
        return getPopupWindow(autoCreate);
    }
}
