/*
 * Lays the album grid out as rows of square slots and draws the rows in view with GL, scrolling
 * vertically through an EdgeScroller. relayout turns the spec, width and slot count into slot size
 * and content height. setScrollPosition then clamps the scroll and derives the visible slot range,
 * which it passes to the SlotProvider so it can load around it. Each frame advances any scroll
 * animation and has the provider draw each visible slot in place. Touches go through a
 * GestureDetector that scrolls, flings and maps taps and long presses to slot indices for the
 * SlotListener.
 */
package com.motorola.cn.gallery.ui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;

import album.Path2;
import anim.ScrollAnimator;
import gl.GLCanvas;

/**
 * A GL view that lays items out in slots. The renderer draws each slot and tells which item a slot
 * shows; the listener hears the touches on the slots.
 *
 * As the album grid it lays slotCount square slots out in rows of the spec's columns, scrolls
 * them vertically (drag and fling) and draws the visible ones through its SlotProvider; a tap
 * or a long press on a slot goes to its SlotListener.
 */
public class SlotView extends GLView {

    /** How the album grid is laid out. */
    public static class Spec {
        /**
         * Column counts relayout uses per orientation; slotGap is the pixel space between slots
         * both across and down.
         */
        public int columnsPort = 4;
        public int columnsLand = 8;
        public int slotGap;
    }

    /** What the album grid's slots show. */
    public interface SlotProvider {
        Path2 getItem(int index);

        boolean isSelected(Path2 path);

        /** Draws the grid's empty state, when it has no slots. */
        void render(GLCanvas canvas, Rect box);

        /**
         * Draws the slot at index, the canvas at its top left; bit 2 of the result asks for
         * another frame.
         */
        int drawItem(GLCanvas canvas, int index, int pass, int width, int height);

        /** The slots from start to end (exclusive) are on screen. */
        void setSize(int start, int end);

        boolean isSelectionMode();

        /** Called once per frame before the slots are drawn. */
        void updateLoading();

        /** The slots are now width x height pixels. */
        void onSizeChanged(int width, int height);
    }

    public interface SlotListener {
        void onSlotClicked(int slotIndex, int slotCount);

        /** A scroll ended; isEnd tells whether it ended at the bottom of the grid. */
        void onScrollEnd(boolean isEnd);

        void onSlotLongPressed(int slotIndex);
    }

    public static class EmptySlotViewListener implements SlotListener {
        @Override
        public void onSlotClicked(int slotIndex, int slotCount) {
        }

        @Override
        public void onScrollEnd(boolean isEnd) {
        }

        @Override
        public void onSlotLongPressed(int slotIndex) {
        }
    }

    private AbstractGalleryActivity activity;
    private Spec spec;
    private SelectionManager selectionManager;
    private EdgeScroller scroller;
    private GestureDetector gestureDetector;
    private SlotProvider provider;
    private SlotListener slotListener;
    private SlotOverlay pressAnimation;
    private Path2 selectedSlot;
    private final Rect layoutBounds = new Rect();
    private int slotCount;
    private int columns = 1;
    private int slotWidth;
    private int slotHeight;
    private int contentHeight;
    /**
     * Pixels of content scrolled past the top; setScrollPosition keeps it between 0 and
     * getMaxScroll().
     */
    private int scrollY;
    /**
     * Visible slot range, end exclusive, in whole rows and cut at slotCount.
     */
    private int visibleStart;
    private int visibleEnd;
    private boolean panoAlbum;
    /**
     * Horizontal shift added when drawing and taken off touch x.
     */
    private int panoOffset;
    /**
     * Chooses portrait or landscape columns; set from the configuration at construction and by
     * updateLayoutBounds.
     */
    private boolean portrait = true;

    /**
     * Without a spec relayout does nothing, and without a detector touches are not consumed.
     */
    public SlotView() {
    }

