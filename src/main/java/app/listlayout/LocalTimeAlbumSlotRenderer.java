/*
 * Draws each thumbnail slot of a time-grouped album grid on a GL canvas, taking per-slot data from
 * a sliding-window loader that setAlbum creates. The slot view calls renderSlot for each slot. It
 * picks a texture, uses a placeholder until the loaded texture is ready, then switches to an
 * animated texture. It adds media-type badges and duration labels, most of them only at the DAY
 * scale. renderSlotState then draws the pressed, highlighted or selection marks. The loader
 * reports back through ContentListener, which stores the current time scale and refreshes the
 * view. prepareDrawing copies the selection mode from the shared SelectionManager before a frame
 * is drawn.
 */
package app.listlayout;

import android.content.ContentResolver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.ui.AlbumSetSlotRenderer;
import com.motorola.cn.gallery.ui.SelectionManager;
import com.motorola.cn.gallery.ui.SlotView;

import album.ImageItem2;
import album.ItemSource;
import album.MediaItem;
import album.Path2;
import album.SpecialPhotoResolver;
import album.VideoItem;

import gl.AnimatedTexture;
import gl.BasicTexture;
import gl.ColorTexture;
import gl.GLCanvas;
import gl.ReadyTexture;
import gl.Texture;

import localtime.Album;

import anim.Animation2;
import anim.AnimationParams;

import app.group.GalleryUtils;
import app.group.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 格子渲染器
 */

public class LocalTimeAlbumSlotRenderer extends AlbumSetSlotRenderer implements TimeSlotRenderer {

    /**
     * Static, so every renderer shares it, and each constructor call replaces it; the weak
     * reference does not keep the resolver reachable by itself.
     */
    private static WeakReference<ContentResolver> contentResolverRef;

    private final AbstractGalleryActivity activity;
    private final LocalTimeSlotView slotView;
    /**
     * Stays null until setAlbum receives a non-null album; getItemPath, renderSlot,
     * renderThumbnail and refreshData dereference it without a check, so they need an album set
     * first.
     */
    private LocalTimeAlbumSlidingWindow dataLoader;

    private final SelectionManager selectionManager;
    private final ColorTexture placeholderTexture;

    protected SlotStyle slotStyle;
    private ColorTexture loadingTexture;

    private boolean invalidateRequested;
    /**
     * -1 means no slot is pressed; any other value is an absolute slot index.
     */
    private int highlightedSlot = -1;
    /**
     * Compared by reference, not with equals, both here and in renderSlotState.
     */
    private Path2 selectedItem = null;

    private boolean suppressOverlay = false;
    /**
     * -1 means idle. prefetchVisibleSlots sets it to 0 so that ContentListener.onContentChanged
     * clears the animations instead of redrawing.
     */
    private int countdownRefresh = -1;
    /**
     * Size used for the placeholder texture and for the AnimatedTexture that replaces it once a
     * thumbnail arrives.
     */
    private final int placeholderSize;


    /**
     * When set, renderSlot draws nothing for the positions it rejects.
     */
    private SlotFilter slotFilter;

    private boolean localOnly;

    /**
     * Snapshot of the selection mode taken in prepareDrawing, so every slot in one frame uses the
     * same mode for its overlays and check marks.
     */
    private boolean cloudSyncing;

    /**
     * Written only by ContentListener.onEntriesChanged; it stays null until that first callback,
     * so the badges that require DAY are not drawn before it.
     */
    private TimeScale timeScale;

    public interface SlotFilter {
        boolean accepts(int position);
    }

    public LocalTimeAlbumSlotRenderer(AbstractGalleryActivity activity, LocalTimeSlotView slotView,
                                      SelectionManager selectionManager, int placeholderSize, SlotStyle slotStyle) {
        super(activity);
        this.activity = activity;
        this.slotView = slotView;
        contentResolverRef = new WeakReference<ContentResolver>(activity.getContentResolver());
        this.selectionManager = selectionManager;
        this.placeholderSize = placeholderSize;

        this.slotStyle = slotStyle;
        placeholderTexture = new ColorTexture(placeholderSize);
        placeholderTexture.setSize(1, 1);

        loadingTexture = new ColorTexture(this.slotStyle.thumbnailSize);
        loadingTexture.setSize(1, 1);

        // Clips slot drawing to the base class's selected-icon bounds.
        slotView.setClipRect(getSelectedIconBounds());
    }

