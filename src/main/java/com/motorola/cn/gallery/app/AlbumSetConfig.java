/*
 * Builds the pixel, column and colour values for the album-set grid from resources, fitted to the
 * current window width and orientation. getInstance reads the activity's view mode, configuration
 * and window width. On every call it constructs a new config, replaces the static instance with it
 * and records the mode on it. The constructor fills an AlbumSetSlotView.LayoutConfig and an
 * AlbumSetView.AlbumSetStyle. Landscape outside multi-window mode takes the landscape gaps and
 * column count, and every other case takes the portrait ones. The cell size is derived so that the
 * configured columns, the gaps between them and both side paddings fill the width.
 */
package com.motorola.cn.gallery.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.ui.AlbumSetView;
import com.motorola.cn.gallery.ui.AlbumSetSlotView;

import app.group.ActivityStateUtils;
import app.group.Logger;

public class AlbumSetConfig {
    /**
     * Holds the most recently built config; each getInstance call overwrites it rather than
     * reusing it.
     */
    private static AlbumSetConfig sInstance;
    private AbstractGalleryActivity.ViewMode dataManager;
    public int paddingTop;
    public int paddingBottom;
    public int placeholderColor;
    public AlbumSetSlotView.LayoutConfig slotLayout;
    public AlbumSetView.AlbumSetStyle labelStyle;
    private int orientation;

