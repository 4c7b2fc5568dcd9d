/*
 * Lays out one time-grouped section of the grid: a header band for its date label, then rows of
 * fixed-size slots. When there are enough items, the first item gets an enlarged 2×2 tile. Slot
 * indices are absolute across the page; the section owns firstIndex..lastIndex, continuing from
 * the previous section's last index. layout() derives the header, tile and grid rectangles from
 * the scroll offset and the ListLayout spec, and scrollBy runs it again, so hit tests and
 * getSlotRect always use the current coordinates. Selection within the section is tracked by a set
 * of toggled indices plus select-all flags.
 */
package app.listlayout;

import android.content.res.Configuration;
import android.graphics.Rect;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryAppImpl;

import album.ItemSource;

import app.group.GalleryUtils;
import app.group.Logger;

import java.util.HashSet;
import java.util.Set;

import localtime.LocalTimeAlbumPage;

public class SlotLayout {
    private volatile boolean allSelected;
    private volatile boolean selectAllMode;
    /**
     * Holds indices toggled away from the current mode. Outside select-all mode these are the
     * selected indices; in select-all mode, as toggleSlot shows, they are the deselected ones.
     */
    private Set<Integer> selectedSlots;
    private AbstractGalleryActivity activity;

    private Rect gridRect;
    private Rect headerRect;
    private Rect footerRect;

    private boolean hasFooter;

    private final ItemSource.ItemInfo mediaSet;

    private int contentHeight;

    private ListLayout spec;

    private int scrollOffset;
    private int bottomEdge;
    /**
     * Pixel gap used in the header rectangle and in the content-height and scroll formulas.
     */
    private int headerOffset = 12;
    private final int lastIndex;
    private final int firstIndex;
    private final int itemCount;
    private int columns;
    private int itemWidth;
    private int itemHeight;
    private final int pageIndex;
    private int gap;
    private int leftOffset;

    /**
     * @param scrollOffset       position of layout in pixels
     * @param mediaSet           MediaSet representing data
     * @param spec               layout specification
     * @param lastAlbumLastIndex last index in previous album
     * @param pageIndex          index of layout in page
     */
    SlotLayout(AbstractGalleryActivity activity, int scrollOffset, ItemSource.ItemInfo mediaSet, ListLayout spec,
               int lastAlbumLastIndex, int pageIndex) {
        this.activity = activity;
        this.scrollOffset = scrollOffset;
        this.mediaSet = mediaSet;
        this.spec = spec;
        itemCount = mediaSet.count;
        // With a previous last index of 9 and a count of 5, this section owns 10..14. An empty
        // section gets lastIndex = firstIndex - 1.
        firstIndex = lastAlbumLastIndex + 1; // absFirstIndex
        lastIndex = lastAlbumLastIndex + itemCount; // absLastIndex
        this.pageIndex = pageIndex;
        selectedSlots = new HashSet<Integer>();
        layout();
    }

    /**
     * Rebuilds every rectangle from the current scrollOffset. The 2×2 tile needs at least 2 ×
     * columns - 3 items (5 with 4 columns) and the spec's footer switch.
     */
    private void layout() {
        // header calculation
        headerRect = new Rect(0, scrollOffset + headerOffset, GalleryUtils.getScreenWidth(),
                scrollOffset - headerOffset / 2 + spec.getTimeLabelWidth());
        // footer calculation
        if (itemCount >= ((spec.getColumnCount() * 2) - 3)) {
            hasFooter = true;
            footerRect = new Rect(0, headerRect.bottom, spec.getSlotWidth() * 2 + spec.getSlotGap(),
                    headerRect.bottom + spec.getSlotHeight() * 2 + spec.getSlotGap());
        }

        hasFooter &= spec.isFooterEnabled();
        // The tile fills four cells for one item, so three extra cells are counted. Ten items in 4
        // columns become 13 cells, which gives 4 rows.
        final int count = hasFooter ? itemCount + 3 : itemCount;
        final int rows = (count + spec.getColumnCount() - 1) / spec.getColumnCount();

        itemWidth = spec.getSlotWidth();
        itemHeight = spec.getSlotHeight();
        gap = spec.getSlotGap();
        columns = spec.getColumnCount();
        leftOffset = spec.getPaddingLeft();
        leftOffset = spec.getLeftMargin();

        // With 4 rows, a slot height of 100, a gap of 4, a label of 60 and headerOffset 12, this
        // is 400 + 12 + 60 + 12 = 484.
        contentHeight = rows * itemHeight + (rows - 1) * gap + spec.getTimeLabelWidth() + headerOffset;

        bottomEdge = scrollOffset + contentHeight;
        gridRect = new Rect(0, scrollOffset, spec.getViewWidth(), bottomEdge);

    }

