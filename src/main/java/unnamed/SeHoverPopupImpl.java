/*
 * Drives the SEM hover popup of an anchor view through reflection. The popup object is cached
 * after the first successful fetch, and setContent uses that cached popup.
 */
package unnamed;

import android.view.View;

import com.samsung.android.widget.SemHoverPopupWindow;

public class SeHoverPopupImpl implements HoverPopupApi{

    private View anchor = null;
    private SemHoverPopupWindow popup = null;

    public Object getPopup(boolean force) {
        return obtainPopup(force);
    }

    public SeHoverPopupImpl(View anchorView) {
        anchor = anchorView;
    }

    public void setHoverType(int type) {
        SeReflect.invoke(View.class, anchor, "semSetHoverPopupType", new Class[]{int.class}, type);
    }

    public SemHoverPopupWindow obtainPopup(boolean force) {
        SemHoverPopupWindow popup = null;
        // After a popup is cached, force no longer matters; a null fetch leaves the cache empty,
        // so the next call tries again.
        if (this.popup != null)
            popup = this.popup;
        else {
            this.popup = (SemHoverPopupWindow) SeReflect.invoke(View.class, anchor, "semGetHoverPopup", new Class[]{boolean.class}, force);
            if (this.popup == null)
                return popup;
            popup = this.popup;
        }
        return popup;
    }

    /**
     * Needs an earlier successful getPopup, because popup stays null until then.
     */
    public void setContent(String content) {
        popup.setContent(content);
    }

}
