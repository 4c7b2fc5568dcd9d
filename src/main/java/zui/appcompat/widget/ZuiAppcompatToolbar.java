/*
 * Extends the appcompat Toolbar so that, after each layout pass, it finds its own child views by
 * content description or by text and then adjusts them. The first layout that finds the overflow
 * view wires it to an inner controller. That controller shows an anchored popup listing only the
 * menu items not shown as action icons, and it passes popup clicks to the listener given to
 * setOnMenuItemClickListener. The navigation button is found through the description stored by
 * setNavigationContentDescription, and its background is made transparent. When the zuiStyle
 * attribute is true, the title text size is fixed, and in landscape the title and subtitle are
 * placed again on a later message-loop turn.
 */
package zui.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import app.dialog.AnchoredDialog;
import res.DimenRes;
import res.StringRes;
import res.StyleRes;
import res.StyleableAttrs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 扩展AppcompatToolbar：
 * 1、点击overflow按钮时弹出自定义菜单，列出未作为图标显示在toolbar上的菜单项。
 * 2、保持toolbar中返回箭头（navigation button）的背景是透明的。
 * 3、zuiStyle为true时，横屏下重新排布title和subtitle。
 */
public class ZuiAppcompatToolbar extends Toolbar {
    private static final String TAG = ZuiAppcompatToolbar.class.getSimpleName();

    /**
     * Static, so every instance shares it, and each constructor call overwrites it with the
     * zuiStyle or plain offset resource; showOverflowMenu passes it as the first offset to
     * showWithOffset.
     */
    private static int popupOffset = 0;
    /**
     * Content description that findOverflowButton matches against; it is also static and is
     * reloaded from resources in each constructor.
     */
    private static String overflowDescription;
    private static int titleSpacing = 0;

    /**
     * Becomes true after onLayout has tried the transparent background once;
     * applyNavigationDescription resets it so a new description makes the next layout try again.
     */
    private boolean navigationDescriptionApplied;
    private WindowManager windowManager;
    /**
     * Guards setupOverflowButton so the click listener and menu snapshot are set only on the first
     * layout that finds the overflow view.
     */
    private boolean overflowInitialized;
    /**
     * Cached after the first successful lookup by subtitle text in onLayout; it is looked up only
     * when zuiStyle is true.
     */
    private AppCompatTextView subtitleView;
    private AppCompatTextView titleView;
    private AppCompatImageView overflowButton;
    private CharSequence navigationDescription;
    private boolean zuiStyle;
    private Context context;

    private OverflowClickListener overflowClickListener;
    private OverflowMenuController overflowMenuController;
    /**
     * Created on the constructing thread; onLayout posts layoutTitleViews through it so the
     * placement runs after the current layout call returns.
     */
    private Handler handler = new Handler();
    private OnMenuItemClickListener menuItemClickListener;

    public ZuiAppcompatToolbar(Context context, AttributeSet attrs) {
        // Uses the framework toolbarStyle attribute as the default style, so attributes from the
        // theme's toolbar style apply.
        this(context, attrs, android.R.attr.toolbarStyle);
    }

    public ZuiAppcompatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Assigned before setupTitleStyle and the resource lookups below, because those read this
        // field.
        this.context = context;