    /**
     * Tests if the slot at the given coordinate isn't covered by the header
     *
     * @param x horizontal coordinate
     * @param y vertical coordinate
     * @return if slot at given coordinate is not covered by header
     */
    public boolean hitsSlot(int x, int y) {
        return gridRect.contains(x, y) && !isInHeader(x, y);
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getLastIndex() {
        return lastIndex;
    }


    /**
     * Calculates the visible slot boundary in vertical dimension for the given scroll position
     *
     * @param scrollPosition input scroll position
     * @return absolute slot index, clamped to the last index of this layout
     */
    public int getFirstVisibleSlot(int scrollPosition) {
        // p is the scroll distance below this section's header. With p at or above the top the
        // result is firstIndex - 1, just before the section. With p = 250, a height of 100 and a
        // gap of 4, the row is 253 / 104 + 1 = 3, so with 4 columns the result is firstIndex + 12,
        // clamped to lastIndex.
        int p = scrollPosition - scrollOffset - spec.getTimeLabelWidth() - headerOffset;
        if (p <= 0) {
            return firstIndex - 1;
        } else {
            //ceil
            int vrow = (p + spec.getSlotGap() - 1) / (spec.getSlotHeight() + spec.getSlotGap()) + 1;
            return Math.min(lastIndex, spec.getColumnCount() * vrow + firstIndex);
        }
    }

    /**
     * Finds an absolute slot index from relative x and y coordinates
     *
     * @param x horizontal relative coordinate
     * @param y vertical relative coordinate
     * @return absolute index of slot at given coordinates
     */
    public int getSlotAt(int x, int y) {
        // x is added to the row's start index, so it acts as a column number. With the tile, row 0
        // subtracts the tile's cell and later rows subtract 3. In 4 columns, row 1, column 2 gives
        // 4 + 2 - 3 = 3, which matches getSlotRect. Cells past the last item return -1.
        if (hasFooter) {
            if (isInFooter(x, y)) {
                return firstIndex;
            } else {
                int row = (y - scrollOffset - spec.getTimeLabelWidth()) / (spec.getSlotHeight() + spec.getSlotGap());
                int index = spec.getColumnCount() * row + x;
                if (row == 0) {
                    index -= 1;
                } else {
                    index -= 3;
                }
                if (index >= itemCount) { // may select a non-exist item at the bottom.
                    return -1;
                }
                return index + firstIndex;
            }
        } else {
            int index = (y - scrollOffset - spec.getTimeLabelWidth() - headerOffset)
                    / (spec.getSlotHeight() + spec.getSlotGap()) * spec.getColumnCount() + x;
            if (index >= itemCount) { // may select a non-exist item at the bottom.
                return -1;
            }
            return index + firstIndex;
        }
    }

    public Rect getHeaderRect() {
        return headerRect;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    /**
     * Calculate a slots absolute position on the screen using it's relative one
     * Result given as output variable
     *
     * @param index  absolute index of the slot
     * @param output variable set to result
     * @return returns output variable
     */
    public Rect getSlotRect(int index, Rect output) {

        // With the tile, local index 0 is the tile itself. Indices 1–2 shift by one to the
        // remaining cells of row 0, and later indices shift by 3 to skip the tile's cells in row
        // 1. In 4 columns, local index 5 becomes 8, which is row 2, column 0. Rows start at the
        // header's bottom edge.
        int localIndex = index - firstIndex;
        int row = localIndex / columns;
        int col = localIndex - columns * row;

        if (hasFooter) {
            if (localIndex == 0) { //footer
                output.set(footerRect);
                return output;
            } else if (localIndex <= 2) {
                ++localIndex;
            } else {
                localIndex += 3;
            }
            row = localIndex / spec.getColumnCount();
            col = localIndex - spec.getColumnCount() * row;
        }
        int x = leftOffset + col * (itemWidth + gap);
        int y = headerRect.bottom + row * (itemHeight + gap);

        activity.getResources().getConfiguration();
        output.set(x, y, x + itemWidth, y + itemHeight);
        return output;
    }

    /**
     * Finds slot index which should be initial shown from given scroll position
     *
     * @param scrollOffset vertical scroll offset in pixels
     * @return index of slot
     */
    public int getScrollStartIndex(int scrollOffset) {
        // On the time album page in portrait and outside locked mode, the extra top margin is
        // subtracted. With the widget title feature that is the whole margin, which is larger in
        // desktop mode. Without it, only the desktop margin's excess over the normal one is
        // subtracted.
        int title_ex = 0;
        int desktop_ex = 0;
        if (activity.getStateManager().getTopState() instanceof LocalTimeAlbumPage) {
            int orientation = activity.getOrientation();
            if (orientation == Configuration.ORIENTATION_PORTRAIT && !GalleryUtils.isInLockedMode(activity)) {
                if (FeatureFlags.isEnabled(FeatureFlags.Feature.WIDGETTITLE)) {
                    title_ex = (int) (GalleryAppImpl.getInstance().isDesktopFlag()
                            ? GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top_with_cloud_tips)
                            : GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top));
                } else {
                    desktop_ex = (GalleryAppImpl.getInstance().isDesktopFlag()) ? (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top_with_cloud_tips)
                            - (int) GalleryAppImpl.getInstance().getResources().getDimension(R.dimen.listlayout_margin_top) : 0;
                }
            }
        }
        int p = scrollOffset - this.scrollOffset - spec.getTimeLabelWidth() - headerOffset - title_ex - desktop_ex;
        if (p <= 0) {
            p = 0;
        }
        // Division truncates toward zero, so p = 0 still gives row 0. With p = 300, a height of
        // 100 and a gap of 4, the row is 2 and the index is 8, or 5 with the tile.
        int row = (p - 1) / (spec.getSlotHeight() + spec.getSlotGap());
        int index = row * spec.getColumnCount();

        if (hasFooter) {
            // The tile spans the first two rows, so either row starts at the section's first item.
            if (row <= 1) {
                index = 0;
            } else {
                index -= 3;
            }
        }

        return Math.max(0, index) + firstIndex;
    }

