/*
 * A full-width popup bar shown over a ListViewX, with an icon that calls exitEditMode, a count of
 * checked rows, and an action text that calls setAllChecked. The constructor inflates the layout,
 * reads colors, padding and title size from the list, wires the click handlers, and sizes the
 * popup to the display width and the theme's action bar height. Each updateCount call recomputes
 * the count text and the expanded flag; that flag picks the action label and what the next tap
 * does. Both show methods refresh the size before placing the popup relative to the list.
 */
package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;
import res.IdRes;
import res.StringRes;

/**
 * A custom popup window to show as a header of ListView
 */
public class ListHeaderPopup {

    private Context context;
    private View headerView;
    private ImageView iconView;
    private android.widget.TextView actionText;
    private android.widget.TextView countText;
    private View footerView;
    private PopupWindow popupWindow = null;
    private ListViewX listView = null;
    /**
     * True when every data row is checked, as set by updateCount; starts true.
     */
    private boolean expanded = true;
    private final String collapseLabel;
    private final String expandLabel;
    /**
     * Popup height in pixels, taken from the theme's actionBarSize.
     */
    private int actionBarHeight;
    /**
     * Reused buffer for the list's position in its window.
     */
    private int[] locationOnScreen = new int[] { 0, 0 };
    private boolean smallTitle;

    public ListHeaderPopup(ListView listView, int layoutRes) {
        // The list must be a ListViewX; any other ListView fails this cast.
        this.listView = (ListViewX) listView;
        this.context = this.listView.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The list is passed as parent only for layout params; the view is not attached to it.
        View container = inflater.inflate(layoutRes, this.listView, false);
        headerView = container.findViewById(IdRes.edit_header_content);
        iconView = (ImageView) container.findViewById(IdRes.edit_header_icon);
        setLeftTextColor(this.listView.getCustomizedLeftTextColor());

        actionText = (android.widget.TextView) container.findViewById(IdRes.edit_header_action);
        setRightTextColor(this.listView.getCustomizedRightTextColor());

        countText = (android.widget.TextView) container.findViewById(IdRes.edit_header_count);
        updateCount(0);
        footerView = container.findViewById(IdRes.edit_header_footer);

        int paddingStart = this.listView.getExtraTitlePaddingStartInEditMode();
        int paddingEnd = this.listView.getExtraTitlePaddingEndInEditMode();
        // Padding from the list overrides only a side given a positive value; zero or negative
        // keeps the layout's own padding.
        if (paddingStart > 0 || paddingEnd > 0) {
            headerView.setPadding(paddingStart > 0 ? paddingStart
                    : headerView.getPaddingStart(),
                    headerView.getPaddingTop(),
                    paddingEnd > 0 ? paddingEnd : headerView.getPaddingEnd(),
                    headerView.getPaddingBottom());
        }

        collapseLabel = context.getResources().getString(StringRes.collapse_label);
        expandLabel = context.getResources().getString(StringRes.expand_label);
        // Called again because updateCount(0) above ran before collapseLabel and expandLabel were
        // assigned.
        updateActionText();

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListHeaderPopup.this.listView.exitEditMode();
            }
        });

        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });

        // Read once here and used by every updateSize call.
        smallTitle = ListHeaderPopup.this.listView.isSmallTitle();

        // get the default actionBarSize
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                tv, true);
        // With resolveRefs true the attribute resolves to a dimension, which getDimension converts
        // to pixels for this display.
        actionBarHeight = (int) tv.getDimension(context.getResources()
                .getDisplayMetrics());

        popupWindow = new PopupWindow(container);
        updateSize();
    }

    /**
     * When all rows are checked (expanded true) this calls setAllChecked(false), otherwise
     * setAllChecked(true); expanded and the label are not changed here.
     */
    private void toggleExpanded() {
        listView.setAllChecked(!expanded);
    }

    /**
     * Runs before each show, so the width follows the current display, for example after rotation.
     * The count text is shrunk only for small-title lists.
     */
    private void updateSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        popupWindow.setWidth(dm.widthPixels);
        popupWindow.setHeight(actionBarHeight);
        if (smallTitle && countText != null) {
            int textSize = context.getResources().getDimensionPixelSize(DimenRes.edit_header_count_text_size_small);
            countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    void updateActionText() {
        actionText.setText(expanded ? collapseLabel : expandLabel);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Resizes an already showing popup to the current display width, keeping its position.
     */
    public void updatePopupSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        popupWindow.update(dm.widthPixels, actionBarHeight);
    }

    /**
     * Resource colors replace any color set by setRightTextColor; the background uses the caller's
     * color value.
     */
    public void applyColors(int windowBackground) {
        if (headerView == null) {
            return;
        }
        if (countText != null) {
            countText.setTextColor(
                    context.getResources().getColor(ColorRes.edit_header_count_text));
        }
        if (actionText != null) {
            actionText.setTextColor(
                    context.getResources().getColorStateList(ColorRes.edit_header_action_text));
        }
        if (iconView != null) {
            iconView.setImageDrawable(
                    context.getResources().getDrawable(DrawableRes.edit_header_icon));
        }
        headerView.setBackgroundColor(windowBackground);
    }

    public void setIconEnabled(boolean enabled) {
        if (iconView != null) {
            iconView.setEnabled(enabled);
        }
    }

    public void setLeftTextColor(ColorStateList colorList) {
    }

    public void setActionTextEnabled(boolean enabled) {
        if (actionText != null) {
            actionText.setEnabled(enabled);
        }
    }

    public void setRightTextColor(ColorStateList colorList) {
        if (actionText != null && colorList != null) {
            actionText.setTextColor(colorList);
        }
    }

    /**
     * Example: a list top at y=300 in its window with a 168px bar gives y=132, so the popup's
     * bottom edge meets the list's top.
     */
    public void showAboveList() {
        listView.getLocationInWindow(locationOnScreen);
        updateSize();
        popupWindow.showAtLocation(listView, Gravity.TOP, 0,
                locationOnScreen[1] - actionBarHeight);
    }

    /**
     * x and y are offsets applied with Gravity.TOP inside the list's window.
     */
    public void showAt(int x, int y) {
        updateSize();
        popupWindow.showAtLocation(listView, Gravity.TOP, x, y);
    }

    public void setFooterVisible(boolean visible) {
        if (footerView != null) {
            footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A non-null title from the list wins. Otherwise num 5 gives count_many formatted with 5, num
     * 1 gives count_one, and 0 or less gives count_none. expanded compares num with data rows
     * only: 1 header, 10 items and no footers give getCount 11, so expanded is true only at num
     * 10. An empty list counts as expanded at num 0.
     */
    public void updateCount(int num) {
        String custom = listView.getEditBarTitle(num);
        Resources res = context.getResources();
        String text;
        if (custom != null) {
            text = custom;
        } else if (num > 1) {
            text = res.getString(StringRes.count_many, num);
        } else {
            text = num > 0 ? res.getString(StringRes.count_one)
                    : res.getString(StringRes.count_none);
        }

        countText.setText(text);
        expanded = num == listView.getCount()
                - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount();
        updateActionText();
    }
}