    /**
     * Mutable pixel and colour settings shared with the loader; setSlotStyle forwards a new
     * instance to it.
     */
    public static class SlotStyle {
        public int titleSize;
        public int subtitleSize;
        public int paddingTop;
        public int infoAlpha;
        public int shadowSize;
        public int cornerRadius;

        public int orientationPadding;

        public int rowHeight;
        public int iconLeft;
        public int iconGap;
        public int textGap;

        public int infoX;
        public int infoY;

        public int iconSpacing;
        public int selectionPadding;

        public int borderColor;
        public int borderWidth;

        public int paddingBottom;

        public int badgeSize;
        public boolean showBadge;

        public int thumbnailSize;

        public int dividerHeight;

        public int contentLeft;
        public int contentTop;
        public int contentRight;
        public int contentBottom;

    }

    public void setHighlightedSlot(int index) {
        // Redraws only when the pressed index actually changes.
        if (highlightedSlot == index) {
            return;
        }
        highlightedSlot = index;
        slotView.invalidate();
    }

    /**
     * Keeps the index set and marks the release as pending instead of clearing it; renderSlotState
     * draws the mirrored pressed state until clearMirroredPressed reports done, and only then
     * resets the index to -1.
     */
    public void releaseHighlight() {
        if (highlightedSlot == -1) {
            return;
        }
        invalidateRequested = true;
        slotView.invalidate();
    }