    public boolean isInFooter(int x, int y) {
        // Any x above 1 returns false without checking the rectangle.
        return x <= 1 ? footerRect.contains(x, y) : false;
    }

    /**
     * Inclusive at both the top offset and the bottom edge.
     */
    public boolean containsPosition(long position) {
        return position >= scrollOffset && position <= bottomEdge;
    }

    public boolean isAboveTop(int pos) {
        return pos < scrollOffset;
    }

    public boolean isInHeader(int x, int y) {
        return headerRect.contains(x, y);
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * The button's width and height come from the spec's sync button rect. The button sits 55 px
     * in from the header's right edge and 22 px up from its bottom edge.
     */
    public boolean isOnSyncButton(int x, int y) {
        return x >= headerRect.right - spec.getSyncButtonRect().right - 55 && x <= headerRect.right - 55 &&
                y <= headerRect.bottom - 22 && y >= headerRect.bottom - spec.getSyncButtonRect().bottom - 22;
    }

    public void toggleSlot(int index) {
        // Out-of-range indices are logged and ignored.
        if (index < firstIndex || index > lastIndex) {
            Logger.error("GridLayout", "invalidate slot index " + index + " valide index: [" + firstIndex + "-" + lastIndex + "]");
            return;
        }

        if (selectedSlots.contains(index)) {
            // Set has no remove(int), so the index is autoboxed and removed as an element, not by
            // position.
            selectedSlots.remove(index);
        } else {
            selectedSlots.add(index);
        }
        int selectSize = selectedSlots.size();
        // In select-all mode, emptying the set restores full selection, and deselecting every item
        // switches to no-select-all. Outside that mode, selecting all itemCount items switches
        // into select-all mode. With 3 items, toggling all three turns select-all on and clears
        // the set.
        if (selectAllMode) {
            if (selectSize == 0) {
                setSelectAll(true);
            } else if (selectSize == itemCount) {
                setSelectAll(false);
            } else {
                allSelected = false;
            }
        } else {
            if (selectSize == itemCount) {
                setSelectAll(true);
            } else {
                allSelected = false;
            }
        }
    }


    /**
     * The set is cleared because its meaning depends on the mode.
     */
    public void setSelectAll(boolean selectAll) {
        selectAllMode = selectAll;
        allSelected = selectAll;
        selectedSlots.clear();
    }

    public void toggleAllSlots() {
        // Flips membership for every index in range; the two flags are left unchanged.
        for (int i = firstIndex; i <= lastIndex; i++) {
            if (selectedSlots.contains(i)) {
                selectedSlots.remove(i);
            } else {
                selectedSlots.add(i);
            }
        }
    }

    public void scrollBy(int length) {
        // A zero shift skips the relayout.
        if (length == 0) {
            return;
        }

        scrollOffset += length;

        layout();
    }

    public boolean containsSlot(int slotIndex) {
        return slotIndex >= firstIndex && slotIndex <= lastIndex;
    }

}