    /**
     * Synchronized so that concurrent callers cannot interleave replacing sInstance with setting
     * its mode. It never returns an earlier instance, so calling it again after a rotation or
     * resize yields values for the new configuration.
     */
    public static synchronized AlbumSetConfig getInstance(AbstractGalleryActivity context ) {
        AbstractGalleryActivity abstractGalleryActivity = context;
        AbstractGalleryActivity.ViewMode mode = abstractGalleryActivity.getViewMode();
        Resources resources = abstractGalleryActivity.getResources();
        Configuration configuration = resources.getConfiguration();
        int screenWidth;
        // WindowMetrics exists only from Android 11 (API 30); earlier releases fall back to the
        // default display's width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
             screenWidth =  abstractGalleryActivity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        } else {
             screenWidth = abstractGalleryActivity.getWindowManager().getDefaultDisplay().getWidth();
        }
        Logger.log("Config", " screen width::" + screenWidth + " orientation::" + configuration.orientation);
        sInstance = new AlbumSetConfig(context, configuration.orientation, screenWidth);
        sInstance.dataManager = mode;
        return sInstance;
    }

    /**
     * The context must be an AbstractGalleryActivity, because it is cast to one below and any
     * other Context would throw ClassCastException.
     */
    private AlbumSetConfig(Context context, int orientation, int screenWidth) {
        Resources r = context.getResources();
        placeholderColor = r.getColor(R.color.albumset_placeholder);
        paddingTop = r.getDimensionPixelSize(R.dimen.albumset_padding_top);
        paddingBottom = r.getDimensionPixelSize(R.dimen.albumset_padding_bottom);
        this.orientation = orientation;

        slotLayout = new AlbumSetSlotView.LayoutConfig();
        slotLayout.rowsLand = r.getInteger(R.integer.albumset_rows_land);
        slotLayout.rowsPort = r.getInteger(R.integer.albumset_rows_port);
        slotLayout.landscapeColumns = r.getInteger(R.integer.albumset_cols_land);
        slotLayout.portraitColumns = r.getInteger(R.integer.albumset_cols_port);
        AbstractGalleryActivity activity = (AbstractGalleryActivity) context;
        context.getResources().getConfiguration();

        // A landscape device in multi-window mode takes the portrait branch, so its columns come
        // from the portrait count.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !ActivityStateUtils.isInMultiWindowMode(activity)) {
            slotLayout.gapX = r.getDimensionPixelSize(R.dimen.albumset_slot_width_gap_land);
            slotLayout.gapY = r.getDimensionPixelSize(R.dimen.albumset_slot_height_gap_land);
            slotLayout.horizontalPadding = r.getDimensionPixelSize(R.dimen.albumset_slot_margin_left_land);
            slotLayout.horizontalPadding = r.getDimensionPixelSize(R.dimen.albumset_slot_margin_left_right);
            int availableWidth = screenWidth - slotLayout.horizontalPadding - slotLayout.horizontalPadding;
            // The cell width is the space left after both paddings and the gaps between columns,
            // shared equally and truncated. For example, a 2400 px width, 40 px padding, a 16 px
            // gap and 4 columns give (2320 - 48) / 4 = 568, then 558 after subtracting 10. A
            // column count of zero would throw ArithmeticException.
            slotLayout.labelTop = (availableWidth - slotLayout.gapX * (slotLayout.landscapeColumns - 1) ) / slotLayout.landscapeColumns - 10;
            if (ActivityStateUtils.isSmallScreen(activity)) {
                // On small screens the bottom is the cell width scaled by the resource slot
                // height-to-width ratio. The float cast keeps that ratio from truncating, so a
                // 300/200 ratio turns 558 into 837.
                slotLayout.labelBottom = (int) ((float)r.getDimensionPixelSize(R.dimen.albumset_slot_height)/r.getDimensionPixelSize(R.dimen.albumset_slot_width) * slotLayout.labelTop);
            } else {
                // On other screens a fixed title strip is added below a cell of that width.
                slotLayout.labelBottom = slotLayout.labelTop + context.getResources().getDimensionPixelSize(R.dimen.albumset_slot_bottom_left_for_title);
            }
        } else {
            slotLayout.gapX = r.getDimensionPixelSize(R.dimen.albumset_slot_width_gap);
            slotLayout.gapY = r.getDimensionPixelSize(R.dimen.albumset_slot_height_gap);
            slotLayout.horizontalPadding = r.getDimensionPixelSize(R.dimen.albumset_slot_margin_left_right);
            slotLayout.horizontalPadding = r.getDimensionPixelSize(R.dimen.albumset_slot_margin_left_right);
            int availableWidth = screenWidth - slotLayout.horizontalPadding - slotLayout.horizontalPadding;
            // This uses the same formula with the portrait column count and without the 10 px
            // reduction. For example, 1080 px, 24 px padding, an 8 px gap and 3 columns give (1032
            // - 16) / 3 = 338.
            slotLayout.labelTop = (availableWidth - slotLayout.gapX * (slotLayout.portraitColumns - 1) ) / slotLayout.portraitColumns;
            slotLayout.labelBottom = slotLayout.labelTop + context.getResources().getDimensionPixelSize(R.dimen.albumset_slot_bottom_left_for_title);
        }

        slotLayout.spacing = r.getDimensionPixelSize(R.dimen.albumset_category_line_marginLeft);
        slotLayout.bottomOffset = r.getDimensionPixelSize(R.dimen.albumset_category_line_marginBottom);
        slotLayout.topMargin = r.getDimensionPixelSize(R.dimen.albumset_category_first_lable_height);
        slotLayout.labelHeight = r.getDimensionPixelSize(R.dimen.albumset_category_lable_height);

        // The style object, like slotLayout, is new for every config, so a config returned earlier
        // is not altered by a later getInstance.
        labelStyle = new AlbumSetView.AlbumSetStyle();
        labelStyle.labelMarginTop = r.getDimensionPixelSize(R.dimen.albumset_label_background_height);
        labelStyle.thumbWidth = r.getDimensionPixelSize(R.dimen.albumset_title_offset);
        labelStyle.thumbHeight = r.getDimensionPixelSize(R.dimen.albumset_count_offset);
        labelStyle.labelFontSize = r.getDimensionPixelSize(R.dimen.albumset_title_font_size);
        labelStyle.titleFontSize = r.getDimensionPixelSize(R.dimen.albumset_count_font_size);
        labelStyle.padding = r.getDimensionPixelSize(R.dimen.albumset_left_margin);
        labelStyle.borderWidth = r.getDimensionPixelSize(R.dimen.albumset_title_right_margin);
        labelStyle.cornerRadius = r.getDimensionPixelSize(R.dimen.albumset_icon_size);
        labelStyle.shadowWidth = r.getColor(R.color.albumset_label_background);
        labelStyle.labelColor = r.getColor(R.color.albumset_label_title);
        labelStyle.titleColor = r.getColor(R.color.albumset_label_count);
        labelStyle.shadowColor = r.getColor(R.color.albumset_category_devider_line_color);
        labelStyle.shadowY = 2;
        labelStyle.shadowX = 1080;
    }
}
