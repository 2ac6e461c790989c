/*
 * Draws count dots centred across the view at a fixed spacing and fills the one at index selected.
 * setViewPager keeps count and selected in step with a ViewPager through a page listener and an
 * adapter observer, and reduces looping positions with a modulo. setupIndicatorView does the same
 * for a grid pager by counting pages, rounding items up. The caller has to register the grid
 * observer. Both sources write the same count and selected, so whichever updated last decides the
 * dots.
 */
package com.samsung.android.game.gamelive.gamelistactivityUI;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot filled: for a ViewPager (a looping
 * BasePagerAdapter counts its real items) or for a DraggableGridViewPager.
 */
public class CircleIndicator extends View {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels: dp values multiplied by the screen density.
     */
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private DraggableGridViewPager gridPager;
    /**
     * Kept at least 1, so the page count division never divides by zero.
     */
    private int gridPageSize = 1;
    private int count;
    private int selected;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Turns a looping position into a real index: with 4 real items, position 9 selects
            // dot 1.
            selected = count > 0 ? position % count : 0;
            invalidate();
        }
    };

    private final DataSetObserver pagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFromViewPager();
        }
    };

    private final DataSetObserver gridObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateFromGridPager();
        }

        @Override
        public void onInvalidated() {
            updateFromGridPager();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        spacing = 12 * density;
        selectedPaint.setColor(Color.rgb(0x3E, 0x91, 0xFF));
        unselectedPaint.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager first, so its page changes stop moving the dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            if (viewPager.getAdapter() != null) {
                // The catch covers an adapter the observer was never registered on, for instance
                // one set on the pager after the earlier setViewPager call.
                try {
                    viewPager.getAdapter().unregisterDataSetObserver(pagerObserver);
                } catch (IllegalStateException e) {
                    // not registered yet
                }
            }
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(pagerObserver);
        }
        updateFromViewPager();
    }

    private void updateFromViewPager() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof BasePagerAdapter) {
            // A BasePagerAdapter reports three times its items, so its real count gives one dot
            // per item.
            count = ((BasePagerAdapter) adapter).getRealCount();
        } else {
            count = adapter == null ? 0 : adapter.getCount();
        }
        selected = count > 0 ? viewPager.getCurrentItem() % count : 0;
        invalidate();
    }

    public void setupIndicatorView(DraggableGridViewPager pager, int pageSize) {
        gridPager = pager;
        gridPageSize = Math.max(1, pageSize);
        // The grid pager holds only one page listener, so this replaces any listener set before.
        pager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                selected = page;
                invalidate();
            }
        });
        updateFromGridPager();
    }

    /** Keeps the dots in step with the grid pager's adapter; register it on that adapter. */
    public DataSetObserver getDataSetDraggableGridViewPagerObserver() {
        return gridObserver;
    }

    private void updateFromGridPager() {
        if (gridPager == null) {
            return;
        }
        int items = gridPager.getAdapter() == null ? 0 : gridPager.getAdapter().getCount();
        // Rounds up: 9 items at 4 per page give 3 dots.
        count = (items + gridPageSize - 1) / gridPageSize;
        // Pulls the selection back to the last page when items shrink; with no items both count
        // and selected become 0.
        selected = Math.min(gridPager.getCurrentItem(), Math.max(0, count - 1));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for one dot plus vertical padding; the width follows the parent's spec.
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single page needs no indicator.
        if (count <= 1) {
            return;
        }
        // Centres the row: with 3 dots the first sits one spacing left of the centre.
        float startX = getWidth() / 2f - spacing * (count - 1) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, y, radius, i == selected ? selectedPaint : unselectedPaint);
        }
    }
}
