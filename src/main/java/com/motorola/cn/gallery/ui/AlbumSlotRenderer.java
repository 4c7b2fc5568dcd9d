/*
 * Draws each slot of the album grid on a GL canvas. drawItem takes the slot's thumbnail from a
 * SlotDataSource, adds badges chosen by media type and item flags, and then calls drawSlotState
 * for the focus, press and selection overlays. arrangeSlots animates the grid when selection
 * changes: visible selected slots fly toward a point near the bottom of the view, and unselected
 * slots slide into a packed four-column order. setDataSource must run before any drawing or
 * loading call, since those use dataSource directly. ContentChangeListener passes slot-count
 * changes to the SlotView and counts pendingCount down while arrangement animations are in flight.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import album.ImageItem2;
import album.MediaItem;
import album.MediaObject;
import album.Path2;
import album.SpecialPhotoResolver;
import album.VideoItem;

import app.group.GalleryUtils;
import app.group.Logger;
import app.group.WidgetUpdater;

import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.AlbumDataAdapter;
import com.motorola.cn.gallery.app.GalleryHost;

import gl.AnimatedTexture;
import gl.ColorTexture;
import gl.GLCanvas;
import gl.ReadyTexture;
import gl.Texture;

import anim.Animation2;
import anim.AnimationParams;

import java.util.ArrayList;

public class AlbumSlotRenderer extends AlbumSetSlotRenderer implements SlotView.SlotProvider {

    /**
     * Handed unchanged to every SlotDataSource built in setDataSource.
     */
    protected final SlotItem slotStates;
    private final SlotView layout;        // 相册 view
    private final AbstractGalleryActivity activity;

    private final SelectionManager state;

    private final ColorTexture emptyTexture;
    /**
     * Size used for the empty placeholder texture and for each AnimatedTexture made when a real
     * thumbnail replaces the placeholder.
     */
    private final int slotSize;

    private SlotFilter slotFilter;
    private SlotDataSource dataSource;
    /**
     * -1 means no slot has focus, and requestFocus does nothing then.
     */
    private int focusedSlot = -1;
    /**
     * Set by requestFocus. While it is set, the focused slot is drawn mirrored-pressed until
     * clearMirroredPressed returns true, and then both fields are reset.
     */
    private boolean pendingFocus;
    /**
     * Compared by reference (==), not equals, both in setPressedItem and in drawSlotState.
     */
    private Path2 pressedItem = null;

    /**
     * Copy of the selection-mode flag taken by updateLoading. When false, drawSlotState draws only
     * the cover of the layout's selected slot.
     */
    private boolean loading;
    private boolean paused = false;

    /**
     * arrangeSlots sets this to the number of slots it moved, and onContentChanged counts it down.
     */
    private int pendingCount = -1; // -1: no animation ; else: pending animation count

    public AlbumSlotRenderer(AbstractGalleryActivity activity,
                             SlotView slotView, SelectionManager state, int slotSize, AlbumSlotRenderer.SlotItem slotStates) {
        super(activity);
        this.activity = activity;

        this.layout = slotView;
        this.state = state;
        this.slotSize = slotSize;
        emptyTexture = new ColorTexture(slotSize);
        // Drawn in place of any thumbnail that is not ready yet.
        emptyTexture.setSize(1, 1);
        this.slotStates = slotStates;
    }

    /**
     * Yields null for a ReadyTexture that is not ready yet. Any other texture, and null, comes
     * back unchanged, so callers need only one null check.
     */
    private static Texture readyTexture(Texture texture) {
        return ((texture instanceof ReadyTexture)
                && !((ReadyTexture) texture).isReady()) ? null : texture;
    }

    /**
     * Places box on the cell of the last entry in gen within a four-column grid. For example, 6
     * entries give last index 5, so row 1 and column 1: box.left becomes cellWidth and box.top
     * grows by cellHeight. box.top is added to rather than set, so box must start at the first
     * slot's rect. An empty list leaves box untouched.
     */
    private void layoutRow(int startIndex, Rect box,
                           int cellWidth, int cellHeight, ArrayList<Integer> gen) {
        if (gen.size() < 1) {
            return;
        }
        int last = gen.size() - 1;
        int row = last / 4;
        int col = last % 4;

        box.left = col * cellWidth;
        box.top += row * cellHeight;
    }

    /**
     * Moves slot targetSlot from its current corner (x, y) toward the target corner (centerX,
     * centerY) and registers the animation with the layout. The listener is attached only when
     * non-null, so arrangeSlots can hand it to the first animation alone.
     */
    private void animateSlotTo(int slotIndex, int targetSlot,
                               int x, int y, int centerX, int centerY,
                               Animation2.AnimationListener animationListener) {
        AnimationParams animationParams = new AnimationParams();
        animationParams.set(false, slotIndex, x, y, centerX, centerY);
        Animation2 animation = new Animation2(animationParams);
        if (animationListener != null) {
            animation.start(animationListener, 70);
        }
        putAnimation(layout, targetSlot, animation);
    }

    /**
     * Sends a selected slot from the bottom-centre of its rect toward a fixed point. That point's
     * x is 77% of the view width and its y is the last visible content row. For example, width
     * 1000, height 2000 and scrollY 500 give (770, 2499).
     */
    private void animateToCenter(int slotIndex, int slot, boolean visible, Animation2.AnimationListener animationListener) {
        Rect rect = layout.getSlotRect(slot);
        AnimationParams animationParams = new AnimationParams();
        animationParams.set(true, slotIndex, rect.centerX(), rect.bottom,
                (int) (layout.getWidth() * 0.77f), layout.getScrollY() + layout.getHeight() - 1);
        Animation2 animation = new Animation2(animationParams);
        if (animationListener != null) {
            animation.start(animationListener, 70);
        }
        putAnimation(layout, slot, animation);
    }

    private void drawPlaceholder(GLCanvas canvas, int index, int startIndex, int x, int y,
                                 SlotDataSource.SlotState slotState) {
    }

    /**
     * Null when the data source holds no state for the index.
     */
    @Override
    public Path2 getItem(int index) {
        SlotDataSource.SlotState slotState = dataSource.getSlotState(index);
        if (slotState == null) {
            return null;
        }
        return slotState.path;
    }

    @Override
    public boolean isSelected(Path2 path2) {
        return state.isSelected(path2);
    }

    @Override
    public void render(GLCanvas canvas, Rect box) {
        // Every save here is paired with the restore below, so the empty-state drawing leaves no
        // lasting canvas changes.
        canvas.save(2);
        loadPhotosTab();
        drawEmptyState(canvas, box, 6, activity);
        canvas.restore();
    }

    /**
     * Returns 0 for a filtered-out or unknown slot. Otherwise it returns 2 if the thumbnail is
     * still animating, ORed with the flags from drawSlotState.
     */
    @Override
    public int drawItem(GLCanvas canvas, int index, int startIndex, int x, int y) {

        if (slotFilter != null && !slotFilter.isSlotVisible(index)) {
            return 0;
        }

        SlotDataSource.SlotState slotState = dataSource.getSlotState(index);
        if (slotState == null) {
            return 0;
        }

        int alpha = 0;
        Texture texture = slotState.texture;
        texture = readyTexture(texture);
        // Remembers that a placeholder was shown so that the first frame with a ready thumbnail
        // fades it in.
        if (texture == null) {
            texture = emptyTexture;
            slotState.showingPlaceholder = true;
        } else if (slotState.showingPlaceholder) {
            slotState.showingPlaceholder = false;
            slotState.texture = texture
                    = new AnimatedTexture(slotSize, slotState.contentTexture);
        }
        boolean drawRight = layout.isPanoAlbum();
        if (drawRight) {
            drawSlot(canvas, index, texture, x, y, slotState.rotation);
        } else {
            drawAnimatedSlot(canvas, index, texture, x, y, slotState.rotation);

        }
        // Checked before texture is reused for the duration badge below; after that the variable
        // no longer holds the thumbnail.
        if ((texture instanceof AnimatedTexture) && ((AnimatedTexture) texture).isAnimating()) {
            alpha = 2;
        }
        // Used only for media type 18, which skips its video badge inside a special set.
        boolean isSet = state.isSpecialSet();

        int mediaType = slotState.mediaType;
        // Media types 4, 6 and 19, or any playable VideoItem, count as video. The icon tries HDR
        // first, then HDR plus, then the plain video icon; the cloud badge is added only with the
        // plain icon.
        boolean isVideo = mediaType == 4 || mediaType == 6 || mediaType == 19
                || (slotState.item instanceof VideoItem && ((VideoItem) slotState.item).isPlayable());
        if (isVideo) {
            MediaObject mediaObject = slotState.item;
            if (mediaObject instanceof MediaItem && GalleryUtils.isHdr((MediaItem) mediaObject)) {
                drawHdrIcon(canvas, x, y);
            } else if (mediaObject instanceof MediaItem && ((MediaItem) mediaObject).isHdrPlus) {
                drawHdrPlusIcon(canvas, x, y);
            } else {
                drawVideoIcon(canvas, x, y);
                if (slotState.showCloudBadge) {
                    drawCornerCloud(canvas, x, y);
                }
            }
            // The duration badge is drawn only once its texture is ready. The same rule applies in
            // each case below.
            texture = slotState.durationTexture;
            texture = readyTexture(texture);
            if (texture != null) {
                drawDurationBadge(canvas, x, y, texture, activity);
            }
        } else {
            // Types 8, 10 and 11 each draw their own icon plus the duration badge. Type 18 draws
            // the video icon and badge only when not in a special set.
            switch (mediaType) {
                case 8:
                    drawFastVideo(canvas, x, y);
                    texture = slotState.durationTexture;
                    texture = readyTexture(texture);
                    if (texture != null) {
                        drawDurationBadge(canvas, x, y, texture, activity);
                    }
                    break;
                case 10:
                    drawSlowVideoIcon(canvas, x, y);
                    texture = slotState.durationTexture;
                    texture = readyTexture(texture);
                    if (texture != null) {
                        drawDurationBadge(canvas, x, y, texture, activity);
                    }
                    break;
                case 11:
                    drawShotVideoIcon(canvas, x, y);
                    texture = slotState.durationTexture;
                    texture = readyTexture(texture);
                    if (texture != null) {
                        drawDurationBadge(canvas, x, y, texture, activity);
                    }
                    break;
                case 18:
                    if (!isSet) {
                        drawVideoIcon(canvas, x, y);
                        texture = slotState.durationTexture;
                        texture = readyTexture(texture);
                        if (texture != null) {
                            drawDurationBadge(canvas, x, y, texture, activity);
                        }
                    }
                    break;
                // The cloud badge wins over all else. For type 2 a panorama icon wins over a GIF
                // icon.
                default:
                    if (slotState.showCloudBadge) {
                        drawCornerCloud(canvas, x, y);
                    } else if (mediaType == 2) {
                        if (GalleryUtils.isPanorama(slotState.item)) {
                            drawPanoIcon(canvas, x, y);
                        } else if (slotState.isGif) {
                            drawGifIcon(canvas, x, y);
                        }
                    }
                    break;
            }
        }
        if (slotState.needsPlaceholder) {
            drawPlaceholder(canvas, index, startIndex, x, y, slotState);
        }

        // The badge is looked up by file path on every draw. Nothing is drawn when the resolver
        // returns null.
        if (slotState.item instanceof ImageItem2
                && ((ImageItem2) slotState.item).isSpecialTypeImage) {
            SpecialPhotoResolver.SpecialTypeInfo specialTypeInfo = SpecialPhotoResolver.getSpecialType(((ImageItem2) slotState.item).getFilePath());
            if (specialTypeInfo != null) {
                drawBitmapIcon(canvas, x, y, specialTypeInfo.getBadge());
            }
        }

        if (slotState.showHoloBadge){
            drawPanoHoloIcon(canvas, x, y);
        }

        // The press overlay is drawn only in selection mode, when a running press animation
        // targets this slot's path.
        SlotView.SlotOverlay btn = null;
        if (isSelectionMode() && (btn = layout.getPressAnimation()) != null
                && slotState.path != null && slotState.path.equals(btn.getPath()) && btn.isRunning()) {
            btn.draw(canvas, index, new Rect(0, 0, x, y));
        }
        alpha |= drawSlotState(canvas, index, slotState, x, y);
        return alpha;
    }

    @Override
    public void setSize(int width, int height) {
        if (dataSource != null) {
            dataSource.setSize(width, height);
        }
    }

    @Override
    public boolean isSelectionMode() {
        return state != null ? state.isSelectionMode() : false;
    }

    /**
     * Reads the flag once; it does not track later selection-mode changes.
     */
    @Override
    public void updateLoading() {
        this.loading = state.isSelectionMode();
    }

    @Override
    public void onSizeChanged(int i, int i1) {

    }

    @Override
    public Path2 getItemAt(int index) {
        return getItem(index);
    }

    @Override
    public boolean canSelect(Path2 path) {
        // Any non-null path can be selected.
        return path != null;
    }

    @Override
    public void refreshSelectionMode() {
        layout.invalidate();
    }

    @Override
    public void onDrawBackground(GLCanvas canvas, Rect rect) {
    }

    /**
     * The album grid has no headers.
     */
    @Override
    public int drawHeader(GLCanvas canvas, int index, int y, int x, int headerWidth) {
        return 0;
    }

    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        // The visible start and end go to the data source as setSize's width and height arguments.
        setSize(visibleStart, visibleEnd);
    }

    @Override
    public void onLayoutChanged(int width, int height) {
        onSizeChanged(width, height);
    }

    /**
     * Needs a data source; setDataSource must have been given a non-null adapter.
     */
    public void pauseLoading() {
        dataSource.pause();
    }

    public Bitmap getSlotBitmap(int pos) {
        return null;
    }

    public void resume() {
        dataSource.resume();
        layout.stopScrollAnimation();
    }

    /**
     * Walks the slots from index 0 and arranges the grid. Visible selected slots animate to the
     * centre point, while unselected slots at or after the start index move to packed cells once
     * any selected slot has come before them. The listener goes only to the first animation
     * created; if none is made, onComplete runs at once. A null slot state ends the walk, leaving
     * pendingCount at 0 and skipping the listener.
     */
    public void arrangeSlots(Animation2.AnimationListener listener) {

        int start = layout.getStartIndex();
        // end is taken from getSlotHeight and serves as the last index for the visibility test.
        int end = layout.getSlotHeight();
        int rowItemCount = layout.getSlotCount();
        ArrayList<Integer> unselectedItems = new ArrayList<>();
        int cellWidth = layout.getSlotWidth() + layout.getSlotGap();
        int cellHeight = layout.getSlotSize() + layout.getSlotGap();
        pendingCount = 0;
        AnimationParams.setScreenSize(layout.getWidth(), layout.getHeight());
        int movedCount = 0;
        int selectedCount = 0;

        for (int i = 0; i < rowItemCount; i++) {

            // The walk reaches further as more items are selected. For example, end 20 and 3
            // selected stop before index 32; past 28 selected the reach stops growing.
            if (i > end + 8 + Math.min(selectedCount, 28)) {
                break;
            }
            SlotDataSource.SlotState slotState = dataSource.getSlotState(i);

            if (slotState == null) {
                return;
            }

            Path2 path2 = slotState.path;
            if (state.isSelected(path2)) {
                // Selected slots outside start..end do not animate but are still counted, which
                // shifts the later unselected targets.
                if (i >= start && i <= end) {
                    animateToCenter(selectedCount, i, true, listener);
                    listener = null;
                }
                selectedCount++;
                continue;
            }

            unselectedItems.add(i);
            // i > start - 1 means i >= start. With no selected slot before i, nothing shifts, so
            // nothing moves.
            if (i > start - 1 && selectedCount > 0) {
                // the target rect is derived from the first slot's rect
                Rect refRect = layout.getSlotRect(0);
                // Uses the slot's position in the unselected list, not i, to pick its new cell.
                layoutRow(i, refRect, cellWidth, cellHeight, unselectedItems);

                Rect r = layout.getSlotRect(i);
                // Positions are whole numbers, so this means equal. Slots already in place neither
                // animate nor add to movedCount.
                if (Math.abs(r.left - refRect.left) < 0.1f
                        && Math.abs(r.top - refRect.top) < 0.1f) {
                    continue;
                }
                animateSlotTo(movedCount, i, r.left, r.top, refRect.left, refRect.top, listener);
                movedCount++;
                listener = null;
            }
        }
        // onContentChanged counts this down and clears the animations once it drops below 1.
        pendingCount = movedCount;

        // Still non-null only when no animation was created to carry it.
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Draws overlays in priority order: focused slot, pressed item, the layout's selected slot
     * when not loading, the widget on slot 0, then the check marks. It returns 2 only while a
     * pending focus is being drawn, and 0 otherwise.
     */
    protected int drawSlotState(GLCanvas canvas, int index, SlotDataSource.SlotState slotState, int x, int y) {
        int stateFlag = 0;
        // A widget slot is a placeholder slot in a remote set with rotation 0. It changes how the
        // cover and icons are drawn.
        boolean isWidgetSlot = slotState != null && slotState.needsPlaceholder && state.isRemoteSet() && slotState.rotation == 0;
        Path2 path2 = slotState.path;

        // focus
        if (focusedSlot == index) {
            // Returns 2 on every frame until clearMirroredPressed reports done; then focus is
            // cleared.
            if (pendingFocus) {
                drawMirroredPressed(canvas, x, y);
                if (clearMirroredPressed()) {
                    focusedSlot = -1;
                    pendingFocus = false;
                }
                return 2;
            } else {
                drawPressedOverlay(canvas, x, y);
                // A focused slot gets the selected icon on top of the pressed overlay only if it
                // is selected.
                if (!state.isSelected(path2)) {
                    return stateFlag;
                }
            }
        } else {
            // Reference match against the item set by setPressedItem.
            if (path2 != null && pressedItem == path2) {
                drawSelectedOverlay(canvas, x, y);
                state.isSelected(path2);
                return stateFlag;
            }

            // With loading false, only the layout's selected slot gets the cover and state marks,
            // and all other slots get nothing.
            if (!loading) {
                if (path2 != null) {
                    Path2 selectedItem = layout.getSelectedSlotInfo();
                    if (selectedItem != null && selectedItem.equals(path2)) {
                        drawSelectionCover(canvas, x, y, isWidgetSlot);
                        drawSelectedState(canvas, x, y, isWidgetSlot);
                    }
                    return stateFlag;
                }
                return stateFlag;
            }

            // Slot 0 shows the widget instead of marks when the widget updater is enabled and the
            // top state is a GalleryHost.
            if (index == 0 && WidgetUpdater.isEnabled()
                    && activity.getStateManager().getTopState() instanceof GalleryHost) {
                drawWidget(canvas, x, y);
                Logger.debug("AlbumView", "draw widget first add");
                return stateFlag;
            }

            // Paused or unselected slots get the unchecked mark. They fall through to the selected
            // icon only when not paused and a running press animation targets this path.
            if (paused || !state.isSelected(path2)) {
                drawUncheckedMark(canvas, x, y);
                SlotView.SlotOverlay btn;
                if (paused || (btn = layout.getPressAnimation()) ==  null
                        || slotState.path == null || !slotState.path.equals(btn.getPath()) || !btn.isRunning()) {
                    return stateFlag;
                }
            }
        }
        // Reached for selected slots and for unselected ones under a running press animation.
        drawSelectedIcon(canvas, x, y, isWidgetSlot);
        return stateFlag;
    }


    public void drawFocused(GLCanvas canvas, int i) {
        // The canvas state is saved and restored around the cloud tips for slot i.
        canvas.save(2);
        drawCloudTips(canvas, i);
        canvas.restore();
    }

    public void unloadModel() {
        dataSource.unload();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Redraws only when the reference changes.
     */
    public void setPressedItem(Path2 pathId) {
        if (pressedItem == pathId) {
            return;
        }
        pressedItem = pathId;
        layout.invalidate();
    }

    /**
     * The old source's listener is detached and the slot count reset to 0 before the source is
     * dropped. A null adapter only clears. A new source shares slotStates, reports through
     * ContentChangeListener and takes its count from the adapter.
     */
    public void setDataSource(AlbumDataAdapter albumDataAdapter) {
        if (dataSource != null) {
            dataSource.setListener(null);
            layout.setSlotCount(0);
            dataSource = null;
        }
        if (albumDataAdapter == null) {
            return;
        }
        dataSource = new SlotDataSource(activity, albumDataAdapter,
                96, slotStates);
        dataSource.setListener(new ContentChangeListener());
        dataSource.setSelectionState(state);
        layout.setSlotCount(albumDataAdapter.getCount());
    }

    /**
     * Redraws only when the index changes.
     */
    public void setFocusedSlot(int slotIndex) {
        if (focusedSlot == slotIndex) {
            return;
        }
        focusedSlot = slotIndex;
        layout.invalidate();
    }

    public void requestFocus() {
        // Ignored while no slot has focus.
        if (focusedSlot == -1) {
            return;
        }
        pendingFocus = true;
        layout.invalidate();
    }

    public void setSlotFilter(SlotFilter slotFilter) {
        // Null makes every slot visible.
        this.slotFilter = slotFilter;
    }

    public interface SlotFilter {
        boolean isSlotVisible(int slotIndex);
    }

    /**
     * Passed to each SlotDataSource; this class reads none of its fields.
     */
    public static class SlotItem {
        public int path;
        public int mediaItem;
        public int hasOverlay;
        public int rotation;
        public int drawMode;
        public int needsRebuild;
    }

    private class ContentChangeListener implements SlotDataSource.SlotDataListener {

        @Override
        public void onSlotCountChanged(int slotCount) {
            layout.setSlotCount(slotCount);
            layout.invalidate();
        }

        @Override
        public void onContentChanged() {

            // While arrangement is pending, content changes do not redraw. Each call subtracts 1,
            // plus 3 more while the value is above 2. For example, 6 becomes 2, then 1, then 0,
            // which clears the animations. The next call takes it to -1, clears them again, and
            // after that normal redraws resume.
            if (pendingCount > -1) {
                pendingCount --;
                if (pendingCount > 2) {
                    pendingCount -= 3;
                }
                if (pendingCount < 1) {
                    clearAnimations();
                }
                return;
            }

            layout.invalidate();
        }

    }
}
