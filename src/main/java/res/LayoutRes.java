/*
 * Aliases layout resource IDs from the app's R class under the names used by the popup, dialog,
 * preference, permission and bottom-bar code. Each value is an ID to pass to a LayoutInflater or
 * setContentView, not a view. The field names differ from the resource names, so match a field to
 * its XML file by the R name on the right.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class LayoutRes {
    /**
     * The three upper-case fields name the popup's list-item, menu-item and panel layouts. The
     * fields after them are sorted by name, not grouped by the code that inflates them.
     */
    public static final int LIST_ITEM = R.layout.zui_popup_list_item;
    public static final int MENU_ITEM = R.layout.zui_popup_menu_item;
    public static final int PANEL = R.layout.zui_popup_panel;
    public static final int actionList = R.layout.action_dialog_list;
    public static final int actionListItem = R.layout.action_dialog_list_item;
    public static final int activityContent = R.layout.zui_activity_content;
    public static final int advanceDialogLayout = R.layout.permission_advance_dialog;
    /**
     * The alert_dialog fields keep underscores, unlike the camelCase fields around them, and all
     * of them point to input_alert_dialog layouts.
     */
    public static final int alert_dialog = R.layout.input_alert_dialog;
    public static final int alert_dialog_icon = R.layout.input_alert_dialog_icon;
    public static final int alert_dialog_input = R.layout.input_alert_dialog_input;
    public static final int alert_dialog_list_item = R.layout.input_alert_dialog_list_item;
    public static final int alert_dialog_message = R.layout.input_alert_dialog_message;
    public static final int alert_dialog_multi_choice = R.layout.input_alert_dialog_multi_choice;
    public static final int alert_dialog_secondary = R.layout.input_alert_dialog_secondary;
    public static final int alert_dialog_single_choice = R.layout.input_alert_dialog_single_choice;
    /**
     * The phone and tablet permission dialogs are two separate layout IDs, and nothing here
     * chooses between them, so the caller has to pick one.
     */
    public static final int basicLayoutPhone = R.layout.permission_dialog_phone;
    public static final int basicLayoutTablet = R.layout.permission_dialog_tablet;
    public static final int bottom_bar_item = R.layout.zui_bottom_bar_item;
    public static final int bottom_bar_item_compact = R.layout.zui_bottom_bar_item_compact;
    public static final int categoryLayout = R.layout.zui_category_preference;
    /**
     * dialog and dialogDark are two separate layouts, not one layout shown under two themes.
     */
    public static final int dialog = R.layout.action_dialog;
    public static final int dialogDark = R.layout.action_dialog_dark;
    public static final int editBar = R.layout.zui_edit_header;
    public static final int entryRowLayout = R.layout.permission_entry_row;
    public static final int footerLayout = R.layout.permission_footer;
    public static final int horizontalProgressDialog = R.layout.progress_dialog_horizontal;
    public static final int linkRowLayout = R.layout.permission_link_row;
    public static final int listLayout = R.layout.zui_list_preference;
    public static final int listWidgetLayout = R.layout.zui_list_preference_widget;
    public static final int menuItem = R.layout.action_dialog_menu_item;
    public static final int preference = R.layout.zui_preference;
    public static final int preferenceCategory = R.layout.zui_preference_category;
    public static final int preferencePlaceholder = R.layout.zui_preference_placeholder;
    public static final int preferenceWidget = R.layout.zui_preference_widget_arrow;
    public static final int preferenceWidgetSwitch = R.layout.zui_preference_widget_switch;
    public static final int preferenceWithArrow = R.layout.zui_preference_with_arrow;
    public static final int progressDialog = R.layout.progress_dialog;
    public static final int sectionHeaderLayout = R.layout.permission_section_header;
    public static final int slideItemMenu = R.layout.zui_slide_item;

    /**
     * Private so the class, holding only static IDs, cannot be instantiated.
     */
    private LayoutRes() {
    }
}
