/*
 * Supplies shared drawing helpers for album-set grid slots. The constructor loads every icon,
 * overlay, colour and text texture once from resources, and subclasses call the protected draw
 * methods to paint thumbnails, badges, selection marks, cloud tips and empty-state screens onto a
 * GLCanvas. Per-slot animations live in a map keyed by slot index: putAnimation fills it, drawSlot
 * and drawAnimatedSlot apply it and invalidate the stored GLView while an animation runs, and
 * clearAnimations drops both. Clickable text textures (photos tab, open settings, cloud no-space
 * link) are registered with the GLRoot singleton; each one unregisters itself and nulls its field
 * when clicked, so the next load or draw call creates it again.
 */
package com.motorola.cn.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.app.AbstractGalleryActivity;
import com.motorola.cn.gallery.app.FeatureFlags;
import com.motorola.cn.gallery.app.GalleryActivity;
import com.motorola.cn.gallery.app.GalleryAppImpl;
import com.motorola.cn.gallery.cloud.CloudManager;
import com.motorola.cn.gallery.cloud.CloudTipLayoutController;

import anim.Animation2;

import gl.BitmapTexture;
import gl.ColorTexture;
import gl.GLCanvas;
import gl.GLRoot;
import gl.MirroredTexture;
import gl.NinePatchTexture;
import gl.ResourceTexture;
import gl.StringTexture;
import gl.Texture;

import app.albumcache.CloudHelper;

import localtime.LocalTimeAlbumPage;

import app.group.ActivityStateUtils;
import app.group.GalleryUtils;
import app.group.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base that concrete slot renderers extend. It holds the textures and drawing helpers,
 * and leaves the SlotView.SlotRenderer callbacks to subclasses.
 */
public abstract class AlbumSetSlotRenderer implements SlotView.SlotRenderer {
    private final NinePatchTexture pressedOverlay;
    private final NinePatchTexture selectedOverlay;
    /**
     * Used for the checked icon in drawSelectedIcon and for the icon width inside
     * selectedModeLeftOffset.
     */
    private final ResourceTexture selectedIcon;
    /**
     * Only its width and height are read below, to size the marks drawn by drawUncheckedIcon and
     * drawUncheckedMark.
     */
    private final ResourceTexture uncheckIcon;
    private final ResourceTexture selectedMarkIcon;
    private final ResourceTexture unselectedMarkIcon;
    private final ResourceTexture unselectableIcon;
    private final ResourceTexture videoIcon;
    private final ResourceTexture hdrIcon;
    private final ResourceTexture hdrPlusIcon;
    private final ResourceTexture fastVideoIcon;
    private final ResourceTexture slowVideoIcon;
    private final ResourceTexture videoThumbIcon;
    private final ResourceTexture videoBgIcon;
    private final ResourceTexture playIcon;
    private final ResourceTexture panoIcon;
    private ResourceTexture cutoutIcon;
    private ResourceTexture continueMarkIcon;
    private final ResourceTexture categoryLineIcon;
    private final ResourceTexture panoHoloIcon;
    private final ResourceTexture favoriteIcon;
    private ResourceTexture emptyIcon;
    private StringTexture noPhotosText;
    private StringTexture noPermissionText;
    private StringTexture photosTabText;
    private StringTexture openSettingsText;
    private StringTexture widgetTitleText;
    private ResourceTexture photosTabBg;
    private ResourceTexture openSettingsBg;
    private ResourceTexture emptyAlbumIcon;
    private StringTexture noAlbumsText;
    private int emptyIconOffsetTop;
    private int emptyIconOffsetLand;
    private int screenHeight;
    private final int albumMarkColor;
    private StringTexture emptyPhotoText;
    private StringTexture emptyVideoText;
    private ResourceTexture gifIcon;
    private ResourceTexture cloudCornerIcon;

    /**
     * Built lazily from pressedOverlay on the first drawMirroredPressed call and dropped by
     * clearMirroredPressed, so the next call builds a fresh wrapper.
     */
    private MirroredTexture mirroredPressed;
    /**
     * Null until the first putAnimation call. Keys are slot indices, and a later putAnimation for
     * the same index replaces the earlier entry. clearAnimations sets it back to null.
     */
    private Map<Integer, Animation2> slotAnimations = null;
    /**
     * Set by putAnimation only with a non-null view. drawSlot and drawAnimatedSlot invalidate it
     * only while an animation from the map is still running, so it is set whenever they
     * dereference it.
     */
    private GLView renderQueue = null;
    /**
     * Origin at 0,0 and sized to selectedMarkIcon at construction. getSelectedIconBounds hands out
     * this same instance.
     */
    private Rect selectedIconBounds;
    private Rect unselectableBounds;
    private final ColorTexture selectedCoverColor;
    private final ColorTexture unselectButtonColor;
    private final ColorTexture blueColorBg;
    private final ColorTexture redColorBg;
    /**
     * Cast to int in the constructor. 51 of 255 gives the selection cover about 20% opacity, and
     * 178.5 truncates to 178, about 70%, for the unselect button colour.
     */
    private static double selectedCoverAlpha = 51.0;
    private static double unselectButtonAlpha = 178.5;

    /**
     * Static, so it is read from the application singleton when the class is first initialised;
     * GalleryAppImpl.getInstance() must already return a live instance by then.
     */
    private final static int staringOffsetTop = GalleryAppImpl.getInstance()
            .getResources()
            .getDimensionPixelSize(R.dimen.open_camera_staring_offset_top);
    private StringTexture cloudNoSpaceText;
    protected StringTexture cloudTipsText;
    private StringTexture widgetTipsText;
    private StringTexture widgetCommitTipsText;
    private StringTexture countTipsText;
    /**
     * Refreshed from resources on each drawDurationBadge call that passes the window checks.
     */
    public int durationOffset;
    private final ResourceTexture shotVideoIcon;
    private ResourceTexture headerLandCoverBg;
    /**
     * Set in the constructor to the left margin used in selection mode plus the width of
     * selectedIcon.
     */
    protected int selectedModeLeftOffset;
    private Resources resources;
    /**
     * Captured once from isSecureCamera. While true, loadOpenSettings returns early and
     * drawEmptyView skips the open-settings button.
     */
    private boolean settingsHidden = false;
    /**
     * Captured once from the state on top of the stack at construction. Later state changes do not
     * update it, yet it still moves the empty-state layout and gates the photos tab.
     */
    private boolean isLocalAlbum = false;

