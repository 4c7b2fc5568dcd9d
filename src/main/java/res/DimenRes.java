/*
 * Dimension resource ids under fixed names, from the zui_, alert_dialog_, action_dialog_ and
 * responsive_dialog_ groups. Each value is an id; the size in pixels comes from a lookup such as
 * getDimensionPixelSize on the current Resources, so it follows the device density and any
 * configuration-qualified resource values.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class DimenRes {
    /**
     * The upper-case fields all point at zui_popup_ dimensions; the camel-case and snake-case
     * fields below point at the other groups.
     */
    public static final int ACTION_BAR_HEIGHT = R.dimen.zui_popup_action_bar_height;
    public static final int CONTENT_PADDING = R.dimen.zui_popup_content_padding;
    public static final int CORNER_RADIUS = R.dimen.zui_popup_corner_radius;
    public static final int HORIZONTAL_PADDING = R.dimen.zui_popup_horizontal_padding;
    public static final int MARGIN = R.dimen.zui_popup_margin;
    /**
     * Portrait and landscape heights are two separate ids, so the reader has to pick one for the
     * current orientation.
     */
    public static final int MAX_HEIGHT = R.dimen.zui_popup_max_height;
    public static final int MAX_HEIGHT_LANDSCAPE = R.dimen.zui_popup_max_height_landscape;
    public static final int MAX_WIDTH = R.dimen.zui_popup_max_width;
    public static final int MIN_WIDTH = R.dimen.zui_popup_min_width;
    public static final int VERTICAL_MARGIN = R.dimen.zui_popup_vertical_margin;
    public static final int arrowHeight = R.dimen.zui_preference_arrow_height;
    public static final int arrowWidth = R.dimen.zui_preference_arrow_width;
    public static final int bottom_bar_text_size = R.dimen.zui_bottom_bar_text_size;
    public static final int bottom_bar_text_size_with_image = R.dimen.zui_bottom_bar_text_size_with_image;
    public static final int bottom_gap = R.dimen.alert_dialog_bottom_gap;
    public static final int bottom_spacing = R.dimen.alert_dialog_bottom_spacing;
    /**
     * Stored as a dimension resource even though it is named as a factor, so the number read
     * depends on the unit in the resource and on the method used to read it.
     */
    public static final int bounceInterpolatorFactor = R.dimen.zui_bounce_interpolator_factor;
    public static final int bounceOffset = R.dimen.zui_bounce_offset;
    public static final int cardCornerRadius = R.dimen.zui_card_corner_radius;
    public static final int categoryPaddingVertical = R.dimen.zui_category_padding_vertical;
    public static final int checkHiddenMargin = R.dimen.zui_check_hidden_margin;
    public static final int checkedRegionOffset = R.dimen.zui_checked_region_offset;
    public static final int compact_height = R.dimen.alert_dialog_compact_height;
    /**
     * Default size of the action dialog, as a width and height pair of separate ids.
     */
    public static final int defaultHeight = R.dimen.action_dialog_default_height;
    public static final int defaultWidth = R.dimen.action_dialog_default_width;
    /**
     * The only responsive_dialog_ dimension in the class.
     */
    public static final int dialogMargin = R.dimen.responsive_dialog_margin;
    public static final int edit_header_count_text_size_small = R.dimen.zui_edit_header_count_text_size_small;
    public static final int full_screen_height = R.dimen.alert_dialog_full_screen_height;
    public static final int gap_height = R.dimen.alert_dialog_gap_height;
    public static final int iconSize = R.dimen.action_dialog_icon_size;
    public static final int largePadding = R.dimen.action_dialog_large_padding;
    public static final int large_height = R.dimen.alert_dialog_large_height;
    public static final int listTopPadding = R.dimen.action_dialog_list_top_padding;
    /**
     * The pull and slide values are separate ids, so changing one threshold does not move the
     * matching maximum.
     */
    public static final int maxPullDistance = R.dimen.zui_max_pull_distance;
    public static final int mediumPadding = R.dimen.action_dialog_medium_padding;
    public static final int messageMinHeight = R.dimen.action_dialog_message_min_height;
    public static final int min_check_box_height = R.dimen.alert_dialog_min_check_box_height;
    public static final int panel_padding = R.dimen.alert_dialog_panel_padding;
    public static final int pullItemOffset = R.dimen.zui_pull_item_offset;
    public static final int scroll_margin = R.dimen.alert_dialog_scroll_margin;
    public static final int slideLeftThreshold = R.dimen.zui_slide_left_threshold;
    public static final int slideMaxLeft = R.dimen.zui_slide_max_left;
    public static final int slideMaxRight = R.dimen.zui_slide_max_right;
    public static final int slideRightThreshold = R.dimen.zui_slide_right_threshold;
    public static final int smallPadding = R.dimen.action_dialog_small_padding;
    public static final int toolbar_popup_offset = R.dimen.zui_toolbar_popup_offset;
    public static final int toolbar_popup_offset_zui = R.dimen.zui_toolbar_popup_offset_zui;
    public static final int toolbar_subtitle_height = R.dimen.zui_toolbar_subtitle_height;
    public static final int toolbar_title_spacing = R.dimen.zui_toolbar_title_spacing;
    public static final int toolbar_title_text_size = R.dimen.zui_toolbar_title_text_size;
    /**
     * The alert_dialog_ spacing ids (top, bottom, gap and margins) are separate resources and can
     * be changed one at a time.
     */
    public static final int top_spacing = R.dimen.alert_dialog_top_spacing;

    /**
     * Private so the class cannot be instantiated; only its static fields are meant to be used.
     */
    private DimenRes() {
    }
}
