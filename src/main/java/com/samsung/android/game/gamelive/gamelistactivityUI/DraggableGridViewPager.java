/*
 * populate turns every adapter item into a child view at once. onLayout puts child i on page i /
 * pageSize, at cell i % pageSize, so the pages lie side by side and scrollX decides which one
 * shows. While dragging, touch moves the scroll directly. On release, a fling or the nearest page
 * picks the target, and setCurrentItem animates there with the Scroller, which computeScroll
 * advances each frame. Adapter changes reach populate through the data observer, which also pulls
 * currentPage back into range.
 */
package com.samsung.android.game.gamelive.gamelistactivityUI;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A grid of the adapter's views laid out in pages of rows x columns, side by side; a horizontal
 * drag or fling turns the page, a tap on an item reports it to the item click listener.
 */
public class DraggableGridViewPager extends ViewGroup {

    /** Told when another page comes to rest in view. */
    public interface OnPageChangeListener {
        void onPageSelected(int page);
    }

    private static final int COLUMN_COUNT = 4;
    /**
     * Multiplied by density before it is compared with the tracker's pixels-per-second velocity.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp per second

    private int rowCount = 1;
    private int currentPage;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnPageChangeListener pageChangeListener;

    private final Scroller scroller;
    private final int touchSlop;
    private final float density;
    private VelocityTracker velocityTracker;
    /**
     * downX is where the gesture began, for the touch slop test; lastX is the previous x, for the
     * scroll step of each move.
     */
    private float downX, lastX;
    private boolean dragging;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setRowCount(int rowCount) {
        // Kept at least 1, so getPageSize is never 0 and page counting never divides by zero.
        this.rowCount = Math.max(1, rowCount);
        requestLayout();
    }

    /** Items per page. */
    public int getPageSize() {
        return rowCount * COLUMN_COUNT;
    }

    public int getPageCount() {
        int count = adapter == null ? 0 : adapter.getCount();
        // Rounds up: 9 items at 4 per page give 3 pages, and 0 items give 0 pages.
        return (count + getPageSize() - 1) / getPageSize();
    }

    public int getCurrentItem() {
        return currentPage;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so only the current adapter
        // triggers rebuilds.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        populate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /** Rebuilds the children from the adapter. */
    private void populate() {
        // Nothing is recycled: each rebuild asks the adapter for new views, passing no
        // convertView.
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final View child = adapter.getView(i, null, this);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Passes null as the AdapterView because this class is not one, so
                        // listeners get no parent.
                        itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
        // When items shrink, moves to the last remaining page, or to page 0 when none are left.
        if (currentPage >= getPageCount()) {
            setCurrentItem(Math.max(0, getPageCount() - 1));
        }
        requestLayout();
    }

    public void setCurrentItem(int page) {
        // Clamps to 0 through pageCount − 1: with 3 pages, a request for page 5 gives page 2.
        page = Math.max(0, Math.min(page, Math.max(0, getPageCount() - 1)));
        boolean changed = page != currentPage;
        currentPage = page;
        scroller.forceFinished(true);
        // Scrolls by the distance from scrollX to the page's left edge; before the first layout
        // the width is 0, so onLayout places the page later.
        scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
        invalidate();
        // The listener hears only real changes, not repeated selection of the current page.
        if (changed && pageChangeListener != null) {
            pageChangeListener.onPageSelected(page);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets the same exact cell size: the inner width split into 4 columns and the
        // inner height into rowCount rows.
        int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT);
        int cellHeight = Math.max(0, (height - getPaddingTop() - getPaddingBottom()) / rowCount);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = i / getPageSize();
            int cell = i % getPageSize();
            // Each page starts one full view width after the previous one, so scrolling by the
            // width turns exactly one page.
            int left = page * pageWidth + getPaddingLeft() + (cell % COLUMN_COUNT) * child.getMeasuredWidth();
            int top = getPaddingTop() + (cell / COLUMN_COUNT) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Snaps only when no animation is running, so a relayout does not cut a page turn short;
        // it also keeps the page in view after a resize.
        if (scroller.isFinished()) {
            scrollTo(currentPage * pageWidth, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch during a running animation is claimed at once, so the finger catches the
                // moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the touch slop the gesture is taken from the children; shorter movements
                // stay with the child, whose click reports the item. lastX is reset so the page
                // does not jump by the slop.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downX = lastX = ev.getX();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag is held between the left edges of the first and the last page.
                int maxScroll = Math.max(0, getPageCount() - 1) * getWidth();
                int scrollX = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(scrollX, maxScroll)), 0);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int page = currentPage;
                // A rightward fling goes back a page and a leftward one goes forward; otherwise
                // the nearest page wins, so width 1000 with scrollX 1600 gives (1600 + 500) / 1000
                // = 2.
                if (velocity > MIN_FLING_VELOCITY * density) {
                    page--;
                } else if (velocity < -MIN_FLING_VELOCITY * density) {
                    page++;
                } else if (getWidth() > 0) {
                    page = (getScrollX() + getWidth() / 2) / getWidth();
                }
                // A page of −1 or past the end is clamped by setCurrentItem.
                setCurrentItem(page);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        // Consuming every event keeps the move and up events coming after the down.
        return true;
    }
}