    /**
     * The context must be an AbstractGalleryActivity, or the cast throws ClassCastException.
     * Orientation-based values such as emptyIconOffsetLand are fixed here and not reread on
     * rotation.
     */
    protected AlbumSetSlotRenderer(Context context) {
        AbstractGalleryActivity activity = (AbstractGalleryActivity)context;
        settingsHidden = (activity).isSecureCamera();
        isLocalAlbum = activity.getStateManager().getTopState() instanceof LocalTimeAlbumPage;
        resources = context.getResources();
        emptyIconOffsetTop = resources.getDimensionPixelOffset(R.dimen.empty_icon_offset_top);
        boolean isPort = GalleryUtils.isPortraitOrientation((AbstractGalleryActivity)context);
        // In portrait both offsets resolve to empty_icon_offset_top, so emptyIconOffsetLand only
        // differs when the renderer is built in landscape.
        emptyIconOffsetLand =
                resources.getDimensionPixelOffset(
                        isPort ? R.dimen.empty_icon_offset_top : R.dimen.empty_icon_offset_top_land);
        videoThumbIcon = new ResourceTexture(context, R.drawable.ic_video_thumb);
        playIcon = new ResourceTexture(context, R.drawable.ic_gallery_play);
        panoHoloIcon = new ResourceTexture(context, R.drawable.ic_360pano_holo_light);
        pressedOverlay = new NinePatchTexture(context, R.drawable.grid_pressed);
        selectedOverlay = new NinePatchTexture(context, R.drawable.grid_selected);
        selectedIcon = new ResourceTexture(context, R.drawable.ic_selected);
        uncheckIcon = new ResourceTexture(context, R.drawable.ic_uncheck);
        selectedMarkIcon = new ResourceTexture(context, R.drawable.ic_selected);
        unselectedMarkIcon = new ResourceTexture(context, R.drawable.ic_uncheck);
        unselectableIcon = new ResourceTexture(context, R.drawable.can_not_selection_part);
        selectedIconBounds =
                new Rect(
                        0,
                        0,
                        selectedMarkIcon.getWidth(),
                        selectedMarkIcon.getHeight());
        unselectableBounds =
                new Rect(
                        0,
                        0,
                        unselectableIcon.getWidth(),
                        unselectableIcon.getHeight());
        int color = context.getResources().getColor(R.color.selected_cover_bg);
        // Keeps the resource colour's RGB and replaces its alpha with the truncated
        // selectedCoverAlpha.
        int alphaColor = Color.argb((int)selectedCoverAlpha, Color.red(color), Color.green(color), Color.blue(color));
        selectedCoverColor = new ColorTexture(alphaColor);

        int buttonBgColor = context.getResources().getColor(R.color.wb_button_unselect_bg);
        // Same RGB-keeping, alpha-replacing step for the unselect button background, using 178 as
        // the alpha.
        int alphaButtonColor = Color.argb((int)unselectButtonAlpha, Color.red(buttonBgColor), Color.green(buttonBgColor), Color.blue(buttonBgColor));
        unselectButtonColor = new ColorTexture(alphaButtonColor);

        selectedCoverColor.setSize(1, 1); // make it 1x1 pixels
        videoIcon = new ResourceTexture(context, R.drawable.ic_video);
        hdrIcon = new ResourceTexture(context, R.drawable.ic_hdr);
        hdrPlusIcon = new ResourceTexture(context, R.drawable.normal_video_hdr_plus);
        fastVideoIcon = new ResourceTexture(context, R.drawable.fast_video);
        slowVideoIcon = new ResourceTexture(context, R.drawable.slow_video);
        shotVideoIcon = new ResourceTexture(context, R.drawable.shot_video);
        videoBgIcon = new ResourceTexture(context, R.drawable.video_bg); //设置底部渐变图标
        favoriteIcon = new ResourceTexture(context, R.drawable.ic_favorite);
        emptyIcon = new ResourceTexture(context, R.drawable.ic_empty_icon);
        noPhotosText = StringTexture.newInstance(context.getString(R.string.no_photos),
                context.getResources().getDimensionPixelSize(R.dimen.no_photos_text_size),
                context.getResources().getColor(R.color.no_photos_text_color), false);
        noPermissionText = StringTexture.newInstance(context.getString(R.string.no_allfile_permission),
                context.getResources().getDimensionPixelSize(R.dimen.no_photos_text_size),
                context.getResources().getColor(R.color.no_photos_text_color), false);
        widgetTitleText = StringTexture.newInstance(context.getString(R.string.appwidget_title),
                context.getResources().getDimensionPixelSize(R.dimen.widget_title_text_size),
                context.getResources().getColor(R.color.photo_text_color_hi), false);
        cloudTipsText = StringTexture.newInstance(context.getString(R.string.cloud_tips_updated),
                context.getResources().getDimensionPixelSize(R.dimen.cloud_tips_text_size),
                context.getResources().getColor(R.color.photo_text_color_hi), false);
        // Placeholder built from both count strings formatted with 0. drawCloudStatus replaces it
        // with the caller's info text whenever that is non-empty.
        countTipsText = StringTexture.newInstance(context.getString(R.string.imagenum_tips_updated, 0) + context.getString(R.string.videonum_tips_updated, 0),
                context.getResources().getDimensionPixelSize(R.dimen.cloud_tips_text_size),
                context.getResources().getColor(R.color.photo_text_color_hi), false);
        widgetTipsText = StringTexture.newInstance(context.getString(R.string.widget_tips_updated),
                context.getResources().getDimensionPixelSize(R.dimen.cloud_tips_text_size),
                context.getResources().getColor(R.color.photo_text_color_hi), false);
        widgetCommitTipsText = StringTexture.newInstance(context.getString(R.string.widget_tips_commit_updated),
                context.getResources().getDimensionPixelSize(R.dimen.actionmode_text_size_small),
                context.getResources().getColor(R.color.neutral1_500), false);
        emptyAlbumIcon = new ResourceTexture(context, R.drawable.empty_icon_album);
        noAlbumsText = StringTexture.newInstance(context.getString(R.string.no_albums),
                context.getResources().getDimensionPixelSize(R.dimen.no_photos_text_size),
                context.getResources().getColor(R.color.no_photos_text_color), false);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        albumMarkColor = context.getResources().getColor(R.color.albumset_mark_color);
        emptyPhotoText = StringTexture.newInstance(context.getString(R.string.empty_photo),
                context.getResources().getDimensionPixelSize(R.dimen.no_photos_text_size),
                context.getResources().getColor(R.color.no_photos_text_color), false);
        emptyVideoText = StringTexture.newInstance(context.getString(R.string.empty_video),
                context.getResources().getDimensionPixelSize(R.dimen.no_photos_text_size),
                context.getResources().getColor(R.color.no_photos_text_color), false);
        continueMarkIcon = new ResourceTexture(context, R.drawable.continue_mark);
        gifIcon = new ResourceTexture(context, R.drawable.ic_gif);
        cutoutIcon = new ResourceTexture(context, R.drawable.icon_cutout);
        cloudCornerIcon = new ResourceTexture(context, R.drawable.ic_corner_cloud);
        // Example: a margin of 16 px and a 48 px wide icon give 64.
        selectedModeLeftOffset = context.getResources().getDimensionPixelSize(R.dimen.inselected_mode_images_margin_left)
                + selectedIcon.getWidth();
        panoIcon = new ResourceTexture(context, R.drawable.pano_icon);
        categoryLineIcon = new ResourceTexture(context, R.drawable.category_line);
        blueColorBg = new ColorTexture(context.getResources().getColor(R.color.blue));
        redColorBg = new ColorTexture(context.getResources().getColor(R.color.red));
        headerLandCoverBg = new ResourceTexture(context, R.drawable.header_land_cover_bg);
    }

