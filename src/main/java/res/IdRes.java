/*
 * View ids under fixed names, used to find views with findViewById in the inflated layouts. Each
 * constant only names an R.id entry; a lookup returns null when the layout searched does not
 * contain a view with that id.
 */
package res;

import com.motorola.cn.gallery.R;

/**
 * Names the app resources that the ZUI, dialog and permission code reads, each as its R constant.
 */
public final class IdRes {
    /**
     * The only upper-case field here; it names the list_panel id.
     */
    public static final int LIST_PANEL = R.id.list_panel;
    public static final int bottom_bar_image = R.id.bottom_bar_image;
    public static final int bottom_bar_item_content = R.id.bottom_bar_item_content;
    public static final int bottom_bar_text = R.id.bottom_bar_text;
    /**
     * buttonPanel and button_panel are different R.id entries, so a view found by one is not found
     * by the other.
     */
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int button_panel = R.id.button_panel;
    public static final int checkBox = R.id.checkBox;
    public static final int container = R.id.container;
    public static final int content = R.id.content;
    public static final int contentContainer = R.id.contentContainer;
    public static final int contentLayoutId = R.id.contentLayoutId;
    public static final int contentPanel = R.id.contentPanel;
    public static final int deleteText = R.id.deleteText;
    public static final int divider = R.id.divider;
    public static final int editText = R.id.editText;
    /**
     * The edit_header_ ids name the parts of the edit header: action, content, count, footer and
     * icon.
     */
    public static final int edit_header_action = R.id.edit_header_action;
    public static final int edit_header_content = R.id.edit_header_content;
    public static final int edit_header_count = R.id.edit_header_count;
    public static final int edit_header_footer = R.id.edit_header_footer;
    public static final int edit_header_icon = R.id.edit_header_icon;
    /**
     * Entry label and value are separate ids, so each is found on its own.
     */
    public static final int entryLabelId = R.id.entryLabelId;
    public static final int entryValueId = R.id.entryValueId;
    public static final int icon = R.id.icon;
    public static final int iconId = R.id.iconId;
    public static final int label = R.id.label;
    public static final int message = R.id.message;
    public static final int middlePanel = R.id.middlePanel;
    public static final int parent_panel = R.id.parent_panel;
    public static final int preference_content = R.id.preference_content;
    public static final int progress = R.id.progress;
    /**
     * scrollView and scroll_view are two distinct ids, like the button panel pair.
     */
    public static final int scrollView = R.id.scrollView;
    public static final int scroll_view = R.id.scroll_view;
    public static final int subtitle = R.id.subtitle;
    public static final int summaryId = R.id.summaryId;
    public static final int text = R.id.text;
    public static final int titleId = R.id.titleId;
    /**
     * Each value is a plain int, so a wrong field passed to findViewById compiles and only fails
     * when the lookup returns null.
     */
    public static final int toolbar = R.id.toolbar;
    public static final int topPanel = R.id.topPanel;

    /**
     * Private so the class cannot be instantiated; only its static fields are meant to be used.
     */
    private IdRes() {
    }
}
