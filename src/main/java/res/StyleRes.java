/*
 * Aliases style resource IDs from the app's R class: popup window animations, action dialog
 * animations, and themes and text appearances for the dialogs, popups, bottom bar and toolbar.
 * Each value is an ID to pass wherever a style or theme is expected, such as a Dialog constructor,
 * Window.setWindowAnimations or setTextAppearance.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class StyleRes {
    /**
     * Four popup animations, one per corner named in the R style. Nothing here ties a corner to a
     * screen position, so the code showing the popup picks one.
     */
    public static final int ANIMATION_LEFT_BOTTOM = R.style.Animation_Zui_Popup_LeftBottom;
    public static final int ANIMATION_LEFT_TOP = R.style.Animation_Zui_Popup_LeftTop;
    public static final int ANIMATION_RIGHT_BOTTOM = R.style.Animation_Zui_Popup_RightBottom;
    public static final int ANIMATION_RIGHT_TOP = R.style.Animation_Zui_Popup_RightTop;
    public static final int ActionDialogAnimation_Dock = R.style.ActionDialogAnimation_Dock;
    /**
     * Each action dialog animation except Dock comes as an _L_S and a _P_S style. They are
     * separate styles, so the caller chooses one from each pair itself.
     */
    public static final int ActionDialogAnimation_Full_L_S = R.style.ActionDialogAnimation_Full_L_S;
    public static final int ActionDialogAnimation_Full_P_S = R.style.ActionDialogAnimation_Full_P_S;
    public static final int ActionDialogAnimation_Middle_L_S = R.style.ActionDialogAnimation_Middle_L_S;
    public static final int ActionDialogAnimation_Middle_P_S = R.style.ActionDialogAnimation_Middle_P_S;
    public static final int ActionDialogAnimation_Overview_L_S = R.style.ActionDialogAnimation_Overview_L_S;
    public static final int ActionDialogAnimation_Overview_P_S = R.style.ActionDialogAnimation_Overview_P_S;
    public static final int PopupThemeOverlay = R.style.Theme_Zui_Popup;
    public static final int Widget_BottomBarItem = R.style.Widget_Zui_BottomBarItem;
    public static final int advanceDialogTheme = R.style.Theme_Zui_PermissionDialog_Advance;
    public static final int dialogAnimation = R.style.Animation_Zui_Dialog;
    public static final int dialogButton = R.style.Widget_Zui_ActionDialog_Button;
    public static final int overflow_popup = R.style.Theme_Zui_Popup_Overflow;
    public static final int permissionDialogTheme = R.style.Theme_Zui_PermissionDialog;
    public static final int progressDialogTheme = R.style.Theme_Zui_ProgressDialog;
    public static final int responsiveDialogTheme = R.style.Theme_Zui_ResponsiveDialog;
    public static final int themeDefault = R.style.Theme_Zui_Activity;
    public static final int themeHorizontal = R.style.Theme_Zui_Activity_Horizontal;
    public static final int toolbar_subtitle_appearance = R.style.TextAppearance_Zui_Toolbar_Subtitle;
    public static final int toolbar_title_appearance = R.style.TextAppearance_Zui_Toolbar_Title;

    /**
     * Private so the class cannot be instantiated.
     */
    private StyleRes() {
    }
}
