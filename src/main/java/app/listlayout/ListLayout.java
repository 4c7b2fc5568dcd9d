/*
 * Lays out a timeline of photo groups as a vertical stack of SlotLayout blocks, one per entry of
 * timeGroups, and tracks which groups and items fall inside the viewport as the scroll position
 * changes. Data, view size and zoom changes all end in refreshLayout, which derives slot sizes
 * from the layout spec and current mode. It then rebuilds the groups with their running content
 * height in computeSlotLayout, feeds the centering offsets to two IntAnimators and recomputes the
 * visible range. The visible range is found by binary-searching the groups for the scroll position
 * and walking forward to the viewport bottom, and is pushed to the renderer callback as a group
 * range and an item range. Touch helpers map screen points into content coordinates to find
 * pressed items, headers and the pinned label, and the selection calls toggle state inside the
 * groups.
 */
package app.listlayout;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.ui.SelectionManager;

import album.ItemSource;

import anim.ScrollAnimator;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import app.group.Logger;

import localtime.LocalTimeAlbumPage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListLayout {
    private static final String TAG = "ListLayout";
    /**
     * Height of the band at the bottom of the view where findPressedSlot ignores presses;
     * refreshLayout sets it to 0 in pick mode.
     */
    private int bottomLabelHeight;
    /** 列数 */
    private volatile int columnCount;
    /** 列数动画 */
    private IntAnimator columnAnimator = new IntAnimator();
    /** 内容高度 */
    private int contentLength;
    private final int defaultDuration = 120;
    /** 分组总数 */
    private int groupCount;
    /**
     * Index into slots of the last group in view; -1 before any range is computed or when there
     * are no groups, and 0 when setVisibleSlots gets an inverted range.
     */
    private int lastVisibleSlot = -1;
    /** item 间隙 */
    private volatile int slotGap;
    /** item 宽度 */
    private volatile int slotWidth;
    /**
     * Equal to slotWidth in every mode-based layout; only the special layout spec can make the two
     * differ.
     */
    private volatile int slotHeight;
    /**
     * Index into slots of the first group in view, with the same -1 and 0 conventions as
     * lastVisibleSlot.
     */
    private int firstVisibleSlot = -1;
    /** 左边距 */
    private int paddingLeft;
    /** 右边距 */
    private int paddingRight;
    /** 布局数据 */
    private LocalTimeSlotView.LayoutState layoutSpec;
    /** item view wrapper 集合 */
    private CopyOnWriteArrayList<SlotLayout> slots;
    /** loacal time callback */
    private LocalTimeAlbumSlotRenderer callback;
    /** 水平布局 */
    private boolean horizontal = false;
    /** 时间分组 */
    private List<ItemSource.ItemInfo> timeGroups;
    /**
     * Cached sum of rows over all groups; -1 means not yet computed, which makes
     * findRowForPosition scan every group and store the total. It is reset after each
     * refreshLayout.
     */
    private int totalRowCount = -1;
    /**
     * Exclusive end of the visible item range sent to onVisibleRangeChanged; -1 while unset.
     */
    private int visibleEnd = -1;
    /**
     * Start of the visible item range; setData clears both ends to -1 when the time scale changes.
     */
    private int visibleStart = -1;
    /** 控件高度 */
    private int viewHeight;
    /**
     * Must be set through setViewBounds before isInLabelArea is used, since that method reads its
     * right and bottom edges.
     */
    private Rect viewBounds;
    /** 控件宽度 */
    private int viewWidth;
    /**
     * Vertical offset into the content, in the same pixel space as contentLength and the group
     * positions.
     */
    private int scrollPosition;
    /** 上次按下 item 坐标 */
    private int[] pressedSlot;
    /**
     * nY of the last successful press minus half a slot height.
     */
    private int pressOffset;

    /**
     * Multiplies the computed slot width in refreshLayout during a pinch gesture; setData resets
     * it to 1.
     */
    private float mScaleFactor = 1;
    /**
     * Animates one of the two offsets from computeSlotLayout and columnAnimator the other; which
     * offset each gets depends on orientation in refreshLayout.
     */
    private IntAnimator rowAnimator = new IntAnimator();
    private AbstractGalleryActivity galleryPage;

    /**
     * Column counts that month and year slot sizes would fit across the layout extent, recomputed
     * by computeSlotLayout.
     */
    private int monthColumns;
    private int yearColumns;

    private int timeLabelWidth;
    private int timeLabelHeight;
    private int monthSlotGap;
    private int yearSlotGap;
    private int monthSlotWidth;
    private int yearSlotWidth;
    /**
     * Month and year slot sizes used by computeSlotLayout; only the month and year branches of
     * refreshLayout update them, so day mode keeps earlier values.
     */
    private int monthSlotSize;
    private int yearSlotSize;
    /**
     * Null is treated like DAY by computeSlotLayout and isLabelVisible, but isDayMode returns
     * false for it, so refreshLayout leaves slot sizes untouched while it is null unless the spec
     * fixes them.
     */
    private TimeScale zoomMode;
    private LocalTimeSlotView slotView;
    private boolean scaling;
    private boolean zoomingIn;
    private boolean labelVisible = false;
    int scaleDayLevel = 1;
    int scaleYearLevel = 3;
    int scaleMonthLevel = 2;
    /**
     * Group index of the group at the top of the viewport, set only when the binary search in
     * locateVisibleSlots finds one; getItemAt returns it for taps on the pinned label.
     */
    private int labelStartIndex = -1;
    /**
     * Forces setVisibleSlots to notify the callback even if the group range is unchanged; setData
     * sets it and setVisibleSlots clears it.
     */
    private boolean rangeDirty = true;
    private int pendingCount = 0;
    /**
     * Header rectangle of the top visible group in content coordinates, pinned to the scroll
     * position and pushed up by the next header; rebuilt in updateLabelRect.
     */
    private Rect hitRect = new Rect();
    private final Rect syncButtonRect = new Rect();
    /**
     * Content y of the last press minus slotGap, set by findPressedSlot even when the press is
     * rejected afterwards.
     */
    int pressY;
    /**
     * Assigned only when the top state is a LocalTimeAlbumPage at construction; computeSlotLayout
     * reads its range indices whenever there are groups.
     */
    private SelectionManager timeline;

    /**
     * adjust slot set
     *
     * @param viewWidth    std size
     * @param viewHeight   safe row size
     * @param slotWidth    scaled slot width
     * @param slotHeight   scaled slot height
     * @param offsets      offsets
     * @param handleOffset direction limited margin
     */
    private void computeSlotLayout(int viewWidth, int viewHeight, int slotWidth, int slotHeight, int[] offsets,
                                   int handleOffset) {
        // Callers swap arguments by orientation: in portrait refreshLayout passes the view width
        // as viewHeight here, so availableHeight is the extent the columns fill and availableWidth
        // is the extent used to center the content.
        int availableHeight = viewHeight;
        int availableWidth = viewWidth;
        // Fitted count: adding one gap to the extent accounts for n slots needing only n - 1 gaps;
        // e.g. 1080 wide, gap 4, slot 266 gives 1084 / 270 = 4.
        columnCount = (availableHeight + slotGap) / (slotHeight + slotGap); // 初始化列数
        if (columnCount == 0) { // 列数默认为1
            columnCount = 1;
        }
        int count = columnCount;

        // Same fitting for month and year sizes, each floored at one column.
        monthColumns = (availableHeight + monthSlotGap) / (monthSlotSize + monthSlotGap);
        if (monthColumns == 0) {
            monthColumns = 1;
        }
        yearColumns = (availableHeight + yearSlotGap) / (yearSlotSize + yearSlotGap);
        if (yearColumns == 0) {
            yearColumns = 1;
        }

        // Outside pick mode the fitted count is replaced by a fixed count per zoom level and
        // orientation, doubled for day and month while a pinch is in progress, and a null zoom
        // mode counts as day. In pick mode the fitted count stays.
        if (!ActivityStateUtils.isPickMode(galleryPage) && (zoomMode == null || zoomMode == TimeScale.DAY)) {
            if (!GalleryUtils.isLandscape()) {
                if (scaling) {
                    count = 8;
                } else {
                    count = 4;
                }
            } else {
                if (scaling) {
                    count = 16;
                } else {
                    count = 8;
                }
            }
        } else if (!ActivityStateUtils.isPickMode(galleryPage) && zoomMode == TimeScale.MONTH) {
            if (!GalleryUtils.isLandscape()) {
                if (scaling) {
                    count = 16;
                } else {
                    count = 8;
                }
            } else {
                if (scaling) {
                    count = 32;
                } else {
                    count = 16;
                }
            }
        } else if (!ActivityStateUtils.isPickMode(galleryPage) && zoomMode == TimeScale.YEAR) {
            if (!GalleryUtils.isLandscape()) {
                count = 16;
            } else {
                count = 32;
            }
        }

        // Split-screen and freeform windows use the portrait day column count regardless of mode.
        if (GalleryUtils.isMultiWindowSplit(galleryPage) || GalleryUtils.isFreeformWindow(galleryPage)) {
            count = layoutSpec.portDayColumns;
        }
        columnCount = count;

        // With fewer groups than columns the centering uses the group count, while columnCount
        // keeps the unclamped value.
        count = Math.min(count, groupCount); // 列数最大为分群数量列表

        // Leftover space after count slots and count - 1 gaps, split between both sides; e.g. 1080
        // - (4 * 266 + 3 * 4) = 4 gives an offset of 2.
        int leftGap = availableHeight - (count * slotHeight + (count - 1) * slotGap);
        offsets[0] = leftGap / 2;
        // contentLength is rebuilt from zero as groups are laid out, so each group's start below
        // is the height of everything above it.
        contentLength = 0;

        CopyOnWriteArrayList<SlotLayout> list;
        // Without groups the existing list is emptied in place; otherwise a fresh list replaces
        // it, so a list returned earlier by getSlots keeps the old groups.
        if (timeGroups == null || timeGroups.isEmpty()) {
            list = slots;
            if (list != null) {
                list.clear();
            }
        } else {
            slots = new CopyOnWriteArrayList<>();
            if (galleryPage.getStateManager().getTopState() instanceof LocalTimeAlbumPage) {
                // The orientation is read before refreshOrientation runs, so the portrait test
                // uses the value held prior to the refresh.
                final int orientation = galleryPage.getOrientation();
                galleryPage.refreshOrientation();

                if (orientation == Configuration.ORIENTATION_PORTRAIT && !GalleryUtils.isMultiWindowSplit(galleryPage)) {
                    int padding = 0;
                    // Top padding: with the widget title feature, the cloud-tips margin on desktop
                    // and the normal top margin otherwise; without it, desktop gets the difference
                    // between the two margins and other cases get none.
                    if (FeatureFlags.isEnabled(FeatureFlags.Feature.WIDGETTITLE)) {
                        if (GalleryAppImpl.getInstance().isDesktopFlag()) {
                            padding = (int) galleryPage.getResources().getDimension(R.dimen.listlayout_margin_top_with_cloud_tips);
                        } else {
                            padding = (int) galleryPage.getResources().getDimension(R.dimen.listlayout_margin_top);
                        }
                    } else {
                        if (GalleryAppImpl.getInstance().isDesktopFlag()) {
                            padding = (int) galleryPage.getResources().getDimension(R.dimen.listlayout_margin_top_with_cloud_tips) - (int)galleryPage.getResources().getDimension(R.dimen.listlayout_margin_top);
                        }
                    }

                    contentLength += padding;
                }
            }

            // i is the group index and lastIndex carries the previous group's last item index into
            // the next SlotLayout, so item numbering continues across groups.
            int i = 0;
            int lastIndex = -1;
            for (ItemSource.ItemInfo info : timeGroups) {
                SlotLayout layout = new SlotLayout(galleryPage, contentLength, info, this, lastIndex, i);
                // New groups take on the slot view's current select mode.
                layout.setSelectAll(slotView.isInSelectMode());

                Logger.debug(TAG, " |updateVisibleRange|margin = " + handleOffset + " |mScrollPosition = "
                        + scrollPosition + " |mHeight = " + this.viewHeight + " |timeCount = " + info.count
                        + " |bScale = " + scaling);
                int len = layout.getContentHeight(); // 累计高度
                lastIndex = layout.getLastIndex();
                slots.add(layout);
                contentLength += len;

                // Groups whose index appears in the selection manager's range indices get
                // toggleAllSlots, once per occurrence of the index.
                for (Integer integer : timeline.getRangeIndices()) {
                    if (i == integer.intValue()) {
                        layout.toggleAllSlots();
                    }
                }
                i++;
            }
        }
        Logger.debug(TAG, "contentLenght " + contentLength);
        // Vertical centering: half the spare space when the content is shorter than the view, e.g.
        // (2000 - 1500) / 2 = 250, and 0 when the content is taller.
        int topGap = (availableWidth - contentLength) / 2;
        topGap = Math.max(0, topGap);
        offsets[1] = topGap;
    }

    /**
     * Finds the first visible item and group by binary search on the scroll position, then walks
     * forward group by group to the viewport bottom, and reports both ranges through
     * updateVisibleRange.
     */
    private void locateVisibleSlots(int position) {
        ItemSource.setContext(this.galleryPage.getContextForApp());
        boolean foundBegin = false;
        boolean foundEnd = false;
        int startIndex = 0;
        int startPos = 0;
        int endIndex = 0;
        int slotSize = slots.size();
        ItemSource.setSlotCount(slotSize);
        // Bottom edge of the viewport in content coordinates, clamped to the content height so the
        // last group can still match it.
        int height = viewHeight + position;
        int size = contentLength;
        if (height >= size) {
            height = size;
        }
        long startTime = System.currentTimeMillis();
        int left = 0;
        int right = slots.size() - 1;
        int mid = 0;
        // The binary search relies on the groups being stored in increasing vertical order, as
        // computeSlotLayout builds them.
        while (left <= right) {
            mid = (left + right) / 2;
            SlotLayout tempSlot = slots.get(mid);
            if (tempSlot.containsPosition(position)) {
                foundBegin = true;
                startPos = tempSlot.getScrollStartIndex(position); // 第一个可见槽
                startIndex = tempSlot.getPageIndex(); // 对应的索引
                labelStartIndex = startIndex;
                break;
            }
            if (tempSlot.isAboveTop(position)) { // 远离
                right = mid - 1;
            } else { // 接近
                left = mid + 1;
            }
        }
        // If no group contains the position, startIndex and startPos stay 0, so the walk starts
        // from the first group and labelStartIndex keeps its old value.
        if (startIndex < 0) {
            startIndex = 0;
        }

        // startIndex comes from getPageIndex and is used directly as a list index here.
        SlotLayout slot = slots.get(startIndex);
        int currentIndex = startIndex;
        int labelEndIndex = -1;

        // Walks from the top group to the group holding the viewport bottom; the item at that edge
        // becomes the last visible item.
        while (true) {
            if (slot.containsPosition(height)) {
                // 如果在范围内
                foundEnd = true;
                endIndex = slot.getFirstVisibleSlot(height); // 最后一个可见的槽位
                labelEndIndex = slot.getPageIndex();
                break;
            }
            currentIndex++;
            if (currentIndex >= slots.size()) {
                // Ran past the last group: if the top was found, the range ends at the last item
                // of the last group.
                if (foundBegin) {
                    // 如果超过集合的最大值
                    endIndex = slot.getLastIndex();
                    labelEndIndex = slot.getPageIndex();
                    foundEnd = true;
                }
            } else {
                if (currentIndex < slots.size()) {
                    slot = slots.get(currentIndex);
                }
            }
            if (currentIndex >= slots.size()) {
                break;
            }
        }
        // While pinching, an unmatched bottom still extends the range to the last item of the last
        // group.
        if (!foundEnd && scaling) {
            endIndex = slots.get(slots.size() - 1).getLastIndex();
            labelEndIndex = slots.get(slots.size() - 1).getPageIndex();
        }

        // endIndex + 1 turns the inclusive last item into the exclusive end that setVisibleRange
        // expects.
        updateVisibleRange(startPos, endIndex + 1, startIndex, labelEndIndex);
        Logger.debug(TAG, "|WF23|updateVisibleRange|startSlotIndex = " + startPos + "|endSlotIndex = " + endIndex
                + "|labelStartIndex = " + startIndex + "|labelEndIndex = " + labelEndIndex + "|position = " + position
                + "|---7");
    }

    /**
     * Builds the pinned label rectangle from group headers; startSlot must be a valid group index
     * because its header rect is copied without a null check.
     */
    private void updateLabelRect(int startSlot, int endSlot) {
        if (startSlot < 0) {
            return;
        }
        Rect firstRect = getSlotRect(startSlot);
        hitRect.set(firstRect);
        // The header is pinned once it would scroll off: for any group after the first, or for the
        // first once scrollPosition passes its header top, the rect moves to the scroll position.
        if ((startSlot > 0) || (startSlot == 0 && firstRect != null && (scrollPosition >= firstRect.top))) {
            hitRect.set(firstRect.left, scrollPosition, firstRect.left + firstRect.width(),
                    scrollPosition + firstRect.height());
        }
        if (startSlot == endSlot) {
            return;
        }
        // When the next group's header overlaps the pinned one, the pinned rect is pushed up so
        // its bottom meets that header; e.g. height 100, scroll 1000 and next top 1060 give top
        // 960 and bottom 1060.
        Rect secondRect = getSlotRect(startSlot + 1);
        if (secondRect != null && secondRect.top < hitRect.bottom) {
            hitRect.set(firstRect.left, scrollPosition - (hitRect.bottom - secondRect.top),
                    firstRect.left + firstRect.width(), secondRect.top);
        }
    }

    /**
     * The group range goes first so the pinned label is current before the item range is reported.
     */
    private void updateVisibleRange(int start, int end, int labelStart, int labelEnd) {
        setVisibleSlots(labelStart, labelEnd);
        setVisibleRange(start, end);
        Logger.debug(TAG, "|updateVisibleRange|mVisibleStart = " + start + "|endSlotIndex = " + end + "|---3-3");
    }

    /**
     * Recomputes the visible ranges from scrollPosition; runs on every scroll change and at the
     * end of refreshLayout.
     */
    private void calculateSlotRange() {
        int position = scrollPosition;
        int firstSlotIndex = 0;
        int lastSlotIndex = 0;
        if (horizontal) {
            // Horizontal grid: the first scrolled column times columnCount gives the first item,
            // and the right edge is rounded up; e.g. width 100, gap 10, position 250 and view 300
            // give columns 2 to 659 / 110 = 5, then both scale by columnCount and the end is
            // capped at groupCount.
            int index = position / (slotWidth + slotGap);
            firstSlotIndex = Math.max(0, columnCount * index);
            lastSlotIndex = (position + viewWidth + slotWidth + slotGap - 1) / (slotWidth + slotGap);
            lastSlotIndex = Math.min(groupCount, columnCount * lastSlotIndex);
            setVisibleRange(firstSlotIndex, lastSlotIndex);
        } else {
            // With no groups every index becomes -1 and groupCount 0, and the callback is not
            // notified.
            if (slots == null || slots.isEmpty()) {
                groupCount = 0;
                lastVisibleSlot = -1;
                firstVisibleSlot = -1;
                visibleEnd = -1;
                visibleStart = -1;
                Logger.debug(TAG,
                        "|scrollerPosition |mVisibleStart = " + visibleStart + " |mVisibleEnd = " + visibleEnd
                                + " |--2");
                return;
            }
            locateVisibleSlots(position);
            Log.d(TAG, "|WF23|caculateSlotRange|position = " + position + "|---8");
        }
    }

    public List<SlotLayout> getSlots() {
        return slots;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public TimeScale getZoomMode() {
        return zoomMode;
    }

    public int getVisibleEnd() {
        return visibleEnd;
    }

    public int getLastVisibleSlot() {
        return lastVisibleSlot;
    }

    public int getFirstVisibleSlot() {
        return firstVisibleSlot;
    }

    public int getVisibleStart() {
        return visibleStart;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Integer that eases from its current value to a target over a ScrollAnimator run; when not
     * animating, animateTo jumps straight to the target.
     */
    private static class IntAnimator extends ScrollAnimator {
        private int target;
        private int current = 0;
        private int start = 0;
        private boolean animating = false;

        @Override // 根据动画比例进行动画
        protected void setProgress(float f) {
            // Linear interpolation rounded to an int, e.g. start 10, target 30 and progress 0.5
            // give 20.
            current = Math.round(start + (target - start) * f);
            // Full progress clears the flag, so later animateTo calls jump until
            // setAnimating(true) is called again, as setData does.
            if (f == 1f) { // 动画结束
                animating = false;
            }
        }

        public int getTarget() {
            return target;
        }

        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        // 使用动画
        public void animateTo(int target) {
            if (!animating) { // 没有动画
                current = target;
                this.target = target;
                return;
            }
            if (target == this.target) { // 不需要变化
                return;
            }
            // Starting from the current, possibly mid-animation, value means a retarget continues
            // smoothly instead of jumping.
            start = current;
            this.target = target;
            setDuration(180);
            start();
        }

    }

    /**
     * Checks the index against the group list before asking that group whether it contains id.
     */
    public boolean containsItem(int slot, long id) {
        if (slots != null && slots.size() > slot) {
            return slots.get(slot).containsPosition(id);
        }
        return false;
    }

    /**
     * Recomputes slot sizes, rebuilds groups and centering offsets, re-anchors a pressed item
     * during a pinch and recomputes the visible range; every data, size and zoom change ends here.
     */
    public void refreshLayout() {
        // A spec slot width other than -1 fixes the slot size with a zero gap and skips the
        // mode-based sizing below.
        if (layoutSpec.slotWidth != -1) { // 特殊布局
            slotGap = 0;
            slotWidth = layoutSpec.slotWidth;
            slotHeight = layoutSpec.slotHeight;
        } else { // 根据模式选布局
            boolean isProt = !GalleryUtils.isLandscape();

            int count = isProt ? layoutSpec.portDayColumns : layoutSpec.landDayColumns;
            int mcount = isProt ? layoutSpec.portMonthColumns : layoutSpec.landMonthColumns;
            int ycount = isProt ? layoutSpec.portYearColumns : layoutSpec.landYearColumns;

            // Split-screen and freeform windows always use the portrait column counts.
            if (GalleryUtils.isMultiWindowSplit(galleryPage) || GalleryUtils.isFreeformWindow(galleryPage)) {
                count = layoutSpec.portDayColumns;
                mcount = layoutSpec.portMonthColumns;
                ycount = layoutSpec.portYearColumns;
            }

            slotGap = layoutSpec.slotGap;
            monthSlotGap = layoutSpec.monthSlotGap;
            yearSlotGap = layoutSpec.yearSlotGap;
            paddingLeft = layoutSpec.paddingLeft;
            paddingRight = layoutSpec.paddingRight;
            timeLabelWidth = layoutSpec.timeLabelWidth;
            timeLabelHeight = layoutSpec.timeLabelHeight;
            bottomLabelHeight = (ActivityStateUtils.isPickMode(galleryPage) ? 0
                    : layoutSpec.bottomLabelHeight);

            if (isDayMode()) {
                // The width minus count - 1 gaps is split evenly, floored at 1, then scaled by the
                // pinch factor; e.g. 1080 wide, 4 columns, gap 4 gives 267, and a factor of 1.5
                // gives 400.
                slotWidth = (int) (Math.max(1, (viewWidth - (count - 1) * slotGap) / count) * mScaleFactor);
                slotHeight = slotWidth;

                monthSlotWidth = Math.max(1, (viewWidth - (mcount - 1) * monthSlotGap) / mcount);
                yearSlotWidth = Math.max(1, (viewWidth - (ycount - 1) * yearSlotGap) / ycount);
                slotGap = layoutSpec.slotGap;

                Logger.debug(TAG, " |ScaleGestureDetector |mSlotWidth = " + slotWidth
                        + " |mSlotHeight = " + slotHeight + " |mMonthSlotWidth = " + monthSlotWidth
                        + " |mYearSlotWidth = " + yearSlotWidth + " |bScale = " + scaling
                        + " |bZoomIn = " + zoomingIn + " |mWidth = " + viewWidth
                        + " |dayCols = " + count + " |monthCols = " + mcount
                        + " |yearCols = " + ycount
                        + " |mTimeChangeLableHeight = " + timeLabelHeight
                        + " |mBottomLabHeight = " + bottomLabelHeight
                        + " |------------------------DAY");
            } else if (isMonthMode()) {
                slotWidth = (int) (Math.max(1, (viewWidth - monthSlotGap * (mcount - 1)) / mcount)
                        * mScaleFactor);
                slotHeight = slotWidth;

                monthSlotWidth = Math.max(1, (viewWidth - monthSlotGap * (mcount - 1)) / mcount);
                monthSlotSize = monthSlotWidth;
                yearSlotWidth = Math.max(1, (viewWidth - (ycount - 1) * yearSlotGap) / ycount);
                yearSlotSize = yearSlotWidth;
                // slotGap switches to the mode's gap so the grid maths elsewhere uses the gap that
                // matches the current slot size.
                slotGap = monthSlotGap;

                Logger.debug(TAG, " |ScaleGestureDetector |mSlotWidth = " + slotWidth
                        + " |mSlotHeight = " + slotHeight + " |mMonthSlotWidth = " + monthSlotWidth
                        + " |mYearSlotWidth = " + yearSlotWidth + " |bScale = " + scaling
                        + " |bZoomIn = " + zoomingIn + " |------------------------MONTH");
            } else if (isYearMode()) {
                slotWidth = (int) (Math.max(1, (viewWidth - yearSlotGap * (ycount - 1)) / ycount)
                        * mScaleFactor);
                slotHeight = slotWidth;

                monthSlotWidth = Math.max(1, (viewWidth - (mcount - 1) * monthSlotGap) / mcount);
                monthSlotSize = monthSlotWidth;
                yearSlotWidth = Math.max(1, (viewWidth - (ycount - 1) * yearSlotGap) / ycount);
                yearSlotSize = yearSlotWidth;
                slotGap = yearSlotGap;

                Logger.debug(TAG, " |ScaleGestureDetector |mSlotWidth = " + slotWidth
                        + " |mSlotHeight = " + slotHeight + " |mMonthSlotWidth = " + monthSlotWidth
                        + " |mYearSlotWidth = " + yearSlotWidth + " |bScale = " + scaling
                        + " |bZoomIn = " + zoomingIn + " |------------------------YEAR");
            }
        }

        if (callback != null) {
            callback.onLayoutChanged(viewWidth, slotHeight);
        }
        int[] slotLayout = new int[2];
        // Landscape passes width and height in order; portrait swaps them along with the slot
        // sides, and the two offsets go to the animators in swapped order to match.
        if (GalleryUtils.isLandscape() && !ActivityStateUtils.isPickMode(galleryPage)) {
            computeSlotLayout(viewWidth, viewHeight, slotWidth, slotHeight, slotLayout, 0);
            columnAnimator.animateTo(slotLayout[0]);
            rowAnimator.animateTo(slotLayout[1]);
        } else {
            computeSlotLayout(viewHeight, viewWidth, slotHeight, slotWidth, slotLayout, 0);
            columnAnimator.animateTo(slotLayout[1]);
            rowAnimator.animateTo(slotLayout[0]);
        }

        if (pressedSlot != null && slots != null) {
            // During a pinch, once scrolled past half the view height, the content is shifted so a
            // point a quarter down the pressed item returns under the finger; e.g. pressY 1500 and
            // a rect at top 1300, height 400 give 1400, shifting every group and contentLength by
            // 100.
            if (scaling && scrollPosition > viewHeight / 2) {
                Rect pressPos = new Rect();
                if (pressedSlot[0] != -1 && pressedSlot[1] != -1) {
                    try {
                        slots.get(pressedSlot[0]).getSlotRect(pressedSlot[1], pressPos);
                        int where = pressPos.top + pressPos.height() / 4;
                        where += 0;
                        contentLength += (pressY - where);
                        for (int i = 0; i < slots.size(); i++) {
                            slots.get(i).scrollBy((pressY - where));
                        }
                    } catch (IndexOutOfBoundsException e) {
                        Logger.debug(TAG, "IndexOutOfBoundsException " + e);
                    }
                }
            }
        }
        calculateSlotRange();
        // The cached row count depends on slot sizes, so it is dropped after each layout.
        resetTotalRowCount();
    }

    /**
     * Only day mode, or no mode yet, can show the label.
     */
    public boolean isLabelVisible() {
        if (zoomMode == null || zoomMode == TimeScale.DAY) {
            return labelVisible;
        }
        return false;
    }

    public boolean isDayMode() {
        return (zoomMode != null && zoomMode == TimeScale.DAY);
    }

    public boolean isMonthMode() {
        return (zoomMode != null && zoomMode == TimeScale.MONTH);
    }

    /**
     * Reports whether the group at nIndex has all its items selected; false for an index past the
     * list.
     */
    public boolean isSlotExpanded(int nIndex) {
        if (slots != null && slots.size() > nIndex) {
            return slots.get(nIndex).isAllSelected();
        }
        return false;
    }

    /**
     * Keeps the spec and slot view; the selection manager is taken from the top state only if that
     * state is a LocalTimeAlbumPage.
     */
    ListLayout(AbstractGalleryActivity activity, LocalTimeSlotView.LayoutState spec, LocalTimeSlotView slotView) {
        galleryPage = activity;
        layoutSpec = spec;
        this.slotView = slotView;
        if (this.galleryPage.getStateManager().getTopState() instanceof LocalTimeAlbumPage) {
            this.timeline = ((LocalTimeAlbumPage) this.galleryPage.getStateManager().getTopState())
                    .getTimeSlotAdapter();
        }
    }

    public boolean isInHitRect(int nX, int nY) {
        return hitRect.contains(nX, nY);
    }

    /**
     * The label tap area lies inside the pinned rect, between fixed insets from its right edge and
     * its bottom edge, sized from viewBounds, so setViewBounds must have run.
     */
    public boolean isInLabelArea(int nX, int nY) {
        int timelabelWidth = getViewBounds().right + 55;
        int horTopPadding = 22;
        return nX >= (hitRect.right - timelabelWidth) && nX <= (hitRect.right - 55)
                && nY <= (hitRect.bottom - horTopPadding)
                && nY >= (hitRect.bottom - getViewBounds().bottom - horTopPadding);
    }

    public boolean isYearMode() {
        return (zoomMode != null && zoomMode == TimeScale.YEAR);
    }

    public void resetTotalRowCount() {
        totalRowCount = -1;
    }

    /**
     * slotIndex is {group, item}; the group is looked up from the item index, its selection
     * toggled, and the result says whether that group is now fully selected. False for an invalid
     * pair or an item outside every group.
     */
    public boolean selectSlotAt(int[] slotIndex) {
        int slotPositionIndex = slotIndex[1];
        int blockIndex = findSlotIndexForPosition(slotPositionIndex); // 分群index
        if (isValidSelection(slotIndex) && slots != null && blockIndex >= 0 && slots.size() > blockIndex) {
            SlotLayout slot = slots.get(blockIndex);
            slot.toggleSlot(slotPositionIndex);
            return slot.isAllSelected();
        }
        return false;
    }

    public void setAllSelectionMode(boolean allSelect) {
        if (slots != null) {
            for (SlotLayout i : slots) {
                i.setSelectAll(allSelect);
            }
        }
    }

    public void setCallback(LocalTimeAlbumSlotRenderer renderer) {
        callback = renderer;
    }

    /**
     * refreshLayout runs before zoomMode is updated, so during a pinch the layout uses the
     * previous mode with the new scale factor; outside a pinch it runs only when the mode is
     * unchanged. callback must be set, as onScaleChanged is called without a null check.
     */
    public void setZoomMode(TimeScale timeScale, boolean bScale, boolean bZoomIn, float scaleFactor) {
        scaling = bScale;
        zoomingIn = bZoomIn;
        mScaleFactor = scaleFactor;
        if (bScale || zoomMode == timeScale) {
            refreshLayout();
        }
        zoomMode = timeScale;
        callback.onScaleChanged(bScale);
    }

    /**
     * An unchanged position is a no-op, so repeated scroll events do not notify the callback
     * again.
     */
    public void setScrollPosition(int position) {
        if (this.scrollPosition != position) {
            this.scrollPosition = position;
            Logger.debug(TAG, "|setScrollPosition|mScrollPosition = " + this.scrollPosition + "|---6");
            calculateSlotRange(); // 重新计算可见Item范围
        }
    }

    public void setViewBounds(Rect rect) {
        viewBounds = rect;
    }

    /**
     * Paddings are assigned only inside refreshLayout, so the width here subtracts the paddings
     * from the previous refresh.
     */
    public void setViewSize(int width, int height) {
        Configuration config = galleryPage.getResources().getConfiguration();
        viewWidth = width - paddingLeft - paddingRight;
        viewHeight = height;
        refreshLayout();
    }

    /**
     * Non-short-circuit OR so both animators advance every frame; true while either still runs.
     */
    public boolean advanceAnimations(long nowMillis) {
        boolean c1 = columnAnimator.calculate(nowMillis);
        boolean c2 = rowAnimator.calculate(nowMillis);
        return c1 | c2;
    }

    /**
     * Returns false with no layout work when count, list instance, list size and time scale are
     * all unchanged; otherwise it rebuilds and returns whether either centering offset target
     * moved.
     */
    public boolean setData(int count, List<ItemSource.ItemInfo> timeGroups, TimeScale timeScale) {
        boolean changeScale = false;
        if (zoomMode != timeScale) {
            visibleEnd = -1;
            visibleStart = -1;
        }
        if (zoomMode != timeScale) {
            changeScale = true;
        }
        zoomMode = timeScale;
        if (count != groupCount
                || this.timeGroups == null
                || this.timeGroups.size() != timeGroups.size()
                || this.timeGroups != timeGroups
                || changeScale) {
            // Animation is enabled only when there were groups before, so the first load jumps
            // straight to its offsets.
            if (groupCount != 0)  {
                // Animate layout changes.
                rowAnimator.setAnimating(true);
                columnAnimator.setAnimating(true);
            }
        } else {
            return false;
        }

        // Forces the next setVisibleSlots to notify even if the group range happens to match the
        // old one.
        rangeDirty = true;
        groupCount = count;
        this.timeGroups = timeGroups;

        int rowBefore = rowAnimator.getTarget();
        int columnBefore = columnAnimator.getTarget();
        // A data change drops any pinch scale so slots return to their spec size.
        mScaleFactor = 1;
        refreshLayout();

        return (columnBefore != columnAnimator.getTarget()
                || rowBefore != rowAnimator.getTarget());
    }

    public void setLayoutSpec(LocalTimeSlotView.LayoutState state) {
        layoutSpec = state;
    }

    public int getLabelStartIndex() {
        return labelStartIndex;
    }

    /**
     * The pinned rect is recomputed on every call, even when the group range is unchanged and the
     * callback is skipped; an inverted range collapses to 0..0.
     */
    protected void setVisibleSlots(int first, int last) {
        updateLabelRect(first, last);
        if (!rangeDirty && first == firstVisibleSlot && last == lastVisibleSlot) {
            return;
        }
        if (first <= last) {
            lastVisibleSlot = last;
            firstVisibleSlot = first;
        } else {
            lastVisibleSlot = 0;
            firstVisibleSlot = 0;
        }
        if (callback != null) {
            callback.setVisibleRange(firstVisibleSlot, lastVisibleSlot);
        }
        rangeDirty = false;
    }

    public int getPressedRow() {
        if (pressedSlot != null) {
            return pressedSlot[1];
        }
        return 0;
    }

    /**
     * Unlike setVisibleSlots, this notifies the callback on every call; an empty or inverted range
     * becomes 0..0.
     */
    protected void setVisibleRange(int start, int end) {
        if (start < end) {
            visibleEnd = end;
            visibleStart = start;
            Logger.debug(TAG, "|scrollerPosition |mVisibleStart = " + visibleStart + " |mVisibleEnd = " + visibleEnd
                    + " |mScrollPosition = " + scrollPosition + " |--3");
        } else {
            visibleStart = 0;
            visibleEnd = 0;
            Logger.debug(TAG, "|scrollerPosition |mVisibleStart = " + visibleStart + " |mVisibleEnd = " + visibleEnd
                    + " |mScrollPosition = " + scrollPosition + " |--4");
        }

        if (callback != null) {
            callback.onVisibleRangeChanged(visibleStart, visibleEnd);
            Logger.debug(TAG, "|WF23|setVisibleRange|start = " + start + "|end = " + end + "|mVisibleStart = "
                    + visibleStart + "|mVisibleEnd = " + visibleEnd + "|mScrollPosition = " + scrollPosition
                    + "|---5");
        }
    }

    public Rect getViewRect() {
        return new Rect(0, 0, viewWidth, viewHeight);
    }

    // 根据滑动距离计算所在某一分组的index
    public int findSlotIndexForPosition(int position) {
        // Linear scan returning the first group whose item range holds position, or -1; slots must
        // be non-null.
        int i = 0;
        while (true) {
            if (i >= slots.size()) {
                return -1;
            }
            if (slots.get(i).containsSlot(position)) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * nDate is a group index with no bounds check; returns that group's first item index, or -1
     * when there are no groups.
     */
    public int getSlotPosition(int nDate) {
        if (slots != null) {
            return slots.get(nDate).getFirstIndex();
        }
        return -1;
    }

    public int getTimeLabelWidth() {
        return timeLabelWidth;
    }

    /**
     * Where a group's first column starts: the columns fill the width inside the paddings.
     */
    public int getLeftMargin() {
        return paddingLeft;
    }

    /**
     * Whether a large group shows its first item as a 2x2 block; the timeline keeps an even grid.
     */
    public boolean isFooterEnabled() {
        return false;
    }

    /**
     * The size of the sync button drawn at the right of a group's header; empty while none is
     * drawn.
     */
    public Rect getSyncButtonRect() {
        return syncButtonRect;
    }

    /**
     * A valid selection has exactly two entries, neither equal to -1.
     */
    public boolean isValidSelection(int[] slotIndex) {
        return slotIndex != null && slotIndex.length == 2 && slotIndex[0] != -1 && slotIndex[1] != -1;
    }

    /**
     * Header rectangle of the group at nIndex, or null for an out-of-range index or when there are
     * no groups.
     */
    public Rect getSlotRect(int nIndex) {
        if (slots != null && nIndex >= 0 && nIndex < slots.size()) {
            return slots.get(nIndex).getHeaderRect();
        }
        return null;
    }

    public int getTotalRowCount() {
        return totalRowCount;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getMonthColumns() {
        return monthColumns;
    }

    public int getPressOffset() {
        return pressOffset;
    }

    /**
     * Vertical, non-pick layouts add the bottom bar height so the last row can scroll clear of it;
     * e.g. content 5000, view 2000 and bar 150 give 3150. Never negative.
     */
    public int getMaxScrollOffset() {
        int result = 0;
        if (!ActivityStateUtils.isPickMode(galleryPage)) {
            if (!horizontal) {
                result = contentLength - viewHeight + galleryPage.getBottomBarHeight();
            } else {
                result = contentLength - viewWidth;
            }
        } else {
            if (!horizontal) {
                result = contentLength - viewHeight;
            } else {
                result = contentLength - viewWidth;
            }
        }
        return result <= 0 ? 0 : result;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    /**
     * The point is shifted into content coordinates on the scroll axis; a hit on the pinned label
     * wins, then headers of visible groups are checked in order and the first match's page index
     * returned, -1 otherwise.
     */
    public int getItemAt(float nX, float nY) {
        int scrollerPosX = Math.round(nX) + (horizontal ? scrollPosition : 0);
        int scrollerPosY = Math.round(nY) + (!horizontal ? scrollPosition : 0);
        int result = -1;
        if (slots != null) {
            int firstIndex = getFirstVisibleSlot();
            int lastIndex = getLastVisibleSlot();
            if (isInHitRect(scrollerPosX, scrollerPosY) && isInLabelArea(scrollerPosX, scrollerPosY)) {
                return labelStartIndex;
            }
            if (firstIndex == -1) {
                return -1;
            }
            for (int i = firstIndex; i <= lastIndex; i++) {
                SlotLayout slots2 = slots.get(i);
                if (slots2.isInHeader(scrollerPosX, scrollerPosY)) {
                    return slots2.getPageIndex();
                }
            }
        }
        return result;
    }

    public Rect getViewBounds() {
        return viewBounds;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public int getSlotGap() {
        return slotGap;
    }

    public int getSlotHeight() {
        return slotHeight;
    }

    /**
     * Returns {group, item} for a press on an item, {-1, -1} for a press in the bottom band, left
     * of or above the grid, or in a gap, and null when no visible group or valid item is found;
     * callers must handle both failure forms.
     */
    public int[] findPressedSlot(float nX, float nY) {
        int[] retVal = new int[]{-1, -1};
        // Skips the bottom band of bottomLabelHeight; e.g. a view of 2000 with a band of 150
        // ignores presses from 1850 to 2000.
        if (nY > viewHeight || nY < viewHeight - bottomLabelHeight) {
            int pointArrayX = Math.round(nX) + (horizontal ? scrollPosition : 0);
            int pointArrayY = Math.round(nY) + (horizontal ? 0 : scrollPosition);
            Logger.verbose(TAG, "point x:" + pointArrayX + " Y: " + pointArrayY);
            // Coordinates become relative to the first slot's top left by removing the leading gap
            // and the left padding.
            pointArrayX -= slotGap;
            pointArrayX -= paddingLeft;
            pointArrayY -= slotGap;
            pressY = pointArrayY;
            if (pointArrayX < 0 || pointArrayY < 0) {
                return retVal;
            }
            int slotW = getSlotWidth();
            int slotH = getSlotHeight();
            int gapV = getSlotGap();
            int colCount = getColumnCount();
            int columnIdx = pointArrayX / (slotW + gapV);
            // The row pitch also uses slotW, which equals the slot height in square layouts.
            int rowIdx = pointArrayY / (slotW + gapV);
            Logger.verbose(TAG, "point x:" + pointArrayX + " |Y = " + pointArrayY + " |columnIdx = "
                    + columnIdx + " |rowIdx = " + rowIdx + " |y = " + nY);
            if (!horizontal && columnIdx >= colCount) {
                return retVal;
            }
            if (horizontal && rowIdx >= colCount) {
                return retVal;
            }
            // A remainder inside a column pitch at or past the slot width lands in the gap; e.g.
            // slot 267, gap 4 and x 540 give 540 % 271 = 269, which is rejected.
            if (pointArrayX % (slotW + gapV) >= slotW && !horizontal) {
                return retVal;
            }
            if (pointArrayY % (slotH + gapV) >= slotH && horizontal) {
                return retVal;
            }

            int slotIndex = -1;
            if (slots != null) {
                int firstIdx = getFirstVisibleSlot();
                int lastIdx = getLastVisibleSlot();
                if (firstIdx < 0 || lastIdx < 0) {
                    return null;
                }
                for (int i = firstIdx; i <= lastIdx; i++) {
                    if (slots.size() > i) {
                        SlotLayout slot = slots.get(i);
                        if (slot.hitsSlot(pointArrayX, pointArrayY)) {
                            // The group resolves the item from the column index and the content y.
                            slotIndex = slot.getSlotAt(columnIdx, pointArrayY);
                            retVal[0] = i;
                            retVal[1] = slotIndex;
                            break;
                        }
                    } else {
                        return null;
                    }
                }
            }
            // An unfound item (-1) or one not below groupCount yields null and leaves pressedSlot
            // unchanged.
            if (slotIndex >= groupCount || slotIndex < 0) {
                return null;
            }
            pressedSlot = retVal;
            pressOffset = (int) nY - slotH / 2;// 按下的点距离Item中心的偏移量
        }
        return retVal;
    }

    /**
     * Rows use colCount = viewWidth / slotWidth; each group adds ceil(items / colCount) rows, and
     * the position's row inside its group is added to the rows above. E.g. 4 columns, groups of 10
     * and 6 items, position 15 in the second group starting at 10 gives 1 + 3 = 4.
     */
    public int findRowForPosition(int position) {
        int colCount = viewWidth / slotWidth;
        int totalRow = 0;
        int result = -1;
        for (SlotLayout slot : slots) {
            if (slot.containsSlot(position)) {
                result = (int) Math.floor((float) (position - slot.getFirstIndex()) / colCount) + totalRow;
                // Once the total is cached the scan stops at the match; otherwise it runs to the
                // end so the total can be stored. Positions in no group return 0.
                if (totalRowCount > -1) {
                    break;
                }
            }
            totalRow += Math.ceil((float) slot.getItemCount() / colCount);
        }
        if (totalRowCount < 0) {
            totalRowCount = totalRow;
        }
        if (result < 0) {
            return 0;
        }
        return result;
    }

    /**
     * Visible groups are searched first; if none holds the position, or no range is set yet, every
     * group is searched. bounds is returned untouched when nothing matches.
     */
    public Rect getSlotBounds(int position, Rect bounds) {
        long startTime = System.currentTimeMillis();
        if (slots == null || slots.size() == 0) {
            return bounds;
        }
        boolean result = false;
        if (firstVisibleSlot >= 0) {
            for (int i = firstVisibleSlot; i <= lastVisibleSlot && i < slots.size(); i++) {
                if (slots.get(i).containsSlot(position)) {
                    slots.get(i).getSlotRect(position, bounds);
                    result = true;
                    break;
                }
            }
        } else {
            for (SlotLayout slot : slots) {
                if (slot.containsSlot(position)) {
                    slot.getSlotRect(position, bounds);
                    result = true;
                    break;
                }
            }
        }
        if (!result) {
            for (SlotLayout slot : slots) {
                if (slot.containsSlot(position)) {
                    slot.getSlotRect(position, bounds);
                    break;
                }
            }
        }
        return bounds;
    }

    public int getSlotWidth() {
        return slotWidth;
    }

    public List<ItemSource.ItemInfo> getTimeGroups() {
        return timeGroups;
    }

}
