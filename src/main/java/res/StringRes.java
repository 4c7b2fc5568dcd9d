/*
 * Aliases string resource IDs from the app's R class for the ZUI toolbar and edit header, the
 * alert dialog and the permission dialogs. Each field is an ID to resolve with Context.getString
 * or Resources.getString. Whether a string takes format arguments depends on the resource text,
 * not on anything here.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class StringRes {
    public static final int collapse_label = R.string.zui_collapse;
    /**
     * The three count fields map to resources with different names: count_many to
     * zui_selected_count, count_none to zui_select_items and count_one to zui_selected_one. They
     * are plain string resources, not a plurals resource, so a caller chooses among them from the
     * count itself.
     */
    public static final int count_many = R.string.zui_selected_count;
    public static final int count_none = R.string.zui_select_items;
    public static final int count_one = R.string.zui_selected_one;
    public static final int defaultPositive = R.string.permission_agree;
    public static final int expand_label = R.string.zui_expand;
    /**
     * label_separator comes from the alert_dialog resource family, unlike its zui- and
     * permission-prefixed neighbours.
     */
    public static final int label_separator = R.string.alert_dialog_label_separator;
    public static final int linkFallback = R.string.permission_link_fallback;
    public static final int linkFormat = R.string.permission_link_format;
    public static final int negativeAlt = R.string.permission_exit;
    public static final int negativeDefault = R.string.permission_disagree;
    /**
     * Thirty-two separate fields, 1001 through 1032, each naming its own string. No array or
     * lookup groups them, so code that picks a text by number must list the fields itself, and
     * adding a text needs both a resource and a field here.
     */
    public static final int permissionText1001 = R.string.permission_text_1001;
    public static final int permissionText1002 = R.string.permission_text_1002;
    public static final int permissionText1003 = R.string.permission_text_1003;
    public static final int permissionText1004 = R.string.permission_text_1004;
    public static final int permissionText1005 = R.string.permission_text_1005;
    public static final int permissionText1006 = R.string.permission_text_1006;
    public static final int permissionText1007 = R.string.permission_text_1007;
    public static final int permissionText1008 = R.string.permission_text_1008;
    public static final int permissionText1009 = R.string.permission_text_1009;
    public static final int permissionText1010 = R.string.permission_text_1010;
    public static final int permissionText1011 = R.string.permission_text_1011;
    public static final int permissionText1012 = R.string.permission_text_1012;
    public static final int permissionText1013 = R.string.permission_text_1013;
    public static final int permissionText1014 = R.string.permission_text_1014;
    public static final int permissionText1015 = R.string.permission_text_1015;
    public static final int permissionText1016 = R.string.permission_text_1016;
    public static final int permissionText1017 = R.string.permission_text_1017;
    public static final int permissionText1018 = R.string.permission_text_1018;
    public static final int permissionText1019 = R.string.permission_text_1019;
    public static final int permissionText1020 = R.string.permission_text_1020;
    public static final int permissionText1021 = R.string.permission_text_1021;
    public static final int permissionText1022 = R.string.permission_text_1022;
    public static final int permissionText1023 = R.string.permission_text_1023;
    public static final int permissionText1024 = R.string.permission_text_1024;
    public static final int permissionText1025 = R.string.permission_text_1025;
    public static final int permissionText1026 = R.string.permission_text_1026;
    public static final int permissionText1027 = R.string.permission_text_1027;
    public static final int permissionText1028 = R.string.permission_text_1028;
    public static final int permissionText1029 = R.string.permission_text_1029;
    public static final int permissionText1030 = R.string.permission_text_1030;
    public static final int permissionText1031 = R.string.permission_text_1031;
    public static final int permissionText1032 = R.string.permission_text_1032;
    /**
     * The fields from here on name the permission dialog's section, summary and title strings. The
     * deferred variants are distinct resource IDs, not variants derived from the plain ones.
     */
    public static final int sectionDefault = R.string.permission_section_default;
    public static final int summaryAdvance = R.string.permission_summary_advance;
    public static final int summaryBasic = R.string.permission_summary_basic;
    public static final int summaryDefault = R.string.permission_summary_default;
    public static final int summaryDeferred = R.string.permission_summary_deferred;
    public static final int summaryDeferredAdvance = R.string.permission_summary_deferred_advance;
    public static final int summaryDeferredBasic = R.string.permission_summary_deferred_basic;
    public static final int titleDefault = R.string.permission_title_default;
    public static final int titleDeferred = R.string.permission_title_deferred;
    public static final int titleFormat = R.string.permission_title_format;
    public static final int toolbar_overflow_description = R.string.zui_toolbar_overflow_description;

    /**
     * Private so the class, holding only static IDs, cannot be instantiated.
     */
    private StringRes() {
    }
}
