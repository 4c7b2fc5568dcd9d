/*
 * Builds the pixel, column and colour values for a time-grouped photo grid from resources.
 * getInstance reads the activity's view mode and configuration orientation, constructs a new
 * config on every call, replaces the static instance and records the mode. The constructor first
 * picks landscape or portrait gaps, margins and label heights, using the small-screen check for
 * the landscape gap. It then fills the column counts, gaps and margins named for day, month and
 * year, together with the remaining label-style values. Every config gets its own LayoutState and
 * SlotStyle objects.
 */
package com.motorola.cn.gallery.app;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.motorola.cn.gallery.R;

import app.group.ActivityStateUtils;
import app.listlayout.LocalTimeAlbumSlotRenderer;
import app.listlayout.LocalTimeSlotView;

public class LocalTimeAlbumConfig {
    /**
     * Holds the most recently built config; each getInstance call replaces it.
     */
    private static LocalTimeAlbumConfig sInstance;
    private AbstractGalleryActivity.ViewMode dataManager;
    private int orientation;
    public int placeholderColor;
    public LocalTimeSlotView.LayoutState slotLayout;
    public LocalTimeAlbumSlotRenderer.SlotStyle labelStyle;
    /**
     * Synchronized so that sInstance and its mode are set together. A new config is built each
     * time, so calling it after a configuration change picks up the new orientation.
     */
    public static synchronized LocalTimeAlbumConfig getInstance(AbstractGalleryActivity context) {
        AbstractGalleryActivity abstractGalleryActivity = context;
        AbstractGalleryActivity.ViewMode mode = abstractGalleryActivity.getViewMode();
        Resources resources = abstractGalleryActivity.getResources();
        Configuration configuration = resources.getConfiguration();
        sInstance = new LocalTimeAlbumConfig(context, configuration.orientation);
        sInstance.dataManager = mode;
        return sInstance;
    }