    public void setSlotFilter(SlotFilter filter) {
        slotFilter = filter;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public void setSuppressOverlay(boolean status) {
        suppressOverlay = status;
    }

    public void setSelectedItem(Path2 item) {
        if (selectedItem == item) {
            return;
        }
        selectedItem = item;
        slotView.invalidate(); // force to re-render
    }

    public void setSlotStyle(SlotStyle style) {
        this.slotStyle = style;
        // The loading texture is rebuilt because its size comes from thumbnailSize.
        loadingTexture = new ColorTexture(this.slotStyle.thumbnailSize);
        if (dataLoader != null) {
            dataLoader.setConfig(style);
        }
    }

    public void setAlbum(Album mediaSet) {
        // Detaches the old loader's listener before dropping it, so its late callbacks cannot
        // refresh the view. The view is then emptied with a count of 0.
        if (dataLoader != null) {
            dataLoader.setListener(null);
            slotView.refreshFromAdapter(0, null, null);
            dataLoader = null;
        }

        if (mediaSet != null) {
            // In multi-window mode the fourth argument is 100 instead of 256; the last argument is
            // 512 either way.
            dataLoader = activity.isInMultiWindowMode() ?
                    new LocalTimeAlbumSlidingWindow(activity, mediaSet, slotStyle, 100, 512) :
                    new LocalTimeAlbumSlidingWindow(activity, mediaSet, slotStyle, 256, 512);
            dataLoader.setListener(new ContentListener());

            // Gives the view the total count at once; the item info arrives later through
            // ContentListener.onEntriesChanged.
            slotView.refreshFromAdapter(mediaSet.getTotalCount(), null, mediaSet.getTimeScale());
        }
    }

    @Override
    public Path2 getItemPath(int index) {
        // Returns null when the index is outside the loader's current window or not yet loaded.
        LocalTimeAlbumSlidingWindow.SlotData slot = dataLoader.getSlot(index);
        if (slot == null) {
            return null;
        }
        return slot.album;
    }

    @Override
    public boolean isItemSelected(Path2 item) {
        return selectionManager.isSelected(item);
    }

    @Override
    public void renderOverlay(GLCanvas canvas, Rect pos) {
    }

    /**
     * Walks every slot layout's absolute index range and counts the selected, loaded items in n.
     * Each selected item in the visible range gets a remove animation ordered by n. Only the first
     * animation receives the listener; if none starts, the listener completes at once.
     */
    public void prefetchVisibleSlots(Animation2.AnimationListener listener) {
        int visibleStart = slotView.getLastVisibleIndex();
        int visibleEnd = slotView.getFirstVisibleIndex();
        List<SlotLayout> visibleSlotLayouts = slotView.getSlots();
        int totalLayouts = slotView.getLastIndex();

        // A value of 0 makes the next onContentChanged clear the animations instead of
        // invalidating the view.
        countdownRefresh = 0;
        AnimationParams.setScreenSize(slotView.getWidth(), slotView.getHeight());
        int n = 0;
        for (int y = 0; y < totalLayouts + 1; y++) {

            SlotLayout layoutAtY = visibleSlotLayouts.get(y);
            for (int i = layoutAtY.getFirstIndex(); i < layoutAtY.getLastIndex() + 1; i++) {
                // stop once past the visible end plus a margin that grows with the removed count
                if (i > visibleEnd + 8 + (n <= 28 ? n : 28)) {
                    break;
                }

                final LocalTimeAlbumSlidingWindow.SlotData data = dataLoader.getSlot(i);
                if (data != null) {
                    if (selectionManager != null &&
                            selectionManager.isSelected(data.album)) {
                        Logger.debug("slotdebug", "---LocalTimeAlbumSlotRenderer---i:" + i + " visibleStart:" + visibleStart + " visibleEnd:" + visibleEnd);
                        if (i >= visibleStart && i <= visibleEnd) {
                            startRemoveAnimation(n, i, true, listener);
                            // Dropped after the first animation so that only one animation reports
                            // completion.
                            listener = null;
                        }
                        n++;
                    }
                }
            }

        }
        Logger.debug("slotdebug", "---LocalTimeAlbumSlotRenderer---lister:" + listener);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * i is the animation's order and j the slot index. The target point is at 77% of the view
     * width on the last visible row of pixels (scroll position + height - 1). Every animation is
     * registered with putAnimation, but it is started only when it receives a listener.
     */
    private void startRemoveAnimation(int i, int j, boolean dismissMode, Animation2.AnimationListener listener) {
        Rect rect = slotView.getItemRect(j);
        AnimationParams params = new AnimationParams();
        params.set(true, i, rect.centerX(), rect.bottom, (int) (slotView.getWidth() * 0.77f), slotView.getScrollPosition() + slotView.getHeight() - 1);

        Animation2 removeItemAnim = new Animation2(params);
        Logger.debug("slotdebug", "---LocalTimeAlbumSlotRenderer---removeItemAnim---listener:" + listener);
        if (listener != null) {
            removeItemAnim.start(listener, 70);
        }
        putAnimation(slotView, j, removeItemAnim);
    }

    /**
     * Returns request flags; the value 2 asks for another frame while a texture is still animating
     * or a mirrored press is still playing.
     */
    @Override
    public int renderSlot(GLCanvas canvas, int index, int pass, int width, int height) {
        if (slotFilter != null && !slotFilter.accepts(index))
            return 0;

        final LocalTimeAlbumSlidingWindow.SlotData data = dataLoader.getSlot(index);
        if (data == null) {
            return 0;
        }

        int renderRequestFlags = 0;
        // Treats a loaded ReadyTexture that is not ready yet as missing.
        Texture content = skipUnready(data.texture);

        // While no texture is ready, the placeholder is drawn and the slot is pinned. The first
        // frame that finds a texture for a pinned slot wraps its thumbnail in an AnimatedTexture,
        // and clearing pinned makes this happen once.
        if (content == null) {
            content = placeholderTexture;
            data.pinned = true;
        } else if (data.pinned) {
            data.pinned = false;
            data.texture = new AnimatedTexture(placeholderSize, data.thumbnail);
            content = data.texture;
        }

        drawAnimatedSlot(canvas, index, content, width, height, data.duration);

        if (content instanceof AnimatedTexture
                && ((AnimatedTexture) content).isAnimating()) {
            renderRequestFlags |= 2;
        }

        // The media-type codes are grouped by the badge they get. For this group, the icons and
        // the duration badge need the DAY scale and localOnly off, and the duration badge also
        // needs a ready duration texture.
        if (data.mediaType == 4
                || data.mediaType == 6
                || data.mediaType == 19
                ||
                (data.item instanceof VideoItem && ((VideoItem) data.item).isSpecialVideo())) {
            if (timeScale == TimeScale.DAY && !localOnly) {
                // HDR wins over HDR+, and either one replaces the plain video icon.
                if (data.item instanceof MediaItem && GalleryUtils.isHdr((MediaItem) data.item)) {
                    drawHdrIcon(canvas, width, height);
                } else if (data.item instanceof MediaItem && ((MediaItem) data.item).isHdrPlus) {
                    drawHdrPlusIcon(canvas, width, height);
                } else {
                    drawVideoIcon(canvas, width, height);
                }
                if (data.isVideo) {
                    drawCornerCloud(canvas, width, height);
                }
            }
            Texture tex = skipUnready(data.durationBitmap);
            if (tex != null && timeScale == TimeScale.DAY && !localOnly) {
                drawDurationBadge(canvas, width, height, tex, activity);
            }
        } else if (data.mediaType == 8) {
            if (timeScale == TimeScale.DAY) {
                drawFastVideo(canvas, width, height);
            }
            Texture tex = skipUnready(data.durationBitmap);
            if (tex != null && timeScale == TimeScale.DAY) {
                drawDurationBadge(canvas, width, height, tex, activity);
            }
        } else if (data.mediaType == 10) {
            if (timeScale == TimeScale.DAY) {
                drawSlowVideoIcon(canvas, width, height);
            }
            Texture tex = skipUnready(data.durationBitmap);
            if (tex != null && timeScale == TimeScale.DAY) {
                drawDurationBadge(canvas, width, height, tex, activity);
            }
        } else if (data.mediaType == 11) {
            if (timeScale == TimeScale.DAY) {
                drawShotVideoIcon(canvas, width, height);
            }
            Texture tex = skipUnready(data.durationBitmap);
            if (tex != null && timeScale == TimeScale.DAY) {
                drawDurationBadge(canvas, width, height, tex, activity);
            }
        } else if (data.mediaType == 18) {
            if (timeScale == TimeScale.DAY) {
                drawVideoIcon(canvas, width, height);
                Texture tex = skipUnready(data.durationBitmap);
                if (tex != null) {
                    drawDurationBadge(canvas, width, height, tex, activity);
                }
            }
        } else if (data.isGif) {
            drawGifIcon(canvas, width, height);
        } else if (data.isVideo) {
            if (timeScale == TimeScale.DAY) {
                drawCornerCloud(canvas, width, height);
            }
        } else if (data.mediaType == 2 && timeScale == TimeScale.DAY && GalleryUtils.isPanorama(data.item)) {
            drawPanoIcon(canvas, width, height);
        }
        if (data.isSelected) {
            onSlotDecorate(canvas, index, pass, width, height, data);
        }
        // The badge bitmap comes from the resolver's table for the image's special type; a null
        // entry draws nothing.
        if (data.item instanceof ImageItem2 && ((ImageItem2) data.item).isSpecialTypeImage) {
            SpecialPhotoResolver.SpecialTypeInfo info = SpecialPhotoResolver.getSpecialType(((ImageItem2) data.item).getSpecialType());
            if (info != null) {
                drawBitmapIcon(canvas, width, height, info.getBadge());
            }
        }

        if (data.marked) {
            drawPanoHoloIcon(canvas, width, height);
        }

        if (isSelectionMode()) {
            SlotView.SlotOverlay highlightDrawer = slotView.getHighlightDrawer();
            // In selection mode the running highlight animation is drawn only on the slot whose
            // path matches the drawer's path.
            if (highlightDrawer != null && data.album != null && data.album.equals(highlightDrawer.getPath())) {
                if (highlightDrawer.isRunning()) {
                    highlightDrawer.draw(canvas, index, new Rect(0, 0, width, height));
                }
            }
        }
        // Merges the redraw request from the state overlay with the animation request from above.
        renderRequestFlags |= renderSlotState(canvas, index, data, width, height);
        return renderRequestFlags;
    }

    private void onSlotDecorate(GLCanvas canvas, int index, int pass, int width, int height, LocalTimeAlbumSlidingWindow.SlotData data) {
    }


    /**
     * A BasicTexture flagged as a placeholder counts as absent; other textures pass through
     * unchanged.
     */
    private static Texture skipPlaceholder(Texture content) {
        return content instanceof BasicTexture
                && ((BasicTexture) content).isPlaceholder()
                ? null : content;
    }

    private static Texture skipUnready(Texture content) {
        // Null stays null. A ReadyTexture passes only once isReady is true, and any other texture
        // passes as it is.
        return content == null ? null : content instanceof ReadyTexture ? ((ReadyTexture) content).isReady() ? content : null : content;
    }

    /**
     * Draws the slot's interaction state in priority order. The pressed slot comes first, then the
     * single selected item, then, outside selection mode, the view's picked media. In selection
     * mode it draws an unchecked mark, or falls through to drawSelectedIcon. singleSelect holds
     * only for a selected slot whose duration is 0.
     */
    private int renderSlotState(GLCanvas canvas, int index, LocalTimeAlbumSlidingWindow.SlotData data, int width, int height) {
        int requestFlags = 0;
        boolean singleSelect = data != null && data.isSelected && data.duration == 0;
        if (highlightedSlot == index) {
            // While a release is pending, the mirrored press keeps asking for frames (2) until it
            // finishes. Then the highlight is cleared.
            if (invalidateRequested) {
                drawMirroredPressed(canvas, width, height);
                if (clearMirroredPressed()) {
                    invalidateRequested = false;
                    highlightedSlot = -1;
                }
                return 2;
            }
            // A pressed slot also gets the selected icon only when its album is selected.
            drawPressedOverlay(canvas, width, height);
            if (!selectionManager.isSelected(data.album)) {
                return requestFlags;
            }
        } else {
            Path2 album = data.album;
            if (album != null && selectedItem == album) {
                drawSelectedOverlay(canvas, width, height);
                selectionManager.isSelected(data.album);
                return requestFlags;
            }
            // Outside selection mode, the only mark is the cover and state for the media the slot
            // view reports as picked.
            if (!cloudSyncing) {
                if (album != null) {
                    Path2 picked = slotView.getSelectedMedia();
                    if (picked != null && picked.equals(album)) {
                        drawSelectionCover(canvas, width, height, singleSelect);
                        drawSelectedState(canvas, width, height, singleSelect);
                    }
                }
                return requestFlags;
            }
            // An unselected or suppressed slot gets an unchecked mark. It goes on to the selected
            // icon only when a highlight drawer is running on this exact path and the overlay is
            // not suppressed.
            if (suppressOverlay || !selectionManager.isSelected(album)) {
                drawUncheckedMark(canvas, width, height);
                SlotView.SlotOverlay highlightDrawer = slotView.getHighlightDrawer();
                if (suppressOverlay || highlightDrawer == null) {
                    return requestFlags;
                }
                if (data.album == null || !data.album.equals(highlightDrawer.getPath()) || !highlightDrawer.isRunning()) {
                    return requestFlags;
                }
            }
        }
        drawSelectedIcon(canvas, width, height, singleSelect);
        return requestFlags;
    }

    @Override
    public void onVisibleRangeChanged(int start, int end) {
        if (dataLoader != null) {
            // The loader uses the visible range to decide which slots to load.
            dataLoader.setVisibleRange(start, end);
        }
    }

    @Override
    public boolean isSelectionMode() {
        if (selectionManager != null) {
            return selectionManager.isSelectionMode();
        }
        return false;
    }

    @Override
    public void prepareDrawing() {
        // Taken once per frame so that renderSlotState and renderThumbnail agree on the mode for
        // every slot.
        cloudSyncing = selectionManager.isSelectionMode();
    }

    @Override
    public void onSlotStateChanged(int slotIndex, int state) {
        if (dataLoader != null) {
            // Forwards focus and state changes to the loader, which owns the per-slot data.
            dataLoader.onFocusChanged(slotIndex, state);
        }
    }

    @Override
    public Path2 getItemAt(int index) {
        return getItemPath(index);
    }

    @Override
    public boolean canSelect(Path2 path) {
        // Any non-null path can be selected.
        return path != null;
    }

    @Override
    public void refreshSelectionMode() {
        slotView.invalidate();
    }

    @Override
    public void onDrawBackground(GLCanvas canvas, Rect rect) {
    }

    /**
     * The timeline view draws the date labels itself; no header is drawn here.
     */
    @Override
    public int drawHeader(GLCanvas canvas, int index, int y, int x, int headerWidth) {
        return 0;
    }

    /**
     * The slots were laid out again; the thumbnails are drawn scaled to the new slot size.
     */
    @Override
    public void onLayoutChanged(int width, int slotSize) {
        slotView.invalidate();
    }

    /**
     * A pinch started or ended; while it runs the slots keep their textures.
     */
    public void onScaleChanged(boolean scaling) {
        slotView.invalidate();
    }

    /**
     * Empties the loader's window; this does nothing when no album is set.
     */
    public void releaseSlots() {
        if (dataLoader != null) {
            dataLoader.clearSlots();
        }
    }

    /**
     * Returns null when no album is set, the slot is outside the window, or the slot has no
     * thumbnail job.
     */
    public Bitmap getSlotBitmap(int index) {
        Bitmap bitmap = null;
        if (dataLoader != null) {
            LocalTimeAlbumSlidingWindow.SlotData data = dataLoader.getSlot(index);
            if (data != null && data.thumbnailJob != null) {
                bitmap = data.thumbnailJob.getBitmap();
            }
        }
        return bitmap;
    }

    /**
     * Returns the selection manager's all-selected state, or false when there is no manager.
     */
    public boolean isCloudConnected() {
        if (selectionManager != null) {
            return selectionManager.isAllSelected();
        }
        return false;
    }


    /**
     * Receives the loader's callbacks and turns them into slot view refreshes.
     */
    private class ContentListener implements LocalTimeAlbumSlidingWindow.WindowListener {

        @Override
        public void onEntriesChanged(int totalCount, List<ItemSource.ItemInfo> itemInfoList, TimeScale scale) {
            // Stored before the refresh so that the next renderSlot pass uses the new scale for
            // its badges.
            timeScale = scale;
            slotView.refreshFromAdapter(totalCount, itemInfoList, scale);
            slotView.invalidate();
        }

        @Override
        public void onContentChanged() {
            // batch content changes while remove animations are pending
            if (countdownRefresh > -1) {
                // From 0 the count drops to -1, which is below 1, so the animations are cleared
                // and later calls invalidate normally. From 5 it drops to 4, and then to 1 because
                // it is still above 2, so this change is swallowed.
                --countdownRefresh;
                if (countdownRefresh > 2) {
                    countdownRefresh -= 3;
                }
                if (countdownRefresh < 1) {
                    LocalTimeAlbumSlotRenderer.this.clearAnimations();
                }
                return;
            }
            slotView.invalidate();
        }
    }

    /**
     * Draws one row: a loading band, then the thumbnail and optional secondary text. The band sits
     * at height - rowHeight + margin and is 6 px higher in landscape; with height 200, rowHeight
     * 60 and margin 4 its top is 144 (138 in landscape). Without a loaded thumbnail only the band
     * is drawn.
     */
    protected int renderThumbnail(GLCanvas canvas, int origin, int width, int height, boolean singleSelect) {
        LocalTimeAlbumSlidingWindow.WindowSlot slot = dataLoader.getWindowSlot(origin);
        if (slot == null) {
            return 0;
        }
        Texture content = skipPlaceholder(slot.thumbnail);
        Texture secondary = skipPlaceholder(slot.secondary);
        boolean ready = true;
        if (content == null) {
            content = loadingTexture;
            ready = false;
        }
        int margin = SlotMetrics.getMargin();
        int infoSpace = SlotMetrics.getInfoSpacing();
        int rowHeight = slotStyle.rowHeight;
        int top = height - rowHeight + margin;
        final Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int orientationPadding = slotStyle.orientationPadding;
            top -= 6;
        }
        slotView.markSlotRendered(origin);
        loadingTexture.draw(canvas, 0, top, width + margin + margin, rowHeight);
        if (ready) {
            int imageWidth = content.getWidth();
            int imageHeight = content.getHeight();
            // The thumbnail is centred vertically within the slot height.
            top = (height - imageHeight) / 2;
            content.draw(canvas, slotStyle.iconLeft, top, imageWidth + margin + margin, imageHeight);

            int left = width - slotStyle.iconLeft;
            if (cloudSyncing) {
                // A single-selected slot is always checked; otherwise the manager's range
                // selection decides.
                drawUncheckedIcon(canvas, left, top, singleSelect ? true : selectionManager.isRangeSelected(origin));
            }

            int offset = imageWidth + slotStyle.iconSpacing;
            int x = slotStyle.infoX;
            int y = slotStyle.infoY;

            if (cloudSyncing) {
                int alpha = slotStyle.infoAlpha;
            } else if (secondary != null) {
                int availableWidth = GalleryUtils.getScreenWidth() - offset;
                int secondaryWidth;
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the text goes under the thumbnail instead, at its own width and
                    // height.
                    top += content.getHeight();
                    secondaryWidth = secondary.getWidth();
                    imageHeight = secondary.getHeight();
                } else {
                    // In portrait the text is pushed to the right when it fits. With a screen
                    // width of 1080 and offset 220, availableWidth is 860; with a 300-wide text
                    // and infoSpace 10, left is 220 + 550 = 770.
                    left = availableWidth > secondary.getWidth()
                            ? offset + (availableWidth - secondary.getWidth() - infoSpace) : offset;
                    secondaryWidth = secondary.getWidth();
                }
                secondary.draw(canvas, left, top, secondaryWidth, imageHeight);
            }
        }
        if (cloudSyncing) {
            content.draw(canvas, 0, 0, 0, 0);
        }
        return 0;
    }

