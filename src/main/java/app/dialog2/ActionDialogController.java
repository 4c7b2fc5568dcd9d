/*
 * Builds an alert-style dialog that shows either a menu filled by a listener callback or a fixed
 * list of labels paired with preset icons. The constructor reads layouts, sizes and paddings from
 * the action dialog style attributes. Params.apply then copies its settings into the controller
 * and picks one content mode before handing off to the superclass apply. In menu mode, clicks
 * reach this controller's onClick. In list mode, they go through a ListView listener that calls
 * the caller's listener and then usually dismisses.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.AdaptiveDialog;
import res.AttrIds;
import res.DimenRes;
import res.DrawableRes;
import res.IdRes;
import res.IntegerIds;
import res.LayoutRes;
import res.StyleRes;
import res.StyleableAttrs;
import menu.ActionMenu;
import zui.widget.SubMenuListAdapter;

import java.util.ArrayList;

public class ActionDialogController extends AlertController implements
        DialogInterface.OnClickListener {

    /**
     * Each row is a preset chosen by Params.presetIndex, and column j is the icon for item j. A
     * row's length also caps how many items appear: with presetIndex 1 and three labels, only the
     * first two are shown. Rows 10 to 13 each mark a different one of four positions with
     * selectedIcon.
     */
    public static final int[][] presetIds = {
            {
                    DrawableRes.preset0Icon0,
                    DrawableRes.preset0Icon1,
                    DrawableRes.preset0Icon2,
            },
            {
                    DrawableRes.preset1Icon0,
                    DrawableRes.preset1Icon1,
            },
            {
                    DrawableRes.preset2Icon0,
                    DrawableRes.preset2Icon1,
                    DrawableRes.preset0Icon1,
            },
            {
                    DrawableRes.preset3Icon0,
                    DrawableRes.preset3Icon1,
            },
            {
                    DrawableRes.preset4Icon0,
                    DrawableRes.preset4Icon1,
            },
            {
                    DrawableRes.selectedIcon,
                    DrawableRes.unselectedIcon,
            },
            {
                    DrawableRes.unselectedIcon,
                    DrawableRes.selectedIcon,
            },
            {
                    DrawableRes.preset0Icon1,
                    DrawableRes.preset0Icon2,
            },
            {
                    DrawableRes.preset0Icon0,
            },
            {
                    DrawableRes.preset0Icon0,
                    DrawableRes.preset0Icon2,
            },
            {
                    DrawableRes.selectedIcon,
                    DrawableRes.unselectedIcon,
                    DrawableRes.unselectedIcon,
                    DrawableRes.unselectedIcon,
            },
            {
                    DrawableRes.unselectedIcon,
                    DrawableRes.selectedIcon,
                    DrawableRes.unselectedIcon,
                    DrawableRes.unselectedIcon,
            },
            {
                    DrawableRes.unselectedIcon,
                    DrawableRes.unselectedIcon,
                    DrawableRes.selectedIcon,
                    DrawableRes.unselectedIcon,
            },
            {
                    DrawableRes.unselectedIcon,
                    DrawableRes.unselectedIcon,
                    DrawableRes.unselectedIcon,
                    DrawableRes.selectedIcon,
            },
    };


    /**
     * Holds builder settings that are copied into an ActionDialogController when apply runs.
     */
    public static class Params extends AlertParams {
        public boolean fixedTitle = false;
        public AdaptiveDialog.MenuListener callback;
        public boolean useTopPadding;
        public View customView;
        public ActionDialogController controller;
        public int presetIndex;
        public CharSequence[] items;

        public Params(Context context) {
            super(context);
            // Dialogs built from these params start out cancelable unless the caller changes it.
            cancelable = true;
        }

        public void apply(ActionDialogController dialog) {
            dialog.isFixedTitle = fixedTitle;
            dialog.callback = callback;
            dialog.applyTopPadding(useTopPadding);
            // Menu mode needs no content view, no adapter and a callback. The callback fills a new
            // ActionMenu, selectionHelper wraps it as the adapter, and the controller becomes the
            // click listener, so taps go to onClick.
            if (contentView == null && adapter == null && callback != null) {
                dialog.menu = new ActionMenu(context);
                dialog.callback.onMenuCreated(dialog.menu, customView);
                dialog.selectionHelper.setMenu(dialog.menu);
                adapter = dialog.selectionHelper;
                onClickListener = dialog;
            }
            // List mode runs only if no adapter is set yet. When menu mode has just assigned
            // selectionHelper, items is ignored.
            if (items != null && adapter == null) {
                ListView listView = (ListView) inflater.inflate(dialog.listLayoutId, null);
                dialog.listView = listView;
                listView.setPadding(0, (int) context.getResources().getDimension(DimenRes.listTopPadding), 0, 0);
                ArrayList<ActionItem> menuItems = new ArrayList<>();
                // The loop stops at the shorter of items and the preset row. A presetIndex outside
                // the rows of presetIds throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < items.length && i < presetIds[presetIndex].length; ++i) {
                    ActionItem item = new ActionItem();
                    item.label = items[i];
                    item.iconRes = presetIds[presetIndex][i];
                    menuItems.add(item);
                }
                ItemAdapter itemAdapter = new ItemAdapter();
                itemAdapter.setData(menuItems, context);
                dialog.listAdapter = itemAdapter;
                dialog.hasListView = true;

                // Saved so the anonymous listener below can reach the controller's dialog when a
                // row is tapped.
                controller = dialog;

                // Without an onClickListener no item listener is attached, so tapping a row
                // neither reports nor dismisses.
                if (onClickListener != null) {
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            onClickListener.onClick(controller.dialog, position);
                            // The second entry of the first preset on the photo page keeps the dialog open
                            if (onClickListener.getClass().toString().contains("PhotoPage") && position == 1 && presetIndex == 0) {
                                Log.d("ActionController", "PhotoPage click");
                            } else {
                                controller.dialog.dismiss();
                            }
                        }
                    });
                }

            }
            // Runs last so the superclass sees the adapter and onClickListener that menu mode may
            // have set.
            super.apply(dialog);
        }
    }

    protected int listLayoutId;
    protected int itemLayoutId;
    private int topPadding;
    private int maxWidth;
    private int smallPadding;
    private int mediumPadding;
    private int largePadding;
    private int buttonStyle;
    /**
     * When true, adjustTextLines only restyles the title font and leaves the superclass line limit
     * in place.
     */
    public boolean isFixedTitle;
    /**
     * Set by Params.apply when the items list mode builds its ListView and adapter.
     */
    public boolean hasListView;

    private AdaptiveDialog.MenuListener callback;
    private ActionMenu menu;
    private SubMenuListAdapter selectionHelper;
    /**
     * These three are static, so every new controller overwrites the values all instances return.
     */
    private static int iconSize;
    private static int defaultWidth;
    private static int defaultHeight;

    public ActionDialogController(Context context, DialogInterface di, Window window, boolean isDarkStyle) {
        super(context, di, window);
        int layoutRes;
        int itemLayoutRes;
        // Attributes come from the theme's actionDialogStyle, and each read below supplies its own
        // fallback resource.
        TypedArray ta = context.obtainStyledAttributes(null, StyleableAttrs.actionDialog, AttrIds.actionDialogStyle, 0);
        if (isDarkStyle) {
            layoutRes = ta.getResourceId(StyleableAttrs.darkLayout, LayoutRes.dialogDark);
        } else {
            layoutRes = ta.getResourceId(StyleableAttrs.layout, LayoutRes.dialog);
        }
        super.layoutRes = layoutRes;
        itemLayoutRes = ta.getResourceId(StyleableAttrs.itemLayout, LayoutRes.menuItem);
        super.itemStyleRes = itemLayoutRes;
        dividerDrawable = ta.getDrawable(StyleableAttrs.divider);
        // Falls back to 1080 pixels when the style sets no maxWidth.
        maxWidth = ta.getDimensionPixelSize(StyleableAttrs.maxWidth, 1080);
        buttonStyle = ta.getResourceId(StyleableAttrs.buttonStyle, StyleRes.dialogButton);
        iconSize = ta.getDimensionPixelSize(StyleableAttrs.iconSize, context.getResources().getDimensionPixelSize(DimenRes.iconSize));
        smallPadding = context.getResources().getDimensionPixelSize(DimenRes.smallPadding);
        mediumPadding = context.getResources().getDimensionPixelSize(DimenRes.mediumPadding);
        largePadding = context.getResources().getDimensionPixelSize(DimenRes.largePadding);
        listLayoutId = LayoutRes.actionList;
        itemLayoutId = LayoutRes.actionListItem;
        // Built here so Params.apply and onClick can always rely on a non-null selection adapter.
        selectionHelper = new SubMenuListAdapter(context, itemLayoutRes);

        // Must come after the last read from ta, because a recycled TypedArray can't be read
        // again.
        ta.recycle();
        hasTitleBar = false;
        defaultWidth = context.getResources().getDimensionPixelSize(DimenRes.defaultWidth);
        defaultHeight = context.getResources().getDimensionPixelSize(DimenRes.defaultHeight);
    }

    @Override
    public void updateMessageView() {
        super.updateMessageView();
        ViewGroup contentViewer = (ViewGroup) dialogView.findViewById(IdRes.contentPanel);
        ViewGroup scrollView = (ViewGroup) contentViewer.findViewById(IdRes.scrollView);
        View emptyListView = scrollView.findViewById(android.R.id.empty);
        // A non-empty message is shown. A null or empty one is hidden and also removed from the
        // content panel.
        if (message != null && message.length() > 0) {
            messageView.setText(message);
            setMessage(messageView, message, messageStyle);
            messageView.setVisibility(View.VISIBLE);
            // With no title, the message gets a minimum height. With a title, the list's empty
            // view is made visible instead.
            if (TextUtils.isEmpty(title)) {
                messageView.setMinHeight(context.getResources().getDimensionPixelSize(DimenRes.messageMinHeight));
            } else {
                emptyListView.setVisibility(View.VISIBLE);
            }
            applyFontStyle(messageView);
        } else {
            messageView.setVisibility(View.GONE);
            contentViewer.removeView(messageView);
        }
    }

    @Override
    protected void adjustTextLines(ViewGroup contentPanel) {
        super.adjustTextLines(contentPanel);
        // Only a non-empty title with an existing view is touched. A fixed title keeps its line
        // count, and any other title is capped by the titleMaxLines integer resource.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            if (isFixedTitle) {
                applyFontStyle(titleView);
                return;
            }
            titleView.setMaxLines(context.getResources().getInteger(IntegerIds.titleMaxLines));
        }
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getSmallPadding() {
        return smallPadding;
    }

    public int getMediumPadding() {
        return mediumPadding;
    }

    public int getLargePadding() {
        return largePadding;
    }

    public void refreshSelection() {
        // Does nothing unless menu mode set up a callback and menu.
        if (callback != null && menu != null && selectionHelper != null) {
            selectionHelper.refreshMenu();
        }
    }

    public void applyTopPadding(boolean on) {
        // Passing false leaves topPadding unchanged instead of resetting it to zero.
        if (on) {
            topPadding = smallPadding;
        }
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions at or past the menu size are ignored, as are all clicks when no menu was
        // built.
        if (callback != null && menu != null && which < menu.size()) {
            // When toggleSubmenu returns true, the dialog is shown again 10 ms later through the
            // handler. This needs the dialog to be an AdaptiveDialog, or the cast fails.
            if (selectionHelper.toggleSubmenu(which)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((AdaptiveDialog) ActionDialogController.this.dialog).show();
                    }
                }, 10);
            } else {
                // Otherwise the row position maps to an entry id through selectionHelper, and the
                // matching menu item is passed to the callback.
                callback.onMenuItemSelected(menu.findItem(selectionHelper.getEntryId(which)));
            }
        }
    }

    @Override
    public int getDefaultWidth() {
        return defaultWidth;
    }

    @Override
    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Feeds the preset list mode. Each row shows an ActionItem's label in text1 and its icon in
     * icon1.
     */
    private static class ItemAdapter extends BaseAdapter {

        ArrayList<ActionItem> items;
        Context context;

        public void setData(ArrayList<ActionItem> menuItems, Context ctx) {
            items = menuItems;
            context = ctx;
        }

        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            if (items != null && items.size() > position) {
                return items.get(position);
            }
            return null;
        }

        /**
         * Returns the icon resource as the id, so ids can repeat. In row 10, three items share
         * unselectedIcon.
         */
        public long getItemId(int position) {
            if (items != null && items.size() > position) {
                return items.get(position).iconRes;
            }
            return 0;
        }

        /**
         * Reuses convertView when given and inflates a new row only when it is null. The icon is
         * set as the ImageView background, not its image.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(LayoutRes.actionListItem, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).label);
            ((ImageView) convertView.findViewById(android.R.id.icon1)).setBackgroundResource(items.get(position).iconRes);
            return convertView;
        }
    }

    /**
     * Pairs one label with one drawable resource id taken from presetIds.
     */
    public static class ActionItem {
        public CharSequence label;
        public int iconRes;
    }
}
