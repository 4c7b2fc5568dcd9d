/*
 * Draws the slots of an album set grid on a GL canvas, one call to renderSlot per slot.
 * setMediaSet wraps a loader in an AlbumSetDataSource and registers AlbumDataListener. On each
 * data update that listener rebuilds the section titles and the four section records, forwards the
 * list to dataListener and calls its release. A slot is drawn as its cover, then a pressed cover,
 * then a selection overlay. Section checks map flat slot indices to sections from the section
 * counts, in the order system, custom, smart, other. Press state passes from setPressedSlot and
 * resetPress to drawFocusBorder, which clears it.
 */
package com.motorola.cn.gallery.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.AlbumSetPage;
import com.motorola.cn.gallery.app.MoreAlbumSetPage;

import album.AlbumData;
import album.MediaSet;
import album.Path2;

import app.albumcache.AlbumSetDataLoader;
import app.group.GalleryUtils;

import gl.AnimatedTexture;
import gl.ColorTexture;
import gl.GLCanvas;
import gl.ReadyTexture;
import gl.ResourceTexture;
import gl.StringTexture;
import gl.Texture;

import app.group.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlbumSetView extends AlbumSetSlotRenderer {

    protected final AlbumSetStyle config;

    private final AbstractGalleryActivity activity;
    private AlbumSetSlotView dataListener;
    private final SelectionManager selectionManager;
    protected boolean hideCover;
    /**
     * -1 means no slot is pressed.
     */
    private int pressedSlot = -1;
    /**
     * Set by resetPress; drawFocusBorder clears the press on a later call once
     * clearMirroredPressed returns true.
     */
    private boolean pressReleasePending;
    /**
     * Together with lastVisibleEnd, holds the last width and height passed to onLayoutChanged
     * while a source was set.
     */
    private int lastVisibleStart;
    private int lastVisibleEnd;
    private Path2 selectedPath = null;
    private String title;
    private AlbumSetDataSource slotView;
    /**
     * Sized 1x1; drawSlotImage scales any texture to fit the slot, so a 1x1 texture becomes a
     * square of side min(width, height).
     */
    private final ColorTexture placeholderCover;
    private final int placeholderColor;
    private final ColorTexture slotBackground;
    private final int backgroundPaddingLeft;
    private final int slotWidth;
    private final int slotHeight;
    private final int slotBackgroundColor;
    protected RectF slotRect;
    private final ColorTexture moreBackground;
    private final int morePreviewWidth;
    private final int morePreviewHeight;
    private final ResourceTexture moreIcon;
    private final ResourceTexture moreIconSelected;
    private final ResourceTexture albumSetEmptyIcon;
    private final int emptyOverlayWidth;
    private final int emptyOverlayHeight;
    private final ResourceTexture addIcon;
    private final int addOverlayWidth;
    private final int addOverlayHeight;
    private final StringTexture moreTitle;
    private final StringTexture addTitle;
    private final int titlePaddingTop;
    private final int moreCoverMargin;
    private final int moreCoverMarginBottom;
    /**
     * One title per recognised section, in the order the sections arrive in the last data update;
     * drawSectionTitle looks titles up by this position.
     */
    private List<StringTexture> sectionTitles = new ArrayList<StringTexture>();
    private ResourceTexture arrowRightIcon;
    private ResourceTexture arrowUpIcon;
    private ResourceTexture arrowDownIcon;
    private int arrowRightMargin;
    private int secondWidth;
    private int secondHeight;
    private int secondMarginTop;
    private int thirdWidth;
    private int thirdHeight;
    private int thirdMarginTop;
    private int prefetchCount = 20;
    private final ColorTexture labelBackground;
    private final StringTexture systemTitle;
    private final StringTexture customTitle;
    private final StringTexture smartTitle;
    private final StringTexture otherTitle;
    private final ColorTexture labelShadow;
    /**
     * Section records from the latest update, null when that type was absent. Their counts give
     * the index ranges tested by isSmartSection and isOtherSection.
     */
    private AlbumData systemSection;
    private AlbumData customSection;
    private AlbumData smartSection;
    private AlbumData otherSection;
    /**
     * Cached copy of the selection mode, written only by refreshSelectionMode and read by
     * drawSlotOverlay.
     */
    private boolean coverVisible;
    private ResourceTexture weixinIcon;
    private ResourceTexture weiboIcon;
    private ResourceTexture qqIcon;
    private ColorTexture selectedCover;

    public AlbumSetView(AbstractGalleryActivity activity, SelectionManager selectionManager,
            AlbumSetSlotView dataListener, AlbumSetStyle config, int placeholderColor, String title) {
        super(activity);
        this.activity = activity;
        this.selectionManager = selectionManager;
        this.dataListener = dataListener;
        this.config = config;
        this.placeholderColor = placeholderColor;
        this.cloudTipsText = null;
        this.title = title;
        this.placeholderCover = new ColorTexture(placeholderColor);
        this.placeholderCover.setSize(1, 1);
        Resources res = activity.getResources();
        this.slotBackground = new ColorTexture(
                res.getColor(R.color.albumset_slot_background));
        this.backgroundPaddingLeft = res.getDimensionPixelSize(
                R.dimen.albumset_slot_background_pading_left);
        this.slotWidth = res.getDimensionPixelSize(
                R.dimen.albumset_slot_background_width);
        this.slotHeight = res.getDimensionPixelSize(
                R.dimen.albumset_slot_background_height);
        this.slotBackground.setSize(slotWidth, slotHeight);
        this.slotBackgroundColor = res.getColor(R.color.albumset_slot_background);
        this.slotRect = new RectF(backgroundPaddingLeft, -slotHeight, slotWidth, -3);
        this.moreBackground = new ColorTexture(
                res.getColor(R.color.albumset_more_background));
        this.morePreviewWidth = res.getDimensionPixelSize(
                R.dimen.albumset_more_preview_background_width);
        this.morePreviewHeight = res.getDimensionPixelSize(
                R.dimen.albumset_more_preview_background_height);
        this.moreBackground.setSize(morePreviewWidth, morePreviewHeight);
        this.moreIcon = new ResourceTexture(activity, R.drawable.albumset_more_item);
        this.moreIconSelected = new ResourceTexture(activity, R.drawable.albumset_more_item_selected);
        this.albumSetEmptyIcon = new ResourceTexture(activity, R.drawable.ic_albumset_empty);
        this.emptyOverlayWidth = res.getDimensionPixelSize(
                R.dimen.albumset_empty_overlay_width);
        this.emptyOverlayHeight = res.getDimensionPixelSize(
                R.dimen.albumset_empty_overlay_height);
        this.addIcon = new ResourceTexture(activity, R.drawable.albumset_add);
        this.addOverlayWidth = res.getDimensionPixelSize(
                R.dimen.albumset_add_overlay_width);
        this.addOverlayHeight = res.getDimensionPixelSize(
                R.dimen.albumset_add_overlay_height);
        this.moreTitle = StringTexture.newInstance(activity.getString(R.string.album_more_title),
                AlbumLabelMaker.createPaint(config.labelFontSize, config.labelColor, false));
        this.addTitle = StringTexture.newInstance(activity.getString(R.string.album_add_title),
                AlbumLabelMaker.createPaint(config.labelFontSize, config.labelColor, false));
        this.titlePaddingTop = res.getDimensionPixelSize(
                R.dimen.albumset_slot_title_padding_top);
        this.moreCoverMargin = res.getDimensionPixelSize(R.dimen.albumset_more_cover_marging);
        this.moreCoverMarginBottom = res.getDimensionPixelSize(
                R.dimen.albumset_more_cover_marging);
        arrowRightIcon = new ResourceTexture(activity, R.drawable.album_set_arrow_right);
        arrowUpIcon = new ResourceTexture(activity, R.drawable.album_set_arrow_up);
        arrowDownIcon = new ResourceTexture(activity, R.drawable.album_set_arrow_down);
        arrowRightMargin = (int) res.getDimension(R.dimen.right_arrow_margin_right);
        secondWidth = (int) res.getDimension(R.dimen.albumset_images_second_width);
        secondHeight = (int) res.getDimension(R.dimen.albumset_images_second_height);
        secondMarginTop = (int) res.getDimension(R.dimen.albumset_images_second_margin_top);
        thirdWidth = (int) res.getDimension(R.dimen.albumset_images_third_width);
        thirdHeight = (int) res.getDimension(R.dimen.albumset_images_third_height);
        thirdMarginTop = (int) res.getDimension(R.dimen.albumset_images_third_margin_top);

        labelBackground = new ColorTexture(
                res.getColor(R.color.albumset_label_background));
        labelBackground.setSize(1, 1);

        int labelTextSize = res.getDimensionPixelSize(
                R.dimen.albumset_label_text_font_size);
        int labelTextColor = res.getColor(R.color.albumset_label_text_color);
        // All four section titles share one size and colour; only the other-section title is bold.
        systemTitle = StringTexture.newInstance(res.getString(R.string.system_album),
                AlbumLabelMaker.createPaint(labelTextSize, labelTextColor, false));
        customTitle = StringTexture.newInstance(res.getString(R.string.custom_album),
                AlbumLabelMaker.createPaint(labelTextSize, labelTextColor, false));
        smartTitle = StringTexture.newInstance(res.getString(R.string.smart_album),
                AlbumLabelMaker.createPaint(labelTextSize, labelTextColor, false));
        otherTitle = StringTexture.newInstance(res.getString(R.string.other_album),
                AlbumLabelMaker.createPaint(labelTextSize, labelTextColor, true));

        labelShadow = new ColorTexture(config.shadowColor);
        labelShadow.setSize(config.shadowX, config.shadowY);

        weixinIcon = new ResourceTexture(activity, R.drawable.weixin_icon);
        weiboIcon = new ResourceTexture(activity, R.drawable.weibo_icon);
        qqIcon = new ResourceTexture(activity, R.drawable.qq_icon);

        selectedCover = new ColorTexture(
                res.getColor(R.color.albumset_item_selected_cover_gb));
    }

    /**
     * Draws the selection state only while selection mode is cached as on, the entry has an album
     * path and the slot is not a special album. isSpecialItem fetches the entry again by index.
     * Selected paths get drawSelectedSlot, all others drawUnselectedSlot.
     */
    private void drawSlotOverlay(GLCanvas canvas, int index, AlbumSetDataSource.AlbumItem entry,
            int width, int height) {
        if (!coverVisible) {
            return;
        }
        if (entry.albumInfo == null) {
            return;
        }
        if (isSpecialItem(index)) {
            return;
        }
        if (selectionManager.isSelected(entry.albumInfo)) {
            drawSelectedSlot(canvas, width);
        } else {
            drawUnselectedSlot(canvas, width);
        }
    }

    /**
     * The save and restore pair keeps any canvas state changed by drawWidgetTitle from reaching
     * later drawing.
     */
    public void renderToCanvas(GLCanvas canvas, Rect rect, int from, String albumName, Activity activity) {
        canvas.save(2);
        drawWidgetTitle(canvas, rect, from, albumName, activity);
        canvas.restore();
    }

    /**
     * Treats a ReadyTexture that is not yet ready as missing, so drawSlotCover falls back to the
     * placeholder; any other value, null included, is returned unchanged.
     */
    private static Texture filterCover(Texture content) {
        if (content instanceof ReadyTexture
                && !((ReadyTexture) content).isReady()) {
            return null;
        }
        return content;
    }

    private void drawSelectedCover(GLCanvas canvas, int width, int height) {
        selectedCover.draw(canvas, 0, 0, width, height);
    }

    /**
     * Only smart-section slots get a badge: source type 1 draws the qq icon, 2 the weixin icon and
     * 3 the weibo icon, and any other type draws nothing. The icon is drawn at x 0 with its bottom
     * 3 pixels above the height parameter. Always returns 0.
     */
    private int drawSourceBadge(GLCanvas canvas, int index, AlbumSetDataSource.AlbumItem entry,
            int height, int width) {
        if (isSmartSection(index) && entry != null) {
            ResourceTexture icon = null;
            MediaSet mediaSet = entry.mediaItem;
            if (mediaSet != null) {
                int type = mediaSet.getSourceType();
                if (type == 1) {
                    icon = qqIcon;
                } else if (type == 2) {
                    icon = weixinIcon;
                } else if (type == 3) {
                    icon = weiboIcon;
                }
            }
            if (icon != null) {
                int iconHeight = icon.getHeight();
                icon.draw(canvas, 0, height - iconHeight - 3,
                        icon.getWidth(), iconHeight);
            }
        }
        return 0;
    }

    /**
     * When a release is pending for the pressed slot, each call returns the flag value 2, and the
     * press is cleared only once clearMirroredPressed returns true, so the cover stays until then.
     * The pressed cover is drawn only while the top state is an AlbumSetPage.
     */
    protected int drawFocusBorder(GLCanvas canvas, int index, AlbumSetDataSource.AlbumItem item,
            int width, int height) {
        if (item == null || item.mediaItem == null) {
            return 0;
        }
        // Album types 9 and 7 never show the pressed cover.
        if (item.mediaItem.getSystemId() == 9 || item.mediaItem.getSystemId() == 7) {
            return 0;
        }
        int renderRequestFlags = 0;
        if (pressedSlot == index) {
            if (pressReleasePending) {
                if (clearMirroredPressed()) {
                    pressReleasePending = false;
                    pressedSlot = -1;
                }
                renderRequestFlags = 2;
            }
            if (activity.getStateManager().getTopState() instanceof AlbumSetPage) {
                drawSelectedCover(canvas, width, height);
            }
        }
        return renderRequestFlags;
    }

    public void pauseLoading() {
        getSlotView().pause();
    }

    /**
     * Compares by reference, so an equal but distinct path is still stored and triggers
     * dataListener.release.
     */
    public void setSelectedPath(Path2 selected) {
        if (this.selectedPath == selected) {
            return;
        }
        this.selectedPath = selected;
        dataListener.release();
    }

    /**
     * Draws nothing on a MoreAlbumSetPage, for index 0, or for an index past the title list.
     * Otherwise the title is drawn at x = top and centred in maxHeight: a 40-pixel-high title in a
     * 100-pixel band is drawn at y 30. Always returns 0.
     */
    protected int drawSectionTitle(GLCanvas canvas, int index, int top, int lastWidth,
            int offsetX, int offsetY, int maxHeight) {
        if (activity.getStateManager().getTopState() instanceof MoreAlbumSetPage) {
            return 0;
        }
        StringTexture texture;
        if (index >= sectionTitles.size() || index == 0) {
            return 0;
        }
        texture = sectionTitles.get(index);
        if (texture != null) {
            int x = top;
            int y = (maxHeight - texture.getHeight()) / 2;
            texture.draw(canvas, x, y);
            texture.getWidth();
        }
        return 0;
    }

    /**
     * The old source is detached first by clearing its listener and giving dataListener an empty
     * list, so its later updates no longer reach this view. A non-null loader gets a new source
     * whose current size and list are pushed at once. After a null loader getSlotView() returns
     * null, and the methods that dereference it must not be called until a loader is set.
     */
    public void setMediaSet(AlbumSetDataLoader mediaSet) {
        if (getSlotView() != null) {
            getSlotView().setListener(null);
            setSlotView(null);
            dataListener.updateAlbumList(0, null);
        }
        if (mediaSet != null) {
            setSlotView(new AlbumSetDataSource(activity, mediaSet, config, 96, title));
            getSlotView().setListener(new AlbumDataListener());
            dataListener.updateAlbumList(getSlotView().getSize(),
                    getSlotView().getDataList());
        }
    }

    public void setHideCover(boolean hideCover) {
        this.hideCover = hideCover;
    }

    /**
     * Ignores a repeat of the current slot. Passing -1 clears the press at once, without the
     * pending-release path that resetPress uses.
     */
    public void setPressedSlot(int slot) {
        if (pressedSlot == slot) {
            return;
        }
        pressedSlot = slot;
        dataListener.release();
    }

    /**
     * Does not clear pressedSlot itself; it marks the release as pending so drawFocusBorder can
     * clear it on a later draw.
     */
    public void resetPress() {
        if (pressedSlot == -1) {
            return;
        }
        pressReleasePending = true;
        dataListener.release();
    }

    public void setSlotView(AlbumSetDataSource slotView) {
        this.slotView = slotView;
    }

    /**
     * Returns the slot's album path, or null when the source has no entry at that index.
     */
    @Override
    public Path2 getItemAt(int index) {
        AlbumSetDataSource.AlbumItem entry = getSlotView().getSlotEntry(index);
        if (entry == null) {
            return null;
        }
        return entry.albumInfo;
    }

    /**
     * Reports whether the path is already selected in the SelectionManager.
     */
    @Override
    public boolean canSelect(Path2 path) {
        return selectionManager.isSelected(path);
    }

    @Override
    public void onDrawBackground(GLCanvas canvas, Rect rect) {
    }

    @Override
    public int drawHeader(GLCanvas canvas, int index, int y, int x, int headerWidth) {
        return 0;
    }

    /**
     * A new instance is registered by setMediaSet on each new source.
     */
    private class AlbumDataListener implements
            AlbumSetDataSource.WindowListener {

        @Override
        public void onDataUpdated(int size, List<AlbumData> albumList) {
            // Rebuilt from scratch on every update, so no title or section record carries over
            // from an earlier list. Items of an unrecognised type get no title. A repeated type
            // adds a second title, and the later record replaces the earlier one.
            sectionTitles.clear();
            systemSection = null;
            customSection = null;
            smartSection = null;
            otherSection = null;
            if (albumList != null && albumList.size() > 0) {
                for (AlbumData sectionData : albumList) {
                    if (sectionData.getType() == AlbumData.AlbumType.SYSTEM) {
                        sectionTitles.add(systemTitle);
                        systemSection = sectionData;
                    } else if (sectionData.getType() == AlbumData.AlbumType.CUSTOM) {
                        sectionTitles.add(customTitle);
                        customSection = sectionData;
                    } else if (sectionData.getType() == AlbumData.AlbumType.SMART) {
                        sectionTitles.add(smartTitle);
                        smartSection = sectionData;
                    } else if (sectionData.getType() == AlbumData.AlbumType.OTHER) {
                        sectionTitles.add(otherTitle);
                        otherSection = sectionData;
                    }
                }
            }
            // The list is forwarded before release is called.
            dataListener.updateAlbumList(size, albumList);
            dataListener.release();
        }

        @Override
        public void onContentChanged() {
            dataListener.release();
        }
    }

    /**
     * Ignored while no source is set.
     */
    @Override
    public void onVisibleRangeChanged(int visibleStart, int visibleEnd) {
        Logger.d("tiaoshiyinanzazheng", "visibleStart:" + visibleStart + " visibleEnd:" + visibleEnd);
        if (getSlotView() != null) {
            getSlotView().setActiveRange(visibleStart, visibleEnd);
        }
    }

    @Override
    public boolean isSelectionMode() {
        if (selectionManager != null) {
            return selectionManager.isSelectionMode();
        }
        return false;
    }

    /**
     * Must be called after the selection mode changes, because drawSlotOverlay reads only the
     * cached coverVisible.
     */
    @Override
    public void refreshSelectionMode() {
        coverVisible = selectionManager.isSelectionMode();
    }

    /**
     * Nothing is stored or forwarded while no source is set.
     */
    @Override
    public void onLayoutChanged(int width, int height) {
        if (getSlotView() != null) {
            lastVisibleStart = width;
            lastVisibleEnd = height;
            getSlotView().setSlotSize(width, height);
        }
    }

    /**
     * Fits the texture into a square of side cx = min(width, height), keeping its aspect ratio,
     * and rotates it about the square's centre. Example: a 200x100 slot gives cx 100, and a
     * 400x300 texture scales by min(0.25, 0.33) = 0.25 to 100x75, drawn from the top-left corner.
     */
    protected void drawSlotImage(GLCanvas canvas, Texture content, int width,
            int height, int rotation) {
        canvas.save(2);
        int cx = Math.min(width, height);
        if (rotation != 0) {
            canvas.translate(cx / 2, cx / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-cx / 2, -cx / 2);
        }
        float scale = Math.min((float) cx / content.getWidth(), (float) cx / content.getHeight());
        content.draw(canvas, 0, 0, Math.round(content.getWidth() * scale),
                Math.round(content.getHeight() * scale));
        canvas.restore();
    }

    public void resumeLoading() {
        getSlotView().resume();
    }

    public AlbumSetDataSource getSlotView() {
        return slotView;
    }

    /**
     * Plain mutable holder of style values. AlbumSetView reads the label font size and colour and
     * the shadow size and colour; AlbumLabelMaker reads both font sizes, both colours and
     * thumbWidth.
     */
    public static class AlbumSetStyle {
        public int thumbWidth;
        public int thumbHeight;
        public int padding;
        public int labelFontSize;
        public int titleFontSize;
        public int borderWidth;
        public int labelMarginTop;
        public int cornerRadius;
        public int shadowWidth;
        public int labelColor;
        public int titleColor;
        public int shadowX;
        public int shadowY;
        public int shadowColor;
    }

    /**
     * True for camera, screenshot, favourite, video and recycle bin albums, and false when there
     * is no entry or no media set. drawSlotOverlay uses it to skip the selection overlay.
     */
    public boolean isSpecialItem(int index) {
        AlbumSetDataSource.AlbumItem entry = getSlotView().getSlotEntry(index);
        if (entry == null) {
            return false;
        }
        if (entry.mediaItem != null
                && (entry.mediaItem.isCameraAlbum() || entry.mediaItem.isScreenshotAlbum()
                        || entry.mediaItem.isFavorite() || entry.mediaItem.isVideoAlbum()
                        || entry.mediaItem.isRecycleBinAlbum())) {
            return true;
        }
        return false;
    }

    /**
     * Tests whether index falls in the block after the system, custom and smart sections. Example:
     * counts 5, 3, 2 and 4 put indices 10 to 13 in the other section.
     */
    public boolean isOtherSection(int index) {
        int systemCount = systemSection != null ? systemSection.getCount() : 0;
        int customCount = customSection != null ? customSection.getCount() : 0;
        int smartCount = smartSection != null ? smartSection.getCount() : 0;
        int otherCount = otherSection != null ? otherSection.getCount() : 0;
        if (index >= systemCount + customCount + smartCount
                && index < systemCount + customCount + smartCount + otherCount) {
            return true;
        }
        return false;
    }

    /**
     * With the same counts 5, 3 and 2, indices 8 and 9 are in the smart section; an absent section
     * counts as 0.
     */
    public boolean isSmartSection(int index) {
        int systemCount = systemSection != null ? systemSection.getCount() : 0;
        int customCount = customSection != null ? customSection.getCount() : 0;
        int smartCount = smartSection != null ? smartSection.getCount() : 0;
        if (index >= systemCount + customCount
                && index < systemCount + customCount + smartCount) {
            return true;
        }
        return false;
    }

    /**
     * Starts the source's loading; this and releaseSlots need a source set by setMediaSet.
     */
    public void prepareSlots() {
        getSlotView().start2();
    }

    public void releaseSlots() {
        getSlotView().deactivate();
    }

    /**
     * Missing and hidden entries draw nothing. The layers are drawn in order, cover then pressed
     * cover then selection overlay, so each paints over the one before. The flags from the first
     * two are ORed into the result. The overlay is also skipped for album type 9 and for entries
     * with no media set.
     */
    public int renderSlot(GLCanvas canvas, int index,
            int pass, int width, int height, Rect rect) {
        AlbumSetDataSource.AlbumItem entry = getSlotView().getSlotEntry(index);
        if (entry == null) {
            return 0;
        }
        if (entry.hidden == true) {
            return 0;
        }

        // Album type 9 is not shown in multi-window mode.
        if (activity.isInMultiWindowMode() && entry.mediaItem != null
                && entry.mediaItem.getSystemId() == 9) {
            return 0;
        }

        int renderRequestFlags = 0;
        renderRequestFlags |= drawSlotCover(canvas, index, entry, width, height);
        renderRequestFlags |= drawFocusBorder(canvas, index, entry, width, height);
        if (entry.mediaItem != null && entry.mediaItem.getSystemId() != 9) {
            drawSlotOverlay(canvas, index, entry, width, height);
        }

        return renderRequestFlags;
    }

    /**
     * Uses the placeholder while the back texture is missing or not ready and marks the entry as
     * showing it. On the first call after a ready cover replaces the placeholder, an
     * AnimatedTexture from the placeholder colour to coverTexture is built and stored as
     * backTexture, so later calls keep the same animation. The flag value 2 is returned while that
     * animation runs.
     */
    protected int drawSlotCover(GLCanvas canvas, int index, AlbumSetDataSource.AlbumItem entry, int width,
            int height) {
        canvas.save();
        int renderRequestFlags = 0;
        Texture content = filterCover(entry.backTexture);
        if (content == null) {
            content = placeholderCover;
            entry.showingPlaceholder = true;
        } else {
            if (entry.showingPlaceholder) {
                entry.showingPlaceholder = false;
                content = new AnimatedTexture(
                        placeholderColor, entry.coverTexture);
                entry.backTexture = content;
            }
        }

        int rotation = entry.rotation;
        // drawSlotImage restores the canvas before it returns, so its rotation does not apply to
        // the badge drawn next.
        drawSlotImage(canvas, content, width, height, rotation);
        drawSourceBadge(canvas, index, entry, width, height);
        if (content instanceof AnimatedTexture && ((AnimatedTexture) content).isAnimating()) {
            renderRequestFlags |= 2;
        }
        canvas.restore();
        return renderRequestFlags;
    }
}
