/*
 * Contract for a hover popup: fetch it, optionally creating it, then set its text and hover type.
 */
package unnamed;

public interface HoverPopupApi {

    Object getPopup(boolean mustCreate);

    void setContent(String content);

    void setHoverType(int type);
}
