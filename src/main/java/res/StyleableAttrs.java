/*
 * Aliases the app's styleable arrays and attribute indexes from R for the ZUI views, preferences,
 * dialogs, popup and check box. Each int[] lists attribute IDs to pass to obtainStyledAttributes.
 * Each int after it is an index into the TypedArray that call returns, valid only with the array
 * it belongs to. The field names shorten or rename the R names, so keep each index next to its
 * array when editing.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class StyleableAttrs {
    /**
     * Each int[] field refers to the same array object as its R field, not a copy, so writing to
     * an element changes what every reader of R sees.
     */
    public static final int[] ZuiToolbar = R.styleable.ZuiToolbar;
    public static final int ZuiToolbar_zuiStyle = R.styleable.ZuiToolbar_zuiStyle;
    /**
     * TextView here is the app's ZuiTextView array, not the platform's TextView attributes, and
     * its maxFontScale index belongs only to this array.
     */
    public static final int[] TextView = R.styleable.ZuiTextView;
    public static final int TextView_maxFontScale = R.styleable.ZuiTextView_maxFontScale;
    public static final int[] ListViewX = R.styleable.ZuiListViewX;
    public static final int ListViewX_listItemMode = R.styleable.ZuiListViewX_listItemMode;
    /**
     * The four padding indexes read android:paddingStart, paddingLeft, paddingEnd and paddingRight
     * separately. When both start and left are set, the code reading the TypedArray decides which
     * one wins.
     */
    public static final int ListViewX_paddingStart = R.styleable.ZuiListViewX_android_paddingStart;
    public static final int ListViewX_paddingLeft = R.styleable.ZuiListViewX_android_paddingLeft;
    public static final int ListViewX_paddingEnd = R.styleable.ZuiListViewX_android_paddingEnd;
    public static final int ListViewX_paddingRight = R.styleable.ZuiListViewX_android_paddingRight;
    public static final int[] EditBar = R.styleable.ZuiEditBar;
    public static final int EditBar_enabled = R.styleable.ZuiEditBar_editBarEnabled;
    public static final int[] BottomBarItem = R.styleable.ZuiBottomBarItem;
    public static final int BottomBarItem_image = R.styleable.ZuiBottomBarItem_bottomBarImage;
    /**
     * Indexes with android_ in their R names read platform attributes declared in the app's
     * styleable, so a view's XML sets them under the android namespace.
     */
    public static final int BottomBarItem_text = R.styleable.ZuiBottomBarItem_android_text;
    public static final int BottomBarItem_textColor = R.styleable.ZuiBottomBarItem_android_textColor;
    public static final int BottomBarItem_textSize = R.styleable.ZuiBottomBarItem_android_textSize;
    public static final int BottomBarItem_focused = R.styleable.ZuiBottomBarItem_bottomBarFocused;
    /**
     * BottomBarItem_maxFontScale and TextView_maxFontScale index different arrays and may hold
     * different values even though both read maxFontScale.
     */
    public static final int BottomBarItem_maxFontScale = R.styleable.ZuiBottomBarItem_maxFontScale;
    public static final int[] LayoutStyle = R.styleable.ZuiLayoutStyle;
    public static final int LayoutStyle_compactLayout = R.styleable.ZuiLayoutStyle_compactLayout;
    /**
     * From here on, several indexes drop their array's name: layoutResource and selectable go with
     * categoryAttrs, and entries and entryValues go with listPreferenceAttrs.
     */
    public static final int[] categoryAttrs = R.styleable.ZuiCategoryPreference;
    public static final int layoutResource = R.styleable.ZuiCategoryPreference_android_layout;
    public static final int selectable = R.styleable.ZuiCategoryPreference_android_selectable;
    public static final int[] listPreferenceAttrs = R.styleable.ZuiListPreference;
    public static final int entries = R.styleable.ZuiListPreference_android_entries;
    public static final int entryValues = R.styleable.ZuiListPreference_android_entryValues;
    public static final int[] preferenceCategory = R.styleable.ZuiPreferenceCategory;
    public static final int preferenceCategoryLayout = R.styleable.ZuiPreferenceCategory_zuiCategoryLayout;
    public static final int preferenceCategoryFlag = R.styleable.ZuiPreferenceCategory_zuiCategoryAllowDividerAbove;
    public static final int[] PreferenceView = R.styleable.ZuiPreferenceView;
    public static final int PreferenceView_activatedBackground = R.styleable.ZuiPreferenceView_activatedBackground;
    public static final int PreferenceView_paddingStart = R.styleable.ZuiPreferenceView_android_paddingStart;
    public static final int PreferenceView_paddingEnd = R.styleable.ZuiPreferenceView_android_paddingEnd;
    /**
     * The fallback padding indexes read android:paddingLeft and android:paddingRight, while the
     * two above them read paddingStart and paddingEnd.
     */
    public static final int PreferenceView_fallbackPaddingStart = R.styleable.ZuiPreferenceView_android_paddingLeft;
    public static final int PreferenceView_fallbackPaddingEnd = R.styleable.ZuiPreferenceView_android_paddingRight;
    public static final int[] progressDialog = R.styleable.ProgressDialogLayout;
    /**
     * Both progress-dialog indexes come from the ProgressDialogLayout styleable, whose array field
     * here is named progressDialog.
     */
    public static final int progressDialogLayout = R.styleable.ProgressDialogLayout_progressLayout;
    public static final int progressDialogHorizontalLayout = R.styleable.ProgressDialogLayout_horizontalProgressLayout;
    public static final int[] actionDialog = R.styleable.ActionDialog;
    /**
     * The seven indexes from layout through iconSize belong to actionDialog. They carry no prefix,
     * so maxWidth here is a different index from InputAlertDialog_maxWidth and MAX_WIDTH.
     */
    public static final int layout = R.styleable.ActionDialog_actionDialogLayout;
    public static final int darkLayout = R.styleable.ActionDialog_actionDialogDarkLayout;
    public static final int itemLayout = R.styleable.ActionDialog_actionItemLayout;
    public static final int divider = R.styleable.ActionDialog_actionDivider;
    public static final int maxWidth = R.styleable.ActionDialog_android_maxWidth;
    public static final int buttonStyle = R.styleable.ActionDialog_actionDialogButtonStyle;
    public static final int iconSize = R.styleable.ActionDialog_actionIconSize;
    public static final int[] InputAlertDialog = R.styleable.InputAlertDialog;
    public static final int InputAlertDialog_dialogLayout = R.styleable.InputAlertDialog_dialogLayout;
    public static final int InputAlertDialog_listItemLayout = R.styleable.InputAlertDialog_listItemLayout;
    public static final int InputAlertDialog_inputLayout = R.styleable.InputAlertDialog_inputLayout;
    public static final int InputAlertDialog_messageLayout = R.styleable.InputAlertDialog_messageLayout;
    public static final int InputAlertDialog_singleChoiceLayout = R.styleable.InputAlertDialog_singleChoiceLayout;
    public static final int InputAlertDialog_multiChoiceLayout = R.styleable.InputAlertDialog_multiChoiceLayout;
    public static final int InputAlertDialog_iconLayout = R.styleable.InputAlertDialog_iconLayout;
    public static final int InputAlertDialog_secondaryLayout = R.styleable.InputAlertDialog_secondaryLayout;
    public static final int InputAlertDialog_scrollMargin = R.styleable.InputAlertDialog_scrollMargin;
    public static final int InputAlertDialog_maxWidth = R.styleable.InputAlertDialog_android_maxWidth;
    public static final int InputAlertDialog_inputBackground = R.styleable.InputAlertDialog_inputBackground;
    public static final int InputAlertDialog_inputErrorBackground = R.styleable.InputAlertDialog_inputErrorBackground;
    /**
     * The upper-case fields belong to the popup: POPUP_STYLEABLE is the array and the fifteen
     * fields after it are its indexes.
     */
    public static final int[] POPUP_STYLEABLE = R.styleable.ZuiPopup;
    public static final int PANEL_LAYOUT = R.styleable.ZuiPopup_panelLayout;
    public static final int MENU_ITEM_LAYOUT = R.styleable.ZuiPopup_menuItemLayout;
    public static final int LIST_ITEM_LAYOUT = R.styleable.ZuiPopup_listItemLayout;
    public static final int DIVIDER_DRAWABLE = R.styleable.ZuiPopup_popupDivider;
    public static final int ARROW_DRAWABLE = R.styleable.ZuiPopup_arrowDrawable;
    public static final int MAX_HEIGHT = R.styleable.ZuiPopup_android_maxHeight;
    public static final int MAX_WIDTH = R.styleable.ZuiPopup_android_maxWidth;
    public static final int MIN_WIDTH = R.styleable.ZuiPopup_android_minWidth;
    public static final int VERTICAL_MARGIN = R.styleable.ZuiPopup_verticalMargin;
    public static final int BOTTOM_MARGIN = R.styleable.ZuiPopup_bottomMargin;
    public static final int SCREEN_EDGE_MARGIN = R.styleable.ZuiPopup_screenEdgeMargin;
    public static final int CONTENT_PADDING = R.styleable.ZuiPopup_contentPadding;
    public static final int HORIZONTAL_PADDING = R.styleable.ZuiPopup_horizontalPadding;
    public static final int BACKGROUND_COLOR = R.styleable.ZuiPopup_popupBackgroundColor;
    public static final int CORNER_RADIUS = R.styleable.ZuiPopup_cornerRadius;
    /**
     * checkboxStyleable refers to the Material Components MaterialCheckBox styleable merged into
     * R, and buttonTint and useMaterialThemeColors index it.
     */
    public static final int[] checkboxStyleable = R.styleable.MaterialCheckBox;
    public static final int buttonTint = R.styleable.MaterialCheckBox_buttonTint;
    public static final int useMaterialThemeColors = R.styleable.MaterialCheckBox_useMaterialThemeColors;

    /**
     * Private so the class cannot be instantiated.
     */
    private StyleableAttrs() {
    }
}