    /**
     * Reads only resources and the small-screen check from the context, so any Context works here.
     */
    private LocalTimeAlbumConfig(Context context, int orientation) {
        this.orientation = orientation;
        Resources r = context.getResources();
        placeholderColor = r.getColor(R.color.album_placeholder);

        slotLayout = new LocalTimeSlotView.LayoutState();
        labelStyle = new LocalTimeAlbumSlotRenderer.SlotStyle();
        context.getResources().getConfiguration();

        // In landscape the slot gap also depends on the small-screen check; in portrait the gap
        // ignores it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ActivityStateUtils.isSmallScreen(context)) {
                slotLayout.slotGap = r.getDimensionPixelSize(R.dimen.local_time_album_slot_gap_divider_land);
            } else {
                slotLayout.slotGap = r.getDimensionPixelSize(R.dimen.local_time_album_slot_gap_divider_small_screen);
            }
            slotLayout.paddingLeft = r.getDimensionPixelSize(R.dimen.local_time_album_margin_left_land);
            slotLayout.paddingRight = r.getDimensionPixelSize(R.dimen.local_time_album_margin_right_land);
            labelStyle.thumbnailSize = r.getColor(R.color.localtime_label_bg);
            labelStyle.shadowSize = r.getDimensionPixelSize(R.dimen.local_time_album_title_font_size);
            labelStyle.dividerHeight = r.getDimensionPixelSize(R.dimen.local_time_album_location_font_size);
            labelStyle.rowHeight = r.getDimensionPixelSize(R.dimen.local_time_album_label_background_height_land);
            // rowHeight and slotLayout.timeLabelWidth are read from the same dimension in each branch, so
            // they always hold the same value.
            slotLayout.timeLabelWidth = r.getDimensionPixelSize(R.dimen.local_time_album_label_background_height_land);
        } else {
            slotLayout.slotGap = r.getDimensionPixelSize(R.dimen.local_time_album_slot_gap_divider_port);
            slotLayout.paddingLeft = r.getDimensionPixelSize(R.dimen.local_time_album_margin_left_port);
            slotLayout.paddingRight = r.getDimensionPixelSize(R.dimen.local_time_album_margin_right_port);
            labelStyle.thumbnailSize = r.getColor(R.color.localtime_label_bg);
            labelStyle.shadowSize = r.getDimensionPixelSize(R.dimen.local_time_album_title_font_size);
            labelStyle.dividerHeight = r.getDimensionPixelSize(R.dimen.local_time_album_location_font_size);
            labelStyle.rowHeight = r.getDimensionPixelSize(R.dimen.local_time_album_label_background_height);
            slotLayout.timeLabelWidth = r.getDimensionPixelSize(R.dimen.local_time_album_label_background_height);
        }
        // Values from here on do not depend on orientation; only landDayColumns varies, and it
        // follows the small-screen check.
        labelStyle.orientationPadding = r.getDimensionPixelSize(R.dimen.local_time_album_time_lable_margin_left);
        slotLayout.portDayColumns = r.getInteger(R.integer.local_time_album_cols_port);
        // On small screens the landscape day count comes from small_screen_cols; the portrait,
        // month and year counts are unaffected.
        if (!ActivityStateUtils.isSmallScreen(context)) {
            slotLayout.landDayColumns = r.getInteger(R.integer.local_time_album_cols_land);
        } else {
            slotLayout.landDayColumns = r.getInteger(R.integer.small_screen_cols);
        }
        slotLayout.landMonthColumns = r.getInteger(R.integer.local_time_album_month_cols_land);
        slotLayout.portMonthColumns = r.getInteger(R.integer.local_time_album_month_cols_port);
        // The month and year gaps and margins are single values used for every orientation and
        // screen size.
        slotLayout.monthSlotGap = r.getDimensionPixelSize(R.dimen.local_time_album_month_slot_gap_divider);
        slotLayout.monthPaddingLeft = r.getDimensionPixelSize(R.dimen.local_time_album_month_margin_left);
        slotLayout.monthPaddingRight = r.getDimensionPixelSize(R.dimen.local_time_album_month_margin_right);

        slotLayout.landYearColumns = r.getInteger(R.integer.local_time_album_year_cols_land);
        slotLayout.portYearColumns = r.getInteger(R.integer.local_time_album_year_cols_port);
        slotLayout.yearSlotGap = r.getDimensionPixelSize(R.dimen.local_time_album_year_slot_gap_divider);
        slotLayout.yearPaddingLeft = r.getDimensionPixelSize(R.dimen.local_time_album_year_margin_left);
        slotLayout.yearPaddingRight = r.getDimensionPixelSize(R.dimen.local_time_album_year_margin_right);
        slotLayout.timeLabelHeight = r.getDimensionPixelSize(R.dimen.local_time_albut_time_change_label_height);
        // bottomLabelHeight reuses the tab height dimension, so it changes whenever that dimension
        // does.
        slotLayout.bottomLabelHeight = r.getDimensionPixelSize(R.dimen.tab_height);
        labelStyle.titleSize = r.getDimensionPixelSize(R.dimen.albumset_title_offset);
        labelStyle.subtitleSize = r.getDimensionPixelSize(R.dimen.albumset_count_offset);
        labelStyle.selectionPadding = r.getDimensionPixelSize(R.dimen.local_time_album_count_font_size);
        labelStyle.iconLeft = r.getDimensionPixelSize(R.dimen.albumset_title_right_margin);
        labelStyle.cornerRadius = r.getDimensionPixelSize(R.dimen.albumset_icon_size);
        labelStyle.borderWidth = r.getColor(R.color.albumset_label_text_color);
        labelStyle.borderColor = r.getColor(R.color.black);

        // Takes the display width from the resources' metrics at construction, so it changes only
        // when getInstance is called again.
        labelStyle.badgeSize = r.getDisplayMetrics().widthPixels;
        labelStyle.showBadge = false;

        labelStyle.iconGap = r.getDimensionPixelSize(R.dimen.local_time_album_label_background_height);
        labelStyle.textGap = r.getDimensionPixelSize(R.dimen.local_time_contiunous_label_title_font_size_day);
        labelStyle.paddingBottom = r.getDimensionPixelSize(R.dimen.local_time_contiunous_label_title_font_size_month);
        labelStyle.paddingTop = r.getColor(R.color.transparent);
        labelStyle.contentLeft = r.getColor(R.color.white);
        labelStyle.contentTop = r.getColor(R.color.video_duration_color);
        labelStyle.contentRight = r.getDimensionPixelSize(R.dimen.local_time_album_duration_font_size_day);
        labelStyle.contentBottom = r.getDimensionPixelSize(R.dimen.local_time_album_duration_font_size_month);

        labelStyle.iconSpacing = r.getDimensionPixelSize(R.dimen.albumset_category_line_marginLeft);
        labelStyle.infoX = r.getDimensionPixelSize(R.dimen.local_time_line_marginBottom);
        labelStyle.infoY = r.getDimensionPixelSize(R.dimen.local_time_line_marginRight);
        labelStyle.infoAlpha = r.getDimensionPixelSize(R.dimen.local_time_line_marginRight_select);
    }
}