        //获取toolbar的自定义属性zuiStyle值。
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ZuiToolbar, defStyleAttr, 0);
        // Falls back to false when neither the XML nor the default style sets the attribute.
        zuiStyle = a.getBoolean(StyleableAttrs.ZuiToolbar_zuiStyle, false);
        a.recycle();

        if (zuiStyle) {
            popupOffset = context.getResources().getDimensionPixelSize(DimenRes.toolbar_popup_offset_zui);
        } else {
            popupOffset = context.getResources().getDimensionPixelSize(DimenRes.toolbar_popup_offset);
        }

        setupTitleStyle();

        overflowClickListener = new OverflowClickListener();
        overflowMenuController = new OverflowMenuController();

        overflowDescription = context.getResources().getString(StringRes.toolbar_overflow_description);
        titleSpacing = context.getResources().getDimensionPixelSize(DimenRes.toolbar_title_spacing);
        // Used only by layoutTitleViews to read the display rotation.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 当调用setNavigationContentDescription时，把描述存起来。在layout时find，用于定位navigation button
     */
    private void applyNavigationDescription(CharSequence navigationContentDescription) {
        // Clearing both fields first means a null description turns off navigation-button lookup,
        // and any new description makes the next onLayout apply the background again.
        navigationDescription = null;
        navigationDescriptionApplied = false;
        if (navigationContentDescription != null) {
            //左padding设为0
            setPadding(0, getPaddingTop(), getPaddingRight(), getPaddingBottom());

            //navigation button后的内容起始间距设为0
            setContentInsetStartWithNavigation(0);

            navigationDescription = navigationContentDescription;
        }
    }

    /**
     * Returns the measured text width plus the view's padding terms, or -1 when the view is null
     * or its text is empty.
     */
    private int measureTextWidth(AppCompatTextView titleView) {
        if (titleView != null) {
            // The text is converted to a plain String, so styled text is measured without its
            // spans.
            String subtitle = titleView.getText().toString();
            if(!TextUtils.isEmpty(subtitle)) {
                return (int) titleView.getPaint().measureText(subtitle) //字符串占用空间
                        + titleView.getPaddingLeft() + titleView.getPaddingBottom()//加上padding
                        + titleView.getPaddingLeft() + titleView.getPaddingRight();
            }
        }
        return -1;
    }

    private void makeBackgroundTransparent() {
        AppCompatImageButton navigationButton = findNavigationButton();
        // Does nothing when no matching button is found; onLayout still marks the work as done, so
        // it is not retried until the description changes.
        if (navigationButton != null) {
            navigationButton.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        }
    }

    /**
     * 标题起始边距设为0，并设置标题文字样式。
     */
    private void setupTitleStyle() {
        this.setTitleMarginStart(0);
        // Title first, then subtitle.
        setTitleTextAppearance(context, StyleRes.toolbar_title_appearance);
        setSubtitleTextAppearance(context, StyleRes.toolbar_subtitle_appearance);
    }

    private AppCompatImageButton findNavigationButton() {
        // Only called when navigationDescription is non-null, because findViewByDescription calls
        // equals on the description.
        return (AppCompatImageButton) findViewByDescription(navigationDescription, AppCompatImageButton.class);
    }

    private AppCompatImageView findOverflowButton() {
        return (AppCompatImageView) findViewByDescription(overflowDescription, AppCompatImageView.class);
    }

    private AppCompatTextView findSubtitleView() {
        // Matches on the current subtitle text, so the result is null while the subtitle is empty.
        return (AppCompatTextView) findTextViewByText(getSubtitle(), AppCompatTextView.class);
    }

    private AppCompatTextView findTitleView() {
        return (AppCompatTextView) findTextViewByText(getTitle(), AppCompatTextView.class);
    }

    /**
     * Breadth-first search from this toolbar, so only a matching view inside this toolbar can be
     * returned.
     */
    private View findViewByDescription(CharSequence description, Class<?> viewClazz) {
        View rootView = this;
        if (null == rootView) return null;

        View view = null;
        if (rootView instanceof ViewGroup) {
            LinkedList<ViewGroup> subViews = new LinkedList<>();
            subViews.add((ViewGroup) rootView);
            while (!subViews.isEmpty()) {
                ViewGroup viewGroup = subViews.removeFirst();
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View v = viewGroup.getChildAt(i);
                    // Uses description.equals, so the match depends on the CharSequence
                    // implementation: a String description matches only a content description
                    // whose text is equal under String.equals.
                    if (viewClazz.isInstance(v)
                            && description.equals(v.getContentDescription())) {
                        view = v;
                        break;
                    }
                    // Nested groups go to the back of the queue, so all children at one depth are
                    // checked before any deeper child.
                    if (v instanceof ViewGroup) {
                        subViews.addLast((ViewGroup) v);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Breadth-first search for a child that is both an instance of the given class and an
     * AppCompatTextView, with text equal to the given text; null or empty text returns null
     * without searching.
     */
    private View findTextViewByText(CharSequence text, Class<?> viewClazz) {
        View rootView = this;
        if (null == rootView) return null;

        View view = null;
        if (!TextUtils.isEmpty(text)) {
            if (rootView instanceof ViewGroup) {
                LinkedList<ViewGroup> subViews = new LinkedList<>();
                subViews.add((ViewGroup) rootView);
                while (!subViews.isEmpty()) {
                    ViewGroup viewGroup = subViews.removeFirst();
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View v = viewGroup.getChildAt(i);
                        // A text view of the right class is only compared, never searched into;
                        // other ViewGroups are queued for the next depth.
                        if (viewClazz.isInstance(v) && v instanceof AppCompatTextView) {
                            AppCompatTextView textView = (AppCompatTextView) v;
                            if (text.equals(textView.getText())) {
                                view = v;
                                break;
                            }
                        } else {
                            if (v instanceof ViewGroup) {
                                subViews.addLast((ViewGroup) v);
                            }
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * overflow 背后的显示菜单和跟菜单选项。
     *
     * @param overflowButton MenuButton。
     */
    private void setupOverflowButton(AppCompatImageView overflowButton) {
        overflowButton.setOnClickListener(overflowClickListener);
        // Action items are collected only here, and onLayout calls this once. The items left out
        // of the popup are therefore the ones that were action icons at the first layout that
        // found the overflow view.
        overflowMenuController.setMenu(getMenu());
    }

    /**
     * 横屏时重新排布titleView和subtitleView：两者在toolbar内垂直居中，
     * subtitle按布局方向放在title旁边，间隔titleSpacing。
     */
    private void layoutTitleViews() {
        // Both views are cached by onLayout; until both text lookups succeed, the superclass
        // layout stays as it is.
        if (titleView == null || subtitleView == null) return;

        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Rotations 0 and 180 return here and keep the superclass placement.
        if (rotation != Surface.ROTATION_90 && rotation != Surface.ROTATION_270) return;

        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int titleViewLeft;
        int titleViewRight;
        int subTitleViewLeft;
        int subTitleViewRight;

        //titleView 垂直居中
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        int height = getHeight();
        int paddingTopToBottom = height - paddingTop - paddingBottom;
        // Example: height 56, top and bottom padding 4, measured title height 20 give 48 of space,
        // a margin of 14, and a title spanning 18 to 38.
        int titleViewTopMargin = (paddingTopToBottom - titleView.getMeasuredHeight()) / 2;

        // The horizontal bounds from the superclass layout are kept; only the vertical position
        // changes.
        titleViewLeft = titleView.getLeft();
        titleViewRight = titleView.getRight();
        titleView.layout(titleViewLeft, paddingTop + titleViewTopMargin,
                titleViewRight, paddingTop + titleViewTopMargin + titleView.getMeasuredHeight());

        //subtitle width height
        int subTitleViewHeight = subtitleView.getMeasuredHeight();
        int subTitleViewWidth = subtitleView.getMeasuredWidth();

        //测量高度小于文字大小时，改用固定高度，宽度按文字测量
        if (subTitleViewHeight < subtitleView.getTextSize()) {
            subTitleViewHeight = context.getResources().getDimensionPixelSize(DimenRes.toolbar_subtitle_height);
            // onLayout posts this only when the subtitle is non-empty, so measureTextWidth does
            // not return -1 here.
            subTitleViewWidth = measureTextWidth(subtitleView);
        }

        //height 居中对齐
        int subTitleViewTopMargin = paddingTop + (paddingTopToBottom - subTitleViewHeight) / 2;

        // Example LTR: title right 200, spacing 8, width 60 place the subtitle at 208 to 268; in
        // RTL it ends spacing pixels before the title's left edge.
        if (isRtl) {
            subTitleViewRight = titleView.getLeft() - titleSpacing;
            subTitleViewLeft = subTitleViewRight - subTitleViewWidth;
        } else {
            subTitleViewLeft = titleView.getRight() + titleSpacing;
            subTitleViewRight = subTitleViewLeft + subTitleViewWidth;
        }

        subtitleView.layout(subTitleViewLeft, subTitleViewTopMargin,
                subTitleViewRight, subTitleViewTopMargin + subTitleViewHeight);
    }

    /**
     * 布局后设置overflow按钮和返回按钮背景，zuiStyle为true时调整title、subtitle。
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The overflow view may not be among the children yet, so the lookup repeats on each
        // layout until it succeeds.
        if (overflowButton == null) {
            overflowButton = findOverflowButton();
        }

        //设置menu弹出按钮的监听器。
        if (overflowButton != null && !overflowInitialized) {
            setupOverflowButton(overflowButton);
            overflowInitialized = true;
        }

        //返回箭头图标的背景设为透明。
        if (navigationDescription != null && !navigationDescriptionApplied) {
            makeBackgroundTransparent();
            // Set even when no button was found, so the next layouts skip the search.
            navigationDescriptionApplied = true;
        }


        if (zuiStyle) {
            // The lookups repeat on each layout while the cached view is null, and match the title
            // text at that moment.
            if (titleView == null) {
                titleView = findTitleView();
            }

            if (subtitleView == null) {
                subtitleView = findSubtitleView();
            }

            //固定title的textSize。
            if(titleView != null) {
                // Applied on every zuiStyle layout, overriding the size from the title text
                // appearance.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(DimenRes.toolbar_title_text_size));
            }

            if (!TextUtils.isEmpty(getSubtitle()) && !TextUtils.isEmpty(getTitle())) {
                // Each qualifying layout posts another run. The rotation is read when the runnable
                // runs, after this layout call has finished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutTitleViews();
                    }
                });
            }
        }
    }

    @Override
    public void setNavigationContentDescription(int resId) {
        super.setNavigationContentDescription(resId);
        // A resId of 0 clears the stored description; otherwise the string is resolved here so it
        // can be matched by content description.
        applyNavigationDescription(resId != 0 ? context.getResources()
                .getString(resId) : null);
    }

    @Override
    public void setNavigationContentDescription(CharSequence description) {
        super.setNavigationContentDescription(description);
        applyNavigationDescription(description);
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // The superclass also receives the listener, so action-icon clicks keep going through the
        // normal toolbar path.
        super.setOnMenuItemClickListener(listener);
        // Kept separately because the overflow popup reports clicks to this listener directly;
        // with none set, an overflow item click is ignored.
        menuItemClickListener = listener;
    }

    /**
     * A single instance is made in the constructor; every click opens the controller's popup.
     */
    private class OverflowClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            overflowMenuController.showOverflowMenu();
        }
    }

    /**
     * Creates the popup on first use and fills its menu through the onMenuCreated callback. It
     * sends item clicks to the toolbar's stored listener.
     */
    private class OverflowMenuController implements AnchoredDialog.MenuCallback {
        private AnchoredDialog popup;
        private Menu menu;

        //已作为图标显示在toolbar上的菜单项，不在弹出菜单中出现。
        private ArrayList<MenuItem> actionItems;

        /**
         * Copies ids, order, title, icon and the visible, checkable, checked and enabled state;
         * the null check guards a menu whose add returns null.
         */
        private void copyMenuItem(Menu dest, MenuItem src) {
            MenuItem dstMenuItem = dest.add(src.getGroupId(), src.getItemId(), src.getOrder(), src.getTitle());
            if (null != dstMenuItem) {
                dstMenuItem.setVisible(src.isVisible());
                dstMenuItem.setCheckable(src.isCheckable());
                dstMenuItem.setChecked(src.isChecked());
                dstMenuItem.setEnabled(src.isEnabled());
                dstMenuItem.setIcon(src.getIcon());
            }
        }

        /**
         * Called once per controller; showOverflowMenu reuses the dialog afterward.
         */
        private AnchoredDialog createPopup() {
            AnchoredDialog.Builder builder = new AnchoredDialog.Builder(context, StyleRes.overflow_popup);
            builder.setMenuCallback(this);
            builder.setFocusable(true);
            return builder.create();
        }

        /**
         * 通过反射调用菜单的getActionItems，取得已作为图标显示的菜单项。
         */
        private ArrayList<MenuItem> collectActionItems(Menu menu) {
            ArrayList<MenuItem> actionItems = new ArrayList<>();
            if (menu instanceof MenuBuilder) {
                MenuBuilder methodMenuBuilder = (MenuBuilder) menu;

                try {
                    // The reflected class is looked up by name; if the lookup fails the list stays
                    // empty.
                    Class<?> menuBuilderClass = Class.forName("androidx.appcompat.view.menu.MenuBuilder");
                    Method getActionItemsMethod = menuBuilderClass.getDeclaredMethod("getActionItems");
                    // After Class.forName succeeds, the private method is made accessible and
                    // invoked on the given menu. If any reflective step throws, it is logged and
                    // the list stays empty, so no item is left out of the popup.
                    if (getActionItemsMethod != null) {
                        getActionItemsMethod.setAccessible(true);
                        Object actionItemsObject = getActionItemsMethod.invoke(methodMenuBuilder);
                        // Only an ArrayList result is used; each element is cast to MenuItem.
                        if (actionItemsObject != null && actionItemsObject instanceof ArrayList) {
                            ArrayList<?> items = (ArrayList) actionItemsObject;
                            for (int i = 0; i < items.size(); i++) {
                                actionItems.add((MenuItem) items.get(i));
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "get menubuilder class failed!");
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "find getActionItems failed!");
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "not allow to access getActionItems!");
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "not allow to invoke getActionItems!");
                }
            }
            return actionItems;
        }

        private void setMenu(Menu menu) {
            this.menu = menu;
            actionItems = collectActionItems(menu);
        }

        @Override
        public void onMenuItemClick(MenuItem item) {
            if (menuItemClickListener != null) {
                menuItemClickListener.onMenuItemClick(item);
            }
        }

        /**
         * Only top-level items are compared with actionItems; a submenu's items are copied one
         * level deep without that check.
         */
        @Override
        public void onMenuCreated(Menu dest, View convertViews) {
            //copy menu items if not in icon zone.
            for (int i = 0; i < this.menu.size(); i++) {
                MenuItem item = this.menu.getItem(i);
                if (!actionItems.contains(item)) {
                    if (item.hasSubMenu()) {
                        SubMenu subMenu = item.getSubMenu();
                        SubMenu destSubMenu = dest.addSubMenu(item.getGroupId(), item.getItemId(), item.getOrder(),
                                item.getTitle());
                        for (int j = 0; j < subMenu.size(); j++) {
                            copyMenuItem(destSubMenu, subMenu.getItem(j));
                        }
                    } else {
                        copyMenuItem(dest, item);
                    }
                }
            }
        }

        public void showOverflowMenu() {
            if (popup == null) {
                popup = createPopup();
            }

            // Anchors the popup to the overflow view cached by onLayout, with the shared static
            // offset.
            popup.showWithOffset(overflowButton, popupOffset, 0, true);
        }
    }
}
