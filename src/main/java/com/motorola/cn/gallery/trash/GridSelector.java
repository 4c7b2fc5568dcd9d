/*
 * Tracks a drag selection as an anchor position, set by startDragSelection, plus the last range it
 * reported. While armed, it claims the touch stream from the RecyclerView. Each move first
 * auto-scrolls near the edges, then turns the item under the finger into a range from the anchor
 * and reports only the differences to the listener. The with* setters return this for chaining and
 * set up the scroll bands before use.
 */
package com.motorola.cn.gallery.trash;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection over a grid: after startDragSelection(position) (from a long press), moving the
 * finger selects the range from that item to the one under the finger, and unselects what the
 * range leaves again. Near the top or bottom edge (the hotspots) the list scrolls.
 */
public class GridSelector implements RecyclerView.OnItemTouchListener {

    public interface SelectListener {
        void onSelectChange(int start, int end, boolean selected);
    }

    private SelectListener selectListener;
    /**
     * Upper bound, in pixels, of one auto-scroll step per move event.
     */
    private int maxScrollDistance = 16;
    /**
     * topOffset and bottomOffset inset the scroll bands from the list's top and bottom edges;
     * hotspotHeight is the height of each band.
     */
    private int topOffset;
    private int bottomOffset;
    private int hotspotHeight;
    /**
     * When set, a finger above the top inset (or, for the next flag, below the bottom inset) still
     * scrolls instead of stopping.
     */
    private boolean scrollAboveTopRegion;
    private boolean scrollBelowBottomRegion;

    private boolean active;
    /**
     * Anchor of the drag; lastStart and lastEnd are the inclusive range last reported, and all are
     * NO_POSITION when idle.
     */
    private int start = RecyclerView.NO_POSITION;
    private int lastStart = RecyclerView.NO_POSITION;
    private int lastEnd = RecyclerView.NO_POSITION;

    public GridSelector withSelectListener(SelectListener listener) {
        selectListener = listener;
        return this;
    }

    public GridSelector withMaxScrollDistance(int distance) {
        maxScrollDistance = distance;
        return this;
    }

    public GridSelector withTopOffset(int offset) {
        topOffset = offset;
        return this;
    }

    public GridSelector withBottomOffset(int offset) {
        bottomOffset = offset;
        return this;
    }

    public GridSelector withHotspotHeight(int height) {
        hotspotHeight = height;
        return this;
    }

    public GridSelector withScrollAboveTopRegion(boolean scroll) {
        scrollAboveTopRegion = scroll;
        return this;
    }

    public GridSelector withScrollBelowBottomRegion(boolean scroll) {
        scrollBelowBottomRegion = scroll;
        return this;
    }

    public void startDragSelection(int position) {
        active = true;
        start = position;
        lastStart = position;
        lastEnd = position;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true hands the rest of the gesture to onTouchEvent; an empty list or one with
        // no adapter never gets this far.
        if (!active || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Only active is cleared here; the next startDragSelection sets all three positions
            // again.
            active = false;
            return false;
        }
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!active) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                autoScroll(rv, e.getY());
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // A finger over a gap, or over a child with no adapter position, changes only the
                // scroll.
                int position = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    updateRange(Math.min(start, position), Math.max(start, position));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                start = lastStart = lastEnd = RecyclerView.NO_POSITION;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void autoScroll(RecyclerView rv, float y) {
        int top = topOffset;
        int bottom = rv.getHeight() - bottomOffset;
        if (y < top + hotspotHeight && (y >= top || scrollAboveTopRegion)) {
            // Example with topOffset 0, hotspotHeight 100 and maxScrollDistance 16: at y 25 the
            // depth is 75 and the step is 16*75/100 = 12, so the list scrolls up 12 px.
            rv.scrollBy(0, -scrollStep(top + hotspotHeight - y));
        } else if (y > bottom - hotspotHeight && (y <= bottom || scrollBelowBottomRegion)) {
            rv.scrollBy(0, scrollStep(y - (bottom - hotspotHeight)));
        }
    }

    private int scrollStep(float depth) {
        // The step grows with how deep the finger is in the band and is capped at
        // maxScrollDistance; depth 150 in a 100 px band gives 24, capped to 16. max(1, ...) keeps
        // a zero hotspot from dividing by zero.
        return (int) Math.min(maxScrollDistance, maxScrollDistance * depth / Math.max(1, hotspotHeight));
    }

    /** Selects what the new range adds and unselects what it drops, against the last range. */
    private void updateRange(int newStart, int newEnd) {
        // Without a listener nothing is reported, and the last range stays as it was.
        if (selectListener == null || (newStart == lastStart && newEnd == lastEnd)) {
            return;
        }
        // Example: anchor 5 and last range 5..5; the finger on 8 gives 5..8 and selects 6..8. The
        // finger then on 3 gives 3..5, which selects 3..4 and unselects 6..8.
        if (newStart > lastStart) {
            selectListener.onSelectChange(lastStart, newStart - 1, false);
        } else if (newStart < lastStart) {
            selectListener.onSelectChange(newStart, lastStart - 1, true);
        }
        if (newEnd > lastEnd) {
            selectListener.onSelectChange(lastEnd + 1, newEnd, true);
        } else if (newEnd < lastEnd) {
            selectListener.onSelectChange(newEnd + 1, lastEnd, false);
        }
        lastStart = newStart;
        lastEnd = newEnd;
    }
}
