/*
 * Drawable resource ids under fixed names; each value is an id, and the drawable itself needs a
 * lookup such as Resources.getDrawable with the current theme.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class DrawableRes {
    public static final int ARROW = R.drawable.zui_popup_arrow;
    public static final int adaptive_dialog_background_zui = R.drawable.adaptive_dialog_background_zui;
    public static final int edit_header_icon = R.drawable.zui_edit_header_icon;
    /**
     * Normal and error backgrounds of the input field are two ids; switching between them is left
     * to the caller.
     */
    public static final int input_background = R.drawable.alert_dialog_input_background;
    public static final int input_error_background = R.drawable.alert_dialog_input_error_background;
    /**
     * Preset 0 has three icons (0 to 2), while presets 1 to 4 have two each, so an index-based
     * reader must not assume the same count for every preset.
     */
    public static final int preset0Icon0 = R.drawable.action_dialog_preset0_icon0;
    public static final int preset0Icon1 = R.drawable.action_dialog_preset0_icon1;
    public static final int preset0Icon2 = R.drawable.action_dialog_preset0_icon2;
    public static final int preset1Icon0 = R.drawable.action_dialog_preset1_icon0;
    public static final int preset1Icon1 = R.drawable.action_dialog_preset1_icon1;
    public static final int preset2Icon0 = R.drawable.action_dialog_preset2_icon0;
    public static final int preset2Icon1 = R.drawable.action_dialog_preset2_icon1;
    public static final int preset3Icon0 = R.drawable.action_dialog_preset3_icon0;
    public static final int preset3Icon1 = R.drawable.action_dialog_preset3_icon1;
    public static final int preset4Icon0 = R.drawable.action_dialog_preset4_icon0;
    public static final int preset4Icon1 = R.drawable.action_dialog_preset4_icon1;
    public static final int progress_indeterminate = R.drawable.zui_progress_indeterminate;
    public static final int seekbar_thumb = R.drawable.zui_seekbar_thumb;
    /**
     * Selected and unselected marks are a pair of separate ids.
     */
    public static final int selectedIcon = R.drawable.action_dialog_selected;
    public static final int unselectedIcon = R.drawable.action_dialog_unselected;

    /**
     * Private so the class cannot be instantiated; only its static fields are meant to be used.
     */
    private DrawableRes() {
    }
}