    /**
     * Expands the draw rectangle by the texture's paddings so the nine-patch's padded border falls
     * outside the slot. Example: paddings of 4 on every side and a 100x100 slot at 0,0 draw at
     * (-4,-4) with size 108x108.
     */
    protected static void drawTexture(GLCanvas canvas, Rect interpolatedPadding, Texture texture, int x, int y, int width, int height) {
        int left = interpolatedPadding.left;
        int right = interpolatedPadding.right;
        int top = interpolatedPadding.top;
        int bottom = interpolatedPadding.bottom;
        texture.draw(canvas, x - left, y - top, right + width + left, height + top + bottom);
    }

    protected void drawSlot(GLCanvas canvas, int index, Texture content, int width, int height, int rotation) {
        // The save and restore pair keeps the animation transform and the rotation from leaking
        // into later draws on the same canvas.
        canvas.save(2);
        boolean needRequestRender = false;
        if (index > -1 && slotAnimations != null) {
            Animation2 animation = slotAnimations.get(index);
            if (animation != null) {
                long now = FrameClock.now();
                // A frame needs another render only when calculate reports progress and the
                // animation still runs. Otherwise finish is called, but the entry stays in the map
                // and is applied again on later frames.
                needRequestRender = animation.calculate(now) && animation.isAnimating();
                if (!needRequestRender) {
                    animation.finish();
                }
                animation.apply(canvas, content, width, height, rotation);
            }
        }
        int w = Math.min(width, height);
        // Rotates about the centre of a square whose side is the shorter slot side. Example: a
        // 200x100 slot gives w = 100, so the pivot is (50,50).
        if (rotation != 0) {
            canvas.translate(w / 2, w / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-w / 2, -w / 2);
        }
        content.draw(canvas, 0, 0, width, height);
        canvas.restore();
        // Invalidating after restore schedules the next frame, so a running animation keeps
        // advancing without outside help.
        if (needRequestRender) {
            renderQueue.invalidate();
        }
    }

    protected void drawPanoIcon(GLCanvas canvas, int width, int height) {
        panoIcon.getHeight();
        panoIcon.getWidth();
        // Shared badge rule: the icon width is compared with the slot width. Example: a 60 px icon
        // on a 180 px slot gives 0.33, so it is drawn at 30 px wide at x = 6, 6 px above the
        // bottom. On a 300 px slot the ratio is 0.2, so the gradient is drawn first and the full
        // icon sits at x = 10, 12 px above the bottom.
        float f = ((float) panoIcon.getWidth()) / (float) width;
        if (f >= 0.3f) {
            int itemWidth = Math.round(panoIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(panoIcon.getHeight() * 0.5f);
            panoIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            panoIcon.draw(canvas, 10, height - panoIcon.getHeight() - 12, panoIcon.getWidth(), panoIcon.getHeight());
        }
    }

    /**
     * The first slot of a widget's album grid shows the widget's title, centred.
     */
    protected void drawWidget(GLCanvas canvas, int width, int height) {
        // widgetTitleText is the constructor's app-widget title until drawWidgetTitle replaces it
        // with the title it was given.
        widgetTitleText.draw(canvas, (width - widgetTitleText.getWidth()) / 2,
                (height - widgetTitleText.getHeight()) / 2);
    }

    protected void drawPanoHoloIcon(GLCanvas canvas, int width, int height) {
        // The icon is a square one sixth of the shorter side, centred. Example: a 300x240 slot
        // gives size 40, drawn at (130,100).
        int size = Math.min(width, height) / 6;
        panoHoloIcon.draw(canvas, (width - size) / 2, (height - size) / 2, size, size);
    }

    protected void drawPressedOverlay(GLCanvas canvas, int width, int height) {
        drawTexture(canvas, pressedOverlay.getPaddings(), pressedOverlay, 0, 0, width, height);
    }

    protected void drawMirroredPressed(GLCanvas canvas, int width, int height) {
        // The mirrored wrapper reuses the pressed overlay's paddings, so both variants cover the
        // same padded area.
        if (mirroredPressed == null) {
            mirroredPressed = new MirroredTexture(pressedOverlay);
        }
        drawTexture(canvas, pressedOverlay.getPaddings(), mirroredPressed, 0, 0, width, height);
    }

    protected void drawSelectedOverlay(GLCanvas canvas, int width, int height) {
        drawTexture(canvas, selectedOverlay.getPaddings(),
                selectedOverlay, 0, 0, width, height);
    }

    protected void drawSelectionCover(GLCanvas canvas, int width, int height, boolean selected) {
        selectedIcon.getHeight();
        selectedIcon.getWidth();
        // A selected slot gets continueMarkIcon stretched over the whole slot. Otherwise the
        // translucent cover colour fills it.
        if (selected) {
            continueMarkIcon.draw(canvas, 0, 0, width, height);
        } else {
            selectedCoverColor.draw(canvas, 0, 0, width, height);
        }
    }

    protected void drawSelectedState(GLCanvas canvas, int width, int height, boolean selected) {
        // Draws the selected nine-patch the same way drawSelectedOverlay does; the selected flag
        // does not change the output.
        drawTexture(canvas, selectedOverlay.getPaddings(),
                selectedOverlay, 0, 0, width, height);
    }


    protected void drawSelectedIcon(GLCanvas canvas, int width, int height, boolean isSelected) {
        int iconH = selectedIcon.getHeight();
        int iconW = selectedIcon.getWidth();
        // The cover starts one pixel above and left of the slot and spans width + 1 by height + 1,
        // so it reaches from -1 to the slot's right and bottom edges. The check icon then sits
        // border pixels in from the top-left corner.
        selectedCoverColor.draw(canvas, -1, -1, width + 1, height + 1);
        int border = resources.getDimensionPixelOffset(R.dimen.select_icon_space_to_border);
        selectedIcon.draw(canvas,
                border,
                border,
                iconW,
                iconH);
    }

    protected void drawUncheckedIcon(GLCanvas canvas, int width, int height, boolean isSelected) {

        int iconH = uncheckIcon.getHeight();
        int iconW = uncheckIcon.getWidth();
        int border = resources.getDimensionPixelOffset(R.dimen.select_icon_space_to_border);

        // The icon chosen depends on isSelected, but its size comes from uncheckIcon. The caller
        // passes the thumbnail's top as height, so the icon starts border above that top.
        ResourceTexture icon = isSelected ? selectedMarkIcon : unselectedMarkIcon;
        // Right-aligned to width with no margin. Example: width 200, a 48 px icon, border 8 and
        // height 30 place it at (152, 22).
        icon.draw(canvas,
                width - iconW,
                height - border,
                iconW,
                iconH);
    }

    protected void drawShotVideoIcon(GLCanvas canvas, int width, int height) {
        int iconH = shotVideoIcon.getHeight();
        int iconW = shotVideoIcon.getWidth();
        // Same badge rule as drawPanoIcon, except that in the full-size case the icon starts at x
        // = 0.
        float f = ((float) shotVideoIcon.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(shotVideoIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(shotVideoIcon.getHeight() * 0.5f);
            shotVideoIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            shotVideoIcon.draw(canvas, 0, height - iconH - 12, iconW, iconH);
        }
    }

    protected void drawSlowVideoIcon(GLCanvas canvas, int width, int height) {
        int iconH = slowVideoIcon.getHeight();
        int iconW = slowVideoIcon.getWidth();
        // Same badge rule as drawShotVideoIcon, with the icon at x = 0 in the full-size case.
        float f = ((float) slowVideoIcon.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(slowVideoIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(slowVideoIcon.getHeight() * 0.5f);
            slowVideoIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            slowVideoIcon.draw(canvas, 0, height - iconH - 12, iconW, iconH);
        }
    }

    protected void drawBitmapIcon(GLCanvas canvas, int width, int height, Bitmap bitmap) {
        // Returning on a zero width also keeps the ratio below from dividing by zero.
        if (bitmap == null || width == 0 || height == 0) {
            return;
        }
        // A new texture wraps the bitmap on every call, so the caller may pass a different bitmap
        // for each slot.
        BitmapTexture iconTexture = new BitmapTexture(bitmap);
        int iconH = iconTexture.getHeight();
        int iconW = iconTexture.getWidth();
        // Same badge rule as drawPanoIcon: half size at x = 6 when the icon is 30% or more of the
        // slot width, otherwise gradient plus full size at x = 10.
        float f = ((float) iconTexture.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(iconTexture.getWidth() * 0.5f);
            int itemHeight = Math.round(iconTexture.getHeight() * 0.5f);
            iconTexture.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            iconTexture.draw(canvas, 10, height - iconH - 12, iconW, iconH);
        }
    }

    protected void drawUncheckedMark(GLCanvas canvas, int width, int height) {
        int iconH = uncheckIcon.getHeight();
        int iconW = uncheckIcon.getWidth();
        int border = resources.getDimensionPixelOffset(R.dimen.select_icon_space_to_border);
        // The mark is drawn at uncheckIcon's size, border pixels in from the top-left corner.
        unselectedMarkIcon.draw(canvas, border, border, iconW, iconH);
    }

    protected void drawDurationBadge(GLCanvas canvas, int width, int height, Texture content, AbstractGalleryActivity activity) {
        // Nothing is drawn in multi-window mode or in a small window, and durationOffset then
        // keeps its previous value.
        if (!activity.isInMultiWindowMode() && !ActivityStateUtils.isSmallWindow(activity)) {
            int playIconH = content.getHeight();
            int playIconW = content.getWidth();
            durationOffset = resources.getDimensionPixelOffset(R.dimen.duration_offset_right);
            // The badge sits durationOffset pixels from the left and 16 px above the bottom, at
            // the content texture's own size.
            content.draw(canvas, durationOffset, height - playIconH - 16, playIconW, playIconH);
        }
    }

    protected void drawBottomGradient(GLCanvas canvas, int width, int height) {
        int bgIconH = videoBgIcon.getHeight();
        // Stretched to the full slot width at its own height and aligned to the slot's bottom
        // edge, so icons drawn after it sit on the gradient.
        videoBgIcon.draw(canvas, 0, height - bgIconH, width, bgIconH);
    }

    protected void drawUnselectButtonColor(GLCanvas canvas, int width, int height) {
        // Same one-pixel overhang on the top and left as the cover in drawSelectedIcon.
        unselectButtonColor.draw(canvas, -1, -1, width + 1, height + 1);
    }

    public void drawCloudTips(GLCanvas canvas, int constantsTitle) {
        // Both lines are shifted up by constantsTitle. Example: a tips text size of 14 px puts the
        // second line at 26 - constantsTitle, below the first at -constantsTitle.
        widgetTipsText.draw(canvas, GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.detail_info_margin), 0 - constantsTitle);
        widgetCommitTipsText.draw(canvas, GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.detail_info_margin),
                GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.cloud_tips_text_size) + 12 - constantsTitle);
        // Both textures are recycled right after drawing, on every call.
        widgetTipsText.recycle();
        widgetCommitTipsText.recycle();
    }