    public SlotView(AbstractGalleryActivity activity, Spec spec, SelectionManager selectionManager) {
        this.activity = activity;
        this.spec = spec;
        this.selectionManager = selectionManager;
        scroller = new EdgeScroller(activity);
        gestureDetector = new GestureDetector(activity, new GestureListener());
        portrait = activity.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Lays the grid out anew by another spec, for example after the orientation changed. */
    public void setLayoutSpec(Spec spec) {
        this.spec = spec;
        relayout();
    }

    public void setSlotProvider(SlotProvider provider) {
        this.provider = provider;
    }

    public void setListener(SlotListener listener) {
        slotListener = listener;
    }

    public void setSlotCount(int count) {
        // An equal count is skipped so an unchanged reload does not lay out and reset the visible
        // range again.
        if (slotCount == count) {
            return;
        }
        slotCount = count;
        relayout();
    }

    public int getSlotCount() {
        return slotCount;
    }

    public int getSlotGap() {
        return spec.slotGap;
    }

    public int getSlotWidth() {
        return slotWidth;
    }

    /** The height of a slot. */
    public int getSlotSize() {
        return slotHeight;
    }

    /** The first slot on screen. */
    public int getStartIndex() {
        return visibleStart;
    }

    /** The slot after the last one on screen. */
    public int getSlotHeight() {
        return visibleEnd;
    }

    public int getScrollX() {
        return 0;
    }

    public int getScrollY() {
        return scrollY;
    }

    public Rect getBounds() {
        return new Rect(bounds);
    }

    /** Where the slot at index lies in the scrolled content. */
    public Rect getSlotRect(int index) {
        // With 4 columns, 267 px slots and a 4 px gap, slot 5 is column 1, row 1, at x 271, y 271.
        int col = index % columns;
        int row = index / columns;
        int x = col * (slotWidth + spec.slotGap);
        int y = row * (slotHeight + spec.slotGap);
        return new Rect(x, y, x + slotWidth, y + slotHeight);
    }

    /** The slot under a point of the view, or -1. */
    public int getSlotIndexAt(float x, float y) {
        if (slotWidth <= 0) {
            return -1;
        }
        // Each column and row owns its slot plus the gap after it, so a tap in a gap picks the
        // slot before it. With 271 px per column and scrollY 300, a tap at (500, 100) is column 1,
        // row 400 / 271 = 1, so slot 5.
        int absY = Math.round(y) + scrollY;
        int col = Math.round(x) / (slotWidth + spec.slotGap);
        int row = absY / (slotHeight + spec.slotGap);
        // Points left of the grid, past the last column or above the content miss; below the last
        // slot the index reaches slotCount and misses too.
        if (x < 0 || col >= columns || absY < 0) {
            return -1;
        }
        int index = row * columns + col;
        return index < slotCount ? index : -1;
    }

    /**
     * Lays the grid out in the given box of its parent; the grid shows portrait or landscape
     * columns.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        // The box is kept so updateLayoutBounds can keep its sides while changing top and bottom.
        layoutBounds.set(left, top, right, bottom);
        layout(left, top, right, bottom);
    }

    public void updateLayoutBounds(int top, int bottom, boolean isPortrait) {
        // Set before laying out, so the relayout from onLayout uses the new orientation's columns.
        portrait = isPortrait;
        layout(layoutBounds.left, top, layoutBounds.right, bottom);
    }

    @Override
    protected void onLayout(boolean changeSize, int left, int top, int right, int bottom) {
        relayout();
    }

    private void relayout() {
        if (spec == null) {
            return;
        }
        // At 1080 px wide with 4 columns and gap 4, slots are (1080 - 12) / 4 = 267 px; 100 slots
        // make 25 rows and a content height of 25 * 267 + 24 * 4 = 6771.
        columns = Math.max(1, portrait ? spec.columnsPort : spec.columnsLand);
        int width = getWidth();
        slotWidth = Math.max(1, (width - (columns - 1) * spec.slotGap) / columns);
        slotHeight = slotWidth;
        int rows = (slotCount + columns - 1) / columns;
        // No rows means no content and so no scroll.
        contentHeight = rows == 0 ? 0 : rows * slotHeight + (rows - 1) * spec.slotGap;
        if (provider != null) {
            provider.onSizeChanged(slotWidth, slotHeight);
        }
        // Re-clamps the old scroll to the new content and tells the provider the new visible
        // range.
        setScrollPosition(scrollY);
    }

    private int getMaxScroll() {
        // Zero when the content fits in the view.
        return Math.max(0, contentHeight - getHeight());
    }

    private void setScrollPosition(int position) {
        scrollY = Math.max(0, Math.min(position, getMaxScroll()));
        int rowHeight = slotHeight + spec.slotGap;
        if (rowHeight <= 0) {
            visibleStart = 0;
            visibleEnd = 0;
        } else {
            // Whole rows from the first to the last one touched: scrollY 300, a 1920 px view and
            // 271 px rows give rows 1 to 8, so slots 4 to 36 with 4 columns.
            visibleStart = Math.min(slotCount, scrollY / rowHeight * columns);
            visibleEnd = Math.min(slotCount,
                    ((scrollY + getHeight() + rowHeight - 1) / rowHeight) * columns);
        }
        if (provider != null) {
            provider.setSize(visibleStart, visibleEnd);
        }
        // Redraws because every scroll change moves the slots.
        invalidate();
    }

    public void refresh() {
        relayout();
        invalidate();
    }

    public void stopScrollAnimation() {
        if (scroller != null) {
            scroller.abort();
        }
    }

    /** Scrolls to the same fraction of the grid as position is of total. */
    public void setScrollFraction(long position, long total) {
        if (total > 0) {
            // Multiplied before dividing in long arithmetic: position 1 of 2 with a maximum scroll
            // of 4851 px settles at 2425.
            scroller.settleAt((int) (getMaxScroll() * position / total));
            setScrollPosition(scroller.getCurrX());
        }
    }

    public void setPanoAlbum(boolean panoAlbum) {
        this.panoAlbum = panoAlbum;
    }

    public boolean isPanoAlbum() {
        return panoAlbum;
    }

    /** Moves the grid sideways, for a panorama shown wider than the screen. */
    public void setPanoOffset(int offset) {
        panoOffset = offset;
        invalidate();
    }

    /** The overlay of the slot last pressed, drawn while it runs. */
    public SlotOverlay getPressAnimation() {
        return pressAnimation;
    }

    /** The item the grid shows as picked outside selection mode, or null. */
    public Path2 getSelectedSlotInfo() {
        return selectedSlot;
    }

    public void setSelectedSlotInfo(Path2 path) {
        selectedSlot = path;
        invalidate();
    }

    @Override
    protected void onDraw(GLCanvas canvas) {
        if (provider == null) {
            return;
        }
        // A running fling or settle moves the grid one step per frame here.
        if (scroller != null && !scroller.isScrollFinished(FrameClock.now())) {
            setScrollPosition(scroller.getCurrX());
        }
        if (slotCount == 0) {
            // With no slots, the provider draws its empty state over the whole view instead.
            provider.render(canvas, new Rect(0, 0, getWidth(), getHeight()));
            return;
        }
        provider.updateLoading();
        boolean more = scroller != null && !scroller.isScrollFinished(FrameClock.now());
        for (int i = visibleStart; i < visibleEnd; i++) {
            Rect rect = getSlotRect(i);
            // Each slot is drawn with the canvas moved to its top left on screen, then restored,
            // so the moves do not add up.
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
            canvas.translate(rect.left + panoOffset, rect.top - scrollY);
            int flags = provider.drawItem(canvas, i, 0, slotWidth, slotHeight);
            canvas.restore();
            // A running scroll or any slot that asks for another frame keeps frames coming.
            more |= (flags & 2) != 0;
        }
        if (more) {
            invalidate();
        }
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling where it is.
            if (!scroller.isScrollFinished(FrameClock.now())) {
                scroller.abort();
            }
            // Returning true claims the gesture, so onTouchEvent consumes the down and the later
            // events arrive.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is positive as the finger moves up, which scrolls further down the grid;
            // setScrollPosition clamps the result again.
            scroller.scrollBy(Math.round(distanceY), 0, getMaxScroll());
            setScrollPosition(scroller.getCurrX());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // An upward fling has negative velocity, so it is negated to scroll forward; onDraw
            // then moves the grid frame by frame.
            scroller.fling((int) -velocityY, 0, getMaxScroll());
            invalidate();
            if (slotListener != null) {
                // Reported when the fling starts, from where it will stop: true when it will reach
                // the bottom.
                slotListener.onScrollEnd(scroller.getFinalX() >= getMaxScroll());
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // panoOffset is taken off because the slots are drawn shifted by it.
            int index = getSlotIndexAt(e.getX() - panoOffset, e.getY());
            if (index != -1 && slotListener != null) {
                slotListener.onSlotClicked(index, slotCount);
            }
            // A tap outside every slot is not consumed.
            return index != -1;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = getSlotIndexAt(e.getX() - panoOffset, e.getY());
            if (index == -1) {
                return;
            }
            if (provider != null) {
                Path2 path = provider.getItem(index);
                // The overlay belongs to the pressed item; a slot without an item gets none.
                pressAnimation = path == null ? null : new SlotOverlay(path) {
                    @Override
                    public void draw(GLCanvas canvas, int slot, Rect rect) {
                        // The slot grows about its centre from 92 % of its size to full: progress
                        // 0.5 gives 0.96.
                        float scale = 1.0f - 0.08f * (1.0f - progress);
                        canvas.translate(rect.width() / 2.0f, rect.height() / 2.0f);
                        canvas.scale(scale, scale, 1.0f);
                        canvas.translate(-rect.width() / 2.0f, -rect.height() / 2.0f);
                    }
                };
                if (pressAnimation != null) {
                    pressAnimation.setDuration(150);
                    pressAnimation.start();
                }
            }
            if (slotListener != null) {
                slotListener.onSlotLongPressed(index);
            }
            invalidate();
        }
    }

    public interface Listener {
        void onTouchDown();

        void onTouchUp();

        boolean onSlotTap(int slotIndex);

        void onSlotLongTap(int slotIndex);

        void onScrollFinished(boolean scrolled);
    }

    /**
     * Draws the slots of a slot view and maps them to their items.
     */
    public interface SlotRenderer {
        /**
         * The path of the item in the slot, or null.
         */
        Path2 getItemAt(int index);

        boolean canSelect(Path2 path);

        boolean isSelectionMode();

        void refreshSelectionMode();

        void onDrawBackground(GLCanvas canvas, Rect rect);

        /**
         * Draws the header above the slot at index and returns its height.
         */
        int drawHeader(GLCanvas canvas, int index, int y, int x, int headerWidth);

        void onVisibleRangeChanged(int visibleStart, int visibleEnd);

        void onLayoutChanged(int width, int height);
    }

    /**
     * A short animation drawn over the slot of one item, for example as it is selected. It runs
     * by the frame clock: each isRunning moves it to the current frame.
     */
    public abstract static class SlotOverlay extends ScrollAnimator {
        private final Path2 path;
        protected float progress;

        protected SlotOverlay(Path2 path) {
            this.path = path;
        }

        public Path2 getPath() {
            return path;
        }

        public boolean isRunning() {
            return calculate(FrameClock.now());
        }

        @Override
        protected void setProgress(float progress) {
            // Kept for draw, which reads the current progress.
            this.progress = progress;
        }

        /**
         * Draws on the slot at index; the canvas is at the slot's top left and rect is the slot.
         */
        public abstract void draw(GLCanvas canvas, int index, Rect rect);

        /**
         * Draws on a slot moved down by offset pixels.
         */
        public void drawWithOffset(GLCanvas canvas, int index, int offset) {
            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
            canvas.translate(0, offset);
            draw(canvas, index, new Rect());
            canvas.restore();
        }
    }
}
