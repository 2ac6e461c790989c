/*
 * Spaces grid items by column. First and last columns get edgeSpacing on their outer side and half
 * of spacing inward, and inner columns get half of spacing on each side, so two neighbours
 * together leave one full spacing. Every item also gets spacing below it. Sides swap in
 * right-to-left layouts, and computeColumnWidth does the matching width arithmetic.
 */
package com.samsung.android.game.gamelive.discovery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private int spacing;
    private int edgeSpacing;
    private boolean includeEdge;

    /**
     * Leaves spacing and edgeSpacing at 0, so getItemOffsets gives zero side and bottom offsets
     * whatever includeEdge is.
     */
    public GridSpacingDecoration(int spanCount, boolean includeEdge) {
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }

    public GridSpacingDecoration(int spanCount, int spacingPx, int edgeSpacingPx) {
        this.spanCount = spanCount;
        this.spacing = spacingPx;
        this.edgeSpacing = edgeSpacingPx;
    }

    private boolean isRtl(Context c) {
        return c.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Each item is assumed to fill one span.
        int column = position % spanCount;

        int left;
        int right;

        // With spanCount 1 the single column takes this branch, so its right side gets edgeSpacing
        // as well.
        if (column == 0) {
            left = edgeSpacing;
            right = spanCount == 1 ? edgeSpacing : spacing / 2;
        } else if (column == spanCount - 1) {
            // Halving uses integer division: a spacing of 15 gives 7 per side, a 14-pixel gap.
            left = spacing / 2;
            right = edgeSpacing;
        } else {
            left = spacing / 2;
            right = spacing / 2;
        }

        if (isRtl(view.getContext())) {
            outRect.right = left;
            outRect.left = right;
        } else {
            outRect.right = right;
            outRect.left = left;
        }
        outRect.bottom = spacing;
    }

    public static int computeColumnWidth(int containerWidthPx, int spanCount, int edgeSpacingPx, int spacingPx) {
        // Example: a width of 1080 with 3 columns, edge 32 and spacing 16 gives 64 + 32 = 96
        // pixels of spacing and (1080 - 96) / 3 = 328 per column.
        int totalSpacing = edgeSpacingPx * 2 + (spanCount - 1) * (spacingPx);
        int totalColumnWidth = containerWidthPx - totalSpacing;
        return totalColumnWidth / spanCount;
    }
}