    public void drawWidgetTitle(GLCanvas canvas, Rect baseRange, int offset, String title, Activity activity) {
        // The title is drawn only in portrait, only with the WIDGETTITLE feature on and only when
        // the header is visible.
        if (GalleryAppImpl.getInstance().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.WIDGETTITLE)) {
            if (activity != null && !GalleryUtils.isHeaderHidden(activity)) {
                // A new texture is built from the given title on each call and replaces the field
                // that drawWidget also draws.
                widgetTitleText = StringTexture.newInstance(title, GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.widget_title_text_size),
                        GalleryAppImpl.getInstance().getResources().getColor(R.color.tab_title_text_color), false);
                // The offset becomes a fading alpha, clamped at zero. Example: offset 100 gives
                // alpha 155, and offset 300 gives 0, which hides the title.
                offset = Math.max(0, 255 - offset);
                widgetTitleText.setAlpha(offset);
                int marginLeft = resources.getDimensionPixelOffset(R.dimen.widget_title_margin_left);
                int marginTop = resources.getDimensionPixelOffset(R.dimen.widget_title_margin_top);
                widgetTitleText.draw(canvas, marginLeft, marginTop);
                widgetTitleText.recycle();
            }
        }
    }

    protected Rect getSelectedIconBounds() {
        // Returns the shared Rect, not a copy, so a caller that changes it changes what later
        // callers see.
        return selectedIconBounds;
    }

    public void loadPhotosTab() {
        // The texture and its background are created only while the field is null, either on the
        // first call or after a click has cleared it.
        if (photosTabText == null) {
            photosTabText = StringTexture.newInstance(resources.getString(R.string.tab_photos),
                    resources.getDimensionPixelSize(R.dimen.no_photos_text_size),
                    resources.getColor(R.color.accent1_10), false);
            photosTabBg = new ResourceTexture(GalleryAppImpl.getInstance().getContext(), R.drawable.ic_texture_bg);
            photosTabText.setClickCallback(new StringTexture.StringTextureCallback() {
                @Override
                public void onClick() {
                    // The click does nothing when there is no current activity, and the texture
                    // then stays registered.
                    Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
                    if (activity != null) {
                        GalleryUtils.switchToPhotosTab(activity);
                        // Unregistering and nulling the field makes the next loadPhotosTab call
                        // create and register a new texture.
                        GLRoot.getInstance().unregister(photosTabText);
                        photosTabText = null;
                    }
                }
            });
        }
        // Registration is repeated on every call, not only when the texture is created, so each
        // empty-content frame registers it again.
        if (photosTabText != null) {
            GLRoot.getInstance().register(photosTabText);
        }
    }

    public void loadOpenSettings() {
        Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
        // Secure camera mode, no current activity, restricted mode or a small window leave the
        // texture uncreated, and drawEmptyView then skips the button.
        if (settingsHidden || activity == null || GalleryUtils.isRestrictedMode()
                || ActivityStateUtils.isSmallWindow(activity)) {
            return;
        }
        if (openSettingsText == null) {
            openSettingsText = StringTexture.newInstance(resources.getString(R.string.open_settings),
                    resources.getDimensionPixelSize(R.dimen.no_photos_text_size),
                    resources.getColor(R.color.accent1_10), false);
            openSettingsBg = new ResourceTexture(GalleryAppImpl.getInstance().getContext(), R.drawable.ic_texture_bg);
            // Unlike loadPhotosTab, registration happens only once, when the texture is created.
            GLRoot.getInstance().register(openSettingsText);
            openSettingsText.setClickCallback(new StringTexture.StringTextureCallback() {
                @Override
                public void onClick() {
                    Activity activity = GalleryAppImpl.getInstance().getCurrentActivity();
                    // The click acts only when the current activity is a GalleryActivity. The
                    // settings screen is opened and the texture removed on that activity's UI
                    // thread.
                    if (activity != null && activity instanceof GalleryActivity) {
                        ((GalleryActivity) activity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CloudHelper.getInstance().openAppDetailsSettings(activity);
                                GLRoot.getInstance().unregister(openSettingsText);
                                // Nulling the field lets the next loadOpenSettings call create and
                                // register the button again.
                                openSettingsText = null;
                            }
                        });
                    }
                }
            });
        }
    }

    protected boolean clearMirroredPressed() {
        // Only drops the reference; drawMirroredPressed rebuilds the wrapper on its next call. The
        // return value is true on every path.
        if (mirroredPressed != null) {
            mirroredPressed = null;
        }
        return true;
    }

    public void clearAnimations() {
        if (slotAnimations == null) {
            return;
        }

        // An existing but empty map returns here, so renderQueue keeps its reference in that case.
        if (slotAnimations.size() == 0) {
            return;
        }

        slotAnimations.clear();
        // Both are nulled together, so putAnimation must run again before any slot animates.
        renderQueue = null;
        slotAnimations = null;
    }

    public void drawEmptyContent(GLCanvas canvas, Rect viewRect, AbstractGalleryActivity activity) {
        canvas.save(2);
        // Loading first ensures photosTabText exists when drawEmptyState checks for it. Media type
        // 6 matches neither 2 nor 4 there, so the noPhotosText message is shown.
        loadPhotosTab();
        drawEmptyState(canvas, viewRect, 6, activity);
        canvas.restore();
    }

    public void drawSettingsContent(GLCanvas canvas, Rect viewRect, AbstractGalleryActivity activity) {
        canvas.save(2);
        // Loading first creates openSettingsText, which drawEmptyView requires before it draws the
        // button.
        loadOpenSettings();
        drawEmptyView(canvas, viewRect, 6, activity);
        canvas.restore();
    }

    public void drawEmptyView(GLCanvas canvas, Rect viewRect, int mediaType, AbstractGalleryActivity activity) {
        int baseMarginLeft = 0;
        Configuration configuration = resources.getConfiguration();
        // The local album page shifts the centred layout. In portrait baseMarginLeft is twice the
        // port margin; in landscape it is replaced below by the single land margin.
        if (isLocalAlbum) {
            baseMarginLeft = resources.getDimensionPixelOffset(R.dimen.local_time_album_margin_left_port) * 2;
        }

        boolean isLandScape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isCategory = ActivityStateUtils.isCategory(activity);
        // Holds GalleryUtils.isPortraitOrientation for the activity, and the branches below use it
        // as that.
        boolean isEmptyAlbum = GalleryUtils.isPortraitOrientation(activity);
        boolean isSyncing = ActivityStateUtils.isSyncing(activity);
        if (isLocalAlbum && isLandScape) {
            baseMarginLeft = resources.getDimensionPixelOffset(R.dimen.local_time_album_margin_left_land);
        }

        int textSpace = resources.getDimensionPixelOffset(R.dimen.empty_icon_text_space);
        int emptyTipsOffset = emptyIcon.getHeight() + (isLandScape ? emptyIconOffsetLand : emptyIconOffsetTop);
        // A category page that is neither portrait nor syncing places the tips at a quarter of the
        // view's bottom; example bottom 800 gives 200. Every other case keeps icon height plus the
        // orientation's top offset.
        if (isCategory && !isEmptyAlbum && !isSyncing) {
            emptyTipsOffset = viewRect.bottom / 4;
        } else if (isEmptyAlbum) {
            emptyTipsOffset = emptyIcon.getHeight() + (isLandScape ? emptyIconOffsetLand : emptyIconOffsetTop);
        }

        // Adding baseMarginLeft before halving moves the centre right by half of it. Example:
        // width 1080, a 200 px icon and a 40 px margin give 460 instead of 440.
        int emptyIconMarginLeft = (viewRect.width() - emptyIcon.getWidth() + baseMarginLeft) / 2;
        int emptyIconMarginTop = isLandScape ? emptyIconOffsetLand : emptyIconOffsetTop;
        // The icon is drawn in portrait, or when the configuration is not landscape and the page
        // is not a category.
        if (isEmptyAlbum || (!isLandScape && !isCategory)) {
            emptyIcon.draw(canvas, emptyIconMarginLeft, emptyIconMarginTop);
        }

        if (!settingsHidden && !GalleryUtils.isRestrictedMode() && !ActivityStateUtils.isSmallWindow(activity)
                && openSettingsText != null && openSettingsBg != null) {

            // The permission message is centred the same way as the icon, textSpace below
            // emptyTipsOffset.
            StringTexture content = noPermissionText;
            int w = content.getWidth();
            int h = content.getHeight();
            content.draw(canvas, (viewRect.width() - w + baseMarginLeft) / 2, emptyTipsOffset + textSpace);

            int marginGap = resources.getDimensionPixelSize(com.motorola.cn.gallery.R.dimen.margin_10_dp);
            int openSettingsMarginLeft = (baseMarginLeft + (viewRect.width() - openSettingsText.getWidth())) / 2;
            // The button goes below the tips by staringOffsetTop plus textSpace, and also by the
            // no-photos text height except on a non-portrait category page.
            int openSettingsMarginTop = emptyTipsOffset + staringOffsetTop + (isCategory && !isEmptyAlbum ? 0 : noPhotosText.getHeight()) + textSpace;

            // The background pads the text by marginGap on each side. Example: gap 10 and 120x40
            // text at (480,600) give a background at (470,590) of size 140x60.
            int openSettingsBgMarginLeft = openSettingsMarginLeft - 1 * marginGap;
            int openSettingsBgMarginTop = openSettingsMarginTop - 1 * marginGap;
            int openSettingsBgWidth = openSettingsText.getWidth() + 2 * marginGap;
            int openSettingsBgHeight = openSettingsText.getHeight() + 2 * marginGap;
            // The touch area matches the background's top, right and bottom but reaches 2 gaps
            // further left. In the example above it spans x 450 to 610 and y 590 to 650.
            Rect bounds = new Rect(openSettingsBgMarginLeft - 2 * marginGap,
                    openSettingsBgMarginTop + 0,
                    openSettingsBgMarginLeft + openSettingsText.getWidth() + 2 * marginGap,
                    openSettingsBgMarginTop + openSettingsText.getHeight() + 2 * marginGap);
            // Click bounds are set on every draw so they follow the current layout.
            openSettingsText.setClickBounds(bounds);
            openSettingsBg.draw(canvas, openSettingsBgMarginLeft, openSettingsBgMarginTop, openSettingsBgWidth, openSettingsBgHeight);
            openSettingsText.draw(canvas, openSettingsMarginLeft, openSettingsMarginTop);
        }
    }

    public void drawEmptyState(GLCanvas canvas, Rect viewRect, int mediaType, AbstractGalleryActivity activity) {
        StringTexture content = noPhotosText;
        // Media type 2 picks emptyPhotoText, 4 picks emptyVideoText, and any other value keeps
        // noPhotosText.
        if (mediaType == 2) {
            content = emptyPhotoText;
        } else if (mediaType == 4) {
            content = emptyVideoText;
        }

        int h = content.getHeight();
        int w = content.getWidth();

        int baseMarginLeft = 0;
        Configuration configuration = resources.getConfiguration();
        if (isLocalAlbum) {
            baseMarginLeft = resources.getDimensionPixelOffset(R.dimen.local_time_album_margin_left_port) * 2;
        }

        boolean isLandScape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isCategory = ActivityStateUtils.isCategory(activity);
        boolean isEmptyAlbum = GalleryUtils.isPortraitOrientation(activity);
        boolean isSyncing = ActivityStateUtils.isSyncing(activity);
        // These three flags are read only to decide whether the photos tab shortcut is drawn.
        boolean isSecondary = GalleryUtils.isSplitScreenSecondary(activity.getResources());
        boolean isMerged = GalleryUtils.isMerged(activity);
        boolean isMultiWindowState = activity.isMultiWindow();
        if (isLocalAlbum && isLandScape) {
            baseMarginLeft = resources.getDimensionPixelOffset(R.dimen.local_time_album_margin_left_land);
        }

        int textSpace = resources.getDimensionPixelOffset(R.dimen.empty_icon_text_space);
        int emptyTipsOffset = emptyIcon.getHeight() + (isLandScape ? emptyIconOffsetLand : emptyIconOffsetTop);
        // Same tips-offset choice as in drawEmptyView: a quarter of the view's bottom for a
        // non-portrait, non-syncing category page, otherwise icon height plus top offset.
        if (isCategory && !isEmptyAlbum && !isSyncing) {
            emptyTipsOffset = viewRect.bottom / 4;
        } else if (isEmptyAlbum) {
            emptyTipsOffset = emptyIcon.getHeight() + (isLandScape ? emptyIconOffsetLand : emptyIconOffsetTop);
        }

        // A small window drops the fixed offsets and the photos tab. In landscape the icon and
        // text block is centred vertically; example: view height 1000, a 200 px icon and 50 px
        // text give a top margin of 375.
        if (ActivityStateUtils.isSmallWindow(activity)) {
            int suggestMarginTop = 0;
            if (isLandScape) {
                suggestMarginTop = (viewRect.height() - (emptyIcon.getHeight() + content.getHeight())) / 2;
            } else {
                suggestMarginTop = (viewRect.width() - (emptyIcon.getWidth() + content.getWidth())) / 2;
            }
            emptyIcon.draw(canvas, (viewRect.width() - emptyIcon.getWidth() + baseMarginLeft) / 2, 0 + suggestMarginTop);
            // The text goes textSpace below the icon and uses the same base margin shift as the
            // icon.
            content.draw(canvas, (baseMarginLeft + (viewRect.width() - w)) / 2, emptyIcon.getHeight() + textSpace + suggestMarginTop);
        } else {
            int emptyIconMarginLeft = (viewRect.width() - emptyIcon.getWidth() + baseMarginLeft) / 2;
            int emptyIconMarginTop = isLandScape ? emptyIconOffsetLand : emptyIconOffsetTop;
            // Same icon condition as in drawEmptyView: portrait, or non-landscape configuration on
            // a non-category page.
            if (isEmptyAlbum || (!isLandScape && !isCategory)) {
                emptyIcon.draw(canvas, emptyIconMarginLeft, emptyIconMarginTop);
            }
            content.draw(canvas, (viewRect.width() - w + baseMarginLeft) / 2, emptyTipsOffset + textSpace);

            // Photos tab shortcut, only on the local album page
            if (isLocalAlbum && !GalleryUtils.isRestrictedMode() && !ActivityStateUtils.isSmallWindow(activity)
                && !isMultiWindowState && !isSecondary && !isMerged && !isSyncing
            && photosTabText != null && photosTabBg != null) {
                int photosTabMarginLeft = (baseMarginLeft + (viewRect.width() - photosTabText.getWidth())) / 2;
                // The tab sits below the tips by staringOffsetTop, the no-photos text height and
                // textSpace.
                int photosTabMarginTop = emptyTipsOffset + staringOffsetTop + noPhotosText.getHeight() + textSpace;

                int GAP = resources.getDimensionPixelSize(com.motorola.cn.gallery.R.dimen.margin_10_dp);
                int photosTabBgMarginLeft = photosTabMarginLeft - 1 * GAP;
                int photosTabBgMarginTop = photosTabMarginTop - 1 * GAP;
                int photosTabBgWidth = photosTabText.getWidth() + 2 * GAP;
                int photosTabBgHeight = photosTabText.getHeight() + 2 * GAP;
                // The touch area starts 2 gaps left of the background, shares its top, and ends
                // one gap beyond its right and bottom. Example: gap 10 and 120x40 text at
                // (480,600) give a background of x 470 to 610 and y 590 to 650, and a touch area
                // of x 450 to 620 and y 590 to 660.
                Rect bounds = new Rect(photosTabBgMarginLeft - 2 * GAP,
                        photosTabBgMarginTop + 0,
                        photosTabMarginLeft + photosTabText.getWidth() + 2 * GAP,
                        photosTabMarginTop + photosTabText.getHeight() + 2 * GAP);
                photosTabText.setClickBounds(bounds);
                // The background is drawn first so the tab text lies on top of it.
                photosTabBg.draw(canvas, photosTabBgMarginLeft, photosTabBgMarginTop, photosTabBgWidth, photosTabBgHeight);
                photosTabText.draw(canvas, photosTabMarginLeft, photosTabMarginTop);
            }
        }
    }

    public void putAnimation(GLView renderQueue, int index, Animation2 animation) {
        // A null view or animation is ignored and leaves existing entries untouched.
        if (renderQueue == null || animation == null) {
            return;
        }
        if (slotAnimations == null) {
            slotAnimations = new HashMap<>();
        }
        // Only one view is kept, so every stored animation invalidates the view from the latest
        // call.
        this.renderQueue = renderQueue;
        slotAnimations.put(index, animation);
        animation.start();
        // Starting the animation and invalidating at once makes the next frame pick it up in
        // drawSlot or drawAnimatedSlot.
        this.renderQueue.invalidate();
    }

    protected void drawSelectedSlot(GLCanvas canvas, int x) {
        int iconW = selectedMarkIcon.getWidth();
        int iconH = selectedMarkIcon.getHeight();
        int offset = resources.getDimensionPixelOffset(R.dimen.album_slot_view_top_space);
        // The mark is inset by the slot top space on both axes, at the icon's own size.
        selectedMarkIcon.draw(canvas,
                offset,
                offset,
                iconW,
                iconH);
    }

    protected void drawUnselectedSlot(GLCanvas canvas, int x) {
        int iconW = unselectedMarkIcon.getWidth();
        int iconH = unselectedMarkIcon.getHeight();
        int offset = resources.getDimensionPixelOffset(R.dimen.album_slot_view_top_space);
        // Same placement as drawSelectedSlot, using the unchecked mark.
        unselectedMarkIcon.draw(canvas,
                offset,
                offset,
                iconW,
                iconH);
    }

    protected void drawCornerCloud(GLCanvas canvas, int width, int height) {
        if (cloudCornerIcon != null) {
            int iconH = cloudCornerIcon.getHeight();
            int iconW = cloudCornerIcon.getWidth();
            // On small slots the ratio rule gives the same half-size, bottom-left placement as the
            // other badges. Otherwise the icon sits at full size in the top-right corner, one
            // pixel above the top, with no gradient.
            float f = ((float) cloudCornerIcon.getWidth()) / (float) width;

            if (f >= 0.3f) {
                int itemWidth = Math.round(cloudCornerIcon.getWidth() * 0.5f);
                int itemHeight = Math.round(cloudCornerIcon.getHeight() * 0.5f);
                cloudCornerIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
            } else {
                cloudCornerIcon.draw(canvas, width - iconW, -1, iconW, iconH);
            }
        }
    }

    public void drawCloudStatus(GLCanvas canvas, String title, String info, Activity activity) {
        // The activity is cast only after the null check further down.
        boolean bDrawNumTxt = false;
        boolean bDrawNoSpaceTxt = false;

        // The three early returns share one cleanup: the count and tip textures are recycled and
        // the no-space link is unregistered, recycled and dropped, so a later visible frame
        // rebuilds it.
        if (!GalleryAppImpl.getInstance().isDesktopFlag()) {
            countTipsText.recycle();
            cloudTipsText.recycle();
            if (cloudNoSpaceText != null) {
                GLRoot.getInstance().unregister(cloudNoSpaceText);
                cloudNoSpaceText.recycle();
                cloudNoSpaceText = null;
            }
            return;
        }
        if (GalleryAppImpl.getInstance().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            countTipsText.recycle();
            cloudTipsText.recycle();
            if (cloudNoSpaceText != null) {
                GLRoot.getInstance().unregister(cloudNoSpaceText);
                cloudNoSpaceText.recycle();
                cloudNoSpaceText = null;
            }
            return;
        }
        if (activity == null || GalleryUtils.isHeaderHidden(activity)) {
            countTipsText.recycle();
            cloudTipsText.recycle();
            if (cloudNoSpaceText != null) {
                GLRoot.getInstance().unregister(cloudNoSpaceText);
                cloudNoSpaceText.recycle();
                cloudNoSpaceText = null;
            }
            return;
        }


        // The cast requires the activity to be an AbstractGalleryActivity, and it runs only after
        // the null check above.
        CloudTipLayoutController tipLayoutController = ((AbstractGalleryActivity) activity).getCloudTipController();
        CloudManager manager = ((AbstractGalleryActivity) activity).getCloudManager();
        int status = tipLayoutController.getCloudSyncState();

        // Non-empty info takes priority: the count texture is rebuilt from it, and the no-space
        // link is not created on this call.
        if (!TextUtils.isEmpty(info)) {
            bDrawNumTxt = true;
            countTipsText = StringTexture.newInstance(info, GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.cloud_tips_text_size),
                    GalleryAppImpl.getInstance().getResources().getColor(R.color.cloud_tip_color), false);
        } else if (status == 2) {
            // The no-space link is created and registered only once and then kept across frames
            // until a click or an early return removes it.
            if (cloudNoSpaceText == null) {
                cloudNoSpaceText = StringTexture.newInstance(resources.getString(R.string.cloud_no_space_title2),
                        GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.cloud_tips_text_size),
                        GalleryAppImpl.getInstance().getResources().getColor(R.color.thumb_selected_bg), false);
                cloudNoSpaceText.setClickCallback(new StringTexture.StringTextureCallback() {
                    @Override
                    public void onClick() {
                        // The purchasing page opens only for a logged-in, security-checked
                        // account, but the link is removed on every click.
                        if (manager.isLogin() && manager.isLoginAndSecurity(true)) {
                            manager.showPurchasingPage();
                        }
                        GLRoot.getInstance().unregister(cloudNoSpaceText);
                        cloudNoSpaceText.recycle();
                        cloudNoSpaceText = null;
                    }
                });
                GLRoot.getInstance().register(cloudNoSpaceText);
            }
            bDrawNoSpaceTxt = true;
        }

        // The title texture is rebuilt from the given title on each call.
        cloudTipsText = StringTexture.newInstance(title, GalleryAppImpl.getInstance().getResources().getDimensionPixelSize(R.dimen.cloud_tips_text_size),
                GalleryAppImpl.getInstance().getResources().getColor(R.color.cloudsync_tips_text_color), false);
        int numTopMargin = resources.getDimensionPixelOffset(R.dimen.widget_title_margin_top);
        int cloudTopMargin = 0;
        // With the WIDGETTITLE feature on, the raw margins are used; otherwise the list layout's
        // top margin is subtracted from both.
        if (FeatureFlags.isEnabled(FeatureFlags.Feature.WIDGETTITLE)) {
            numTopMargin = resources.getDimensionPixelOffset(R.dimen.num_tips_margin_top);
            cloudTopMargin = resources.getDimensionPixelOffset(R.dimen.cloud_tips_margin_top);
        } else {
            numTopMargin = resources.getDimensionPixelOffset(R.dimen.num_tips_margin_top) - resources.getDimensionPixelOffset(R.dimen.listlayout_margin_top);
            cloudTopMargin = resources.getDimensionPixelOffset(R.dimen.cloud_tips_margin_top) - resources.getDimensionPixelOffset(R.dimen.listlayout_margin_top);
        }
        // The first early return requires isDesktopFlag, so this is 255 unless the flag changes
        // during the call.
        int alpha = (GalleryAppImpl.getInstance().isDesktopFlag() ? 255 : 0);
        if (bDrawNumTxt && countTipsText != null) {
            // Centred on the screen width, not on a view. Example: screen 1080 and 300 px text
            // give x = 390. The count goes at numTopMargin and the title below it at
            // cloudTopMargin.
            int marginLeft = (GalleryUtils.getScreenWidth() - countTipsText.getWidth()) / 2;
            countTipsText.draw(canvas, marginLeft, numTopMargin);
            marginLeft = (GalleryUtils.getScreenWidth() - cloudTipsText.getWidth()) / 2;
            cloudTipsText.setAlpha(alpha);
            cloudTipsText.draw(canvas, marginLeft, cloudTopMargin);
        } else if (bDrawNoSpaceTxt && cloudNoSpaceText != null && status == 2
                && TextUtils.equals(title, resources.getString(R.string.cloud_no_space_title1))) {
            // Example: a 400 px title and margins of 24 and 8 put the link at x = 432. Its click
            // bounds match exactly the area it is drawn in.
            int drawX = cloudTipsText.getWidth() + resources.getDimensionPixelOffset(R.dimen.widget_title_margin_top) + resources.getDimensionPixelOffset(R.dimen.cloud_sync_icon_margin_top);
            cloudNoSpaceText.setAlpha(alpha);
            cloudNoSpaceText.draw(canvas, drawX, numTopMargin);
            cloudNoSpaceText.setClickBounds(new Rect(drawX + 0, numTopMargin + 0, drawX + cloudNoSpaceText.getWidth(), numTopMargin + cloudNoSpaceText.getHeight()));

            drawX = resources.getDimensionPixelOffset(R.dimen.widget_title_margin_top);
            cloudTipsText.setAlpha(alpha);
            cloudTipsText.draw(canvas, drawX, numTopMargin);
        } else {
            // Without a count or no-space link, only the title is drawn, centred at
            // cloudTopMargin.
            int marginLeft = (GalleryUtils.getScreenWidth() - cloudTipsText.getWidth()) / 2;
            cloudTipsText.setAlpha(alpha);
            cloudTipsText.draw(canvas, marginLeft, cloudTopMargin);
            Logger.debug("TAG", " |mCloudTipsStringTexture " +
                    "|marginLeft = " + marginLeft + " |margetTop = " + cloudTopMargin + " |bDrawNoSpaceTxt = "
                    + bDrawNoSpaceTxt + " |bDrawNumTxt = " + bDrawNumTxt + " |mCloudTipsStringTexture = " + cloudTipsText.getText() + " |");
        }
    }

    protected void drawAnimatedSlot(GLCanvas canvas, int index, Texture content, int width, int height, int rotation) {
        canvas.save(2);
        boolean needRequestRender = false;
        if (index > -1 && slotAnimations != null) {
            Animation2 animation = slotAnimations.get(index);
            if (animation != null) {
                long now = FrameClock.now();
                // Same animation step as in drawSlot: finish is called once the animation stops
                // progressing, and the next frame is requested only while it runs.
                needRequestRender = animation.calculate(now) && animation.isAnimating();
                if (!needRequestRender) {
                    animation.finish();
                }
                animation.apply(canvas, content, width, height, rotation);
            }
        }
        int w = Math.min(width, height);
        if (rotation != 0) {
            canvas.translate(w / 2, w / 2);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-w / 2, -w / 2);
        }
        // Scales the content to fit a square of the shorter slot side while keeping its aspect.
        // Example: 400x300 content in a 200x300 slot gives w = 200, ratios 0.5 and 0.67, so scale
        // 0.5 and a drawn size of 200x150.
        float ratioX = w / (float) content.getWidth();
        float ratioY = w / (float) content.getHeight();
        float ratio = Math.min(ratioX, ratioY);
        canvas.scale(ratio, ratio, 1);
        // The content is drawn at its own size, and the canvas scale set above does the fitting.
        content.draw(canvas, 0, 0);
        canvas.restore();
        if (needRequestRender) {
            renderQueue.invalidate();
        }
    }


    protected void drawFastVideo(GLCanvas canvas, int width, int height) {
        int iconH = fastVideoIcon.getHeight();
        int iconW = fastVideoIcon.getWidth();
        // Same badge rule as drawPanoIcon, with the full-size icon at x = 0.
        float f = ((float) fastVideoIcon.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(fastVideoIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(fastVideoIcon.getHeight() * 0.5f);
            fastVideoIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            fastVideoIcon.draw(canvas, 0, height - iconH - 12, iconW, iconH);
        }
    }

    protected void drawGifIcon(GLCanvas canvas, int width, int height) {
        int iconH = gifIcon.getHeight();
        int iconW = gifIcon.getWidth();
        // Same badge rule, with the full-size icon inset 12 px from the left as well as 12 px
        // above the bottom.
        float f = ((float) gifIcon.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(gifIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(gifIcon.getHeight() * 0.5f);
            gifIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            gifIcon.draw(canvas, 12, height - iconH - 12, iconW, iconH);
        }
    }

    protected void drawHdrPlusIcon(GLCanvas canvas, int width, int height) {
        int playIconH = hdrPlusIcon.getHeight();
        int playIconW = hdrPlusIcon.getWidth();
        // Same badge rule, with the full-size icon at x = 0.
        float f = ((float) hdrPlusIcon.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(hdrPlusIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(hdrPlusIcon.getHeight() * 0.5f);
            hdrPlusIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            hdrPlusIcon.draw(canvas, 0, height - playIconH - 12, playIconW, playIconH);
        }
    }

    protected void drawHdrIcon(GLCanvas canvas, int width, int height) {
        int iconH = hdrIcon.getHeight();
        int iconW = hdrIcon.getWidth();
        // Same badge rule as drawHdrPlusIcon, with the full-size icon at x = 0.
        float f = ((float) hdrIcon.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(hdrIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(hdrIcon.getHeight() * 0.5f);
            hdrIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            hdrIcon.draw(canvas, 0, height - iconH - 12, iconW, iconH);
        }
    }

    protected void drawVideoIcon(GLCanvas canvas, int width, int height) {
        int iconH = videoIcon.getHeight();
        int iconW = videoIcon.getWidth();
        // Same badge rule as drawGifIcon, with the full-size icon inset 12 px from the left and 12
        // px above the bottom.
        float f = ((float) videoIcon.getWidth()) / (float) width;

        if (f >= 0.3f) {
            int itemWidth = Math.round(videoIcon.getWidth() * 0.5f);
            int itemHeight = Math.round(videoIcon.getHeight() * 0.5f);
            videoIcon.draw(canvas, 6, height - itemHeight - 6, itemWidth, itemHeight);
        } else {
            drawBottomGradient(canvas, width, height);
            videoIcon.draw(canvas, 12, height - iconH - 12, iconW, iconH);
        }
    }
}
