/*
 * Sets each RecyclerView item's offsets from one of three margin sets, chosen by adapter position.
 * Position 0 uses the first-item set, the last position uses the last-item set, and every other
 * item uses the middle set. The setters must run before layout, because every set starts at zero.
 * Start and end follow the layout direction, so in a right-to-left layout start lands on the right
 * edge.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeMarginDecoration extends RecyclerView.ItemDecoration {

    /**
     * Start and end values are direction-relative; applyMargins maps them to left and right.
     */
    private int startFirst;
    private int endFirst;
    private int topFirst;
    private int bottomFirst;

    private int startMiddle;
    private int endMiddle;
    private int topMiddle;
    private int bottomMiddle;

    private int startLast;
    private int endLast;
    private int topLast;
    private int bottomLast;

    public EdgeMarginDecoration() {
    }

    public void setFirstItemMargins(int start, int end, int top, int bottom) {
        this.startFirst = start;
        this.endFirst = end;
        this.topFirst = top;
        this.bottomFirst = bottom;
    }

    public void setMiddleItemMargins(int start, int end, int top, int bottom) {
        this.startMiddle = start;
        this.endMiddle = end;
        this.topMiddle = top;
        this.bottomMiddle = bottom;
    }

    public void setLastItemMargins(int start, int end, int top, int bottom) {
        this.startLast = start;
        this.endLast = end;
        this.topLast = top;
        this.bottomLast = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position yields -1. That value is never first and is last only
        // when the adapter is empty, so such a view gets middle margins.
        int position = parent.getChildAdapterPosition(view);
        boolean first = position == 0;
        // getAdapter() must be non-null while items are laid out.
        boolean last = position == parent.getAdapter().getItemCount() - 1;
        boolean rtl = isRtl(view.getContext());
        applyMargins(outRect, first, last, rtl);
    }

    private boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void applyMargins(Rect outRect, boolean first, boolean last, boolean rtl) {
        // In a single-item list, position 0 is both first and last; first is tested first, so the
        // item gets first-item margins.
        if (first) {
            if (rtl) {
                outRect.left = endFirst;
                outRect.right = startFirst;
            } else {
                outRect.left = startFirst;
                outRect.right = endFirst;
            }
            outRect.top = topFirst;
            outRect.bottom = bottomFirst;
        }
        else if (last) {
            if (rtl) {
                outRect.left = endLast;
                outRect.right = startLast;
            } else {
                outRect.left = startLast;
                outRect.right = endLast;
            }
            outRect.top = topLast;
            outRect.bottom = bottomLast;
        }
        else {
            if (rtl) {
                outRect.left = endMiddle;
                outRect.right = startMiddle;
            } else {
                outRect.left = startMiddle;
                outRect.right = endMiddle;
            }
            outRect.top = topMiddle;
            outRect.bottom = bottomMiddle;
        }
    }
}