    public void drawEmptyText(GLCanvas canvas, Rect rect, int totalCount, String text) {
        // The save/restore pair keeps the canvas state changes made by the title drawing from
        // reaching later drawing.
        canvas.save(2);
        drawWidgetTitle(canvas, rect, totalCount, text, activity);
        canvas.restore();
    }

    public synchronized void drawLoadingText(GLCanvas canvas, Rect rect, int totalCount, String firstText, String secondText) {
        // Nothing is drawn when both texts are empty or there is no activity.
        if (TextUtils.isEmpty(firstText) && TextUtils.isEmpty(secondText)) {
            return;
        }
        if (activity == null) {
            return;
        }
        canvas.save(2);
        int status = activity.getCloudTipController().getCloudSyncState();
        activity.getResources().getString(R.string.cloud_loading_n_items);
        // Every sync state currently draws the status with the same arguments.
        switch (status) {
            case 6:
                drawCloudStatus(canvas, firstText, secondText, activity);
                break;
            case 7:
            case 10:
                drawCloudStatus(canvas, firstText, secondText, activity);
                break;
            default:
                drawCloudStatus(canvas, firstText, secondText, activity);
                break;
        }
        canvas.restore();
    }

    public void setVisibleRange(int start, int end) {
        if (dataLoader != null) {
            // Sets the loader's content range, which is separate from the visible range that
            // onVisibleRangeChanged sets.
            dataLoader.setContentRange(start, end);
        }
    }

    /**
     * Pauses loading and stops any fling; refreshData resumes the loader afterwards.
     */
    public void invalidateAll() {
        if (dataLoader != null) {
            dataLoader.pause();
        }
        slotView.abortScroll();
    }

    public void refreshData() {
        // Needs an album to have been set, because the loader is not checked for null.
        dataLoader.resume();
    }
}
