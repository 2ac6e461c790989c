/*
 * Stand-in for the Samsung platform's SemHoverPopupWindow (the tooltip that a Samsung view shows
 * on pen or mouse hover): it keeps the text it is given.
 */
package com.samsung.android.widget;

public class SemHoverPopupWindow {

    private CharSequence content;

    public void setContent(CharSequence content) {
        this.content = content;
    }
}
