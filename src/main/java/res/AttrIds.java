/*
 * Style and theme attribute ids gathered under fixed names, read from the app's R plus one
 * framework attribute.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class AttrIds {
    /**
     * An attribute id, not a style; the style it points to comes from resolving it against the
     * current theme.
     */
    public static final int POPUP_STYLE = R.attr.zuiPopupStyle;
    public static final int actionDialogStyle = R.attr.zuiActionDialogStyle;
    public static final int categoryDefStyleAttr = R.attr.zuiCategoryPreferenceStyle;
    public static final int defStyleAttr = R.attr.zuiListPreferenceStyle;
    /**
     * Taken from android.R rather than the app's R, so it names the platform's own window
     * attribute.
     */
    public static final int floatingTheme = android.R.attr.windowIsFloating;
    public static final int inputAlertDialogStyle = R.attr.zuiInputAlertDialogStyle;
    public static final int listViewXStyle = R.attr.zuiListViewXStyle;
    public static final int popupTheme = R.attr.zuiPopupTheme;
    public static final int preferenceCategoryStyle = R.attr.preferenceCategoryStyle;
    public static final int progressDialogStyle = R.attr.zuiProgressDialogStyle;
    public static final int progressLayoutStyle = R.attr.zuiProgressLayoutStyle;
    public static final int responsiveDialogStyle = R.attr.zuiResponsiveDialogStyle;

    /**
     * Private so the class cannot be instantiated; only its static fields are meant to be used.
     */
    private AttrIds() {
    }
}
