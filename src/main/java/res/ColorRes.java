/*
 * Colour resource ids under fixed names; each value is an id, and the colour itself needs a lookup
 * such as Resources.getColor.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class ColorRes {
    public static final int BACKGROUND = R.color.zui_popup_background;
    public static final int bottom_bar_text_disabled = R.color.zui_bottom_bar_text_disabled;
    public static final int cardBackgroundColor = R.color.zui_card_background;
    public static final int categoryTitleColor = R.color.zui_category_title;
    /**
     * Comes from a permission_ resource rather than a zui_ one, unlike most fields here.
     */
    public static final int defaultBackgroundColor = R.color.permission_dialog_background;
    public static final int edit_header_action_text = R.color.zui_edit_header_action_text;
    public static final int edit_header_count_text = R.color.zui_edit_header_count_text;
    public static final int linkColor = R.color.permission_link;
    public static final int list_text = R.color.dialog_list_text;
    public static final int pressedBackground = R.color.zui_pressed_background;
    public static final int summaryColor = R.color.zui_preference_summary;
    public static final int titleColor = R.color.zui_preference_title;

    /**
     * Private so the class cannot be instantiated; only its static fields are meant to be used.
     */
    private ColorRes() {
    }
}
