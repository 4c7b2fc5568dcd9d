/*
 * Shows a list or action menu as an anchored popup dialog, computing its size, position, rounded
 * background and entry animation from an anchor rectangle. PopupParams.apply copies builder
 * settings into the controller. When no adapter or cursor is given but a menu callback is, apply
 * builds an ActionMenu through the callback and makes the SubMenuListAdapter the dialog's list.
 * updateAnchorRect then measures the list, computes height, position and animation style, and
 * paints the window background; show applies that geometry to the window and opens a PopupWindow
 * at the anchor. onClick either toggles a sub-menu and re-shows the dialog, or reports the chosen
 * item to the callback.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.compat.SystemUtils;
import app.dialog.AnchoredDialog;
import res.AttrIds;
import res.ColorRes;
import res.DimenRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;
import res.StyleableAttrs;
import menu.ActionMenu;
import zui.widget.SubMenuListAdapter;

/**
 * Registered as the dialog's click listener, so list taps arrive in onClick.
 */
public class PopupController extends AlertController implements DialogInterface.OnClickListener {
    private static final String TAG = PopupController.class.getSimpleName();

    /**
     * ARGB fill for the PopupWindow, used when PopupParams supplies no background drawable.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xE6FAFAFA;

    /**
     * Static, so all instances share it. It is set from the divider's intrinsic height only when
     * the style has a divider; otherwise the earlier value (initially 0) stays and is added per
     * row in measureListHeight.
     */
    private static int dividerHeight = 0;
    private static int listExtraPadding = 0;

    /**
     * Static and overwritten by every constructor call, so the most recently constructed
     * controller's theme decides these values for all instances.
     */
    private static int cornerRadius;
    private static int actionBarHeight;

    private Drawable dividerDrawable;
    private int maxHeight;
    private int verticalMargin;
    private int minWidth;
    private int maxWidth;
    private int bottomMargin;
    private int screenEdgeMargin;

    private int listItemLayout;
    private Drawable arrowDrawable;
    private int backgroundColor;
    private int contentPadding;
    private final int horizontalPadding;
    private final int statusBarHeight;
    private final int statusBarHeightLandscape;

    /**
     * Written by computePosition (height) and measureListWidth (width); the width starts at
     * minWidth until the first updateAnchorRect.
     */
    private int popupHeight;
    private int popupWidth;

    /**
     * Must be set by updateAnchorRect before show, because showPopup and createPopupWindow read it
     * without a null check.
     */
    private Rect anchorRect;
    /**
     * Taken from PopupParams.landscape. In computePosition it chooses between centering on screen
     * and anchoring, and together with landscape it selects the landscape height cap.
     */
    private boolean hasAnchorRect;

    /**
     * Passed to setWindowAnimations in show; it stays 0 until updateAnimationStyle picks a corner
     * style.
     */
    int animationStyle = 0;

    private int maxHeightLandscape;

    private View anchorView;
    private AnchoredDialog.MenuCallback itemClickListener;

    private SubMenuListAdapter menuAdapter;
    /**
     * Set through setLandscape; chooses the landscape status-bar height and, when no anchor rect
     * is used, the centered layout.
     */
    private boolean landscape;

    /**
     * When non-null, its x replaces the anchor-centered horizontal position before clamping; its y
     * is not read.
     */
    private Point offset;
    /**
     * Added to the anchor point before positioning; a negative offsetX is also re-applied after
     * right-edge clamping.
     */
    private int offsetX;
    private int offsetY;
    private ListView listView;
    private PopupWindow popupWindow;
    private WindowManager windowManager;
    private Drawable backgroundDrawable;
    private ActionMenu menuModel;
    /**
     * When true, showPopup returns without creating or showing the PopupWindow.
     */
    private boolean suppressed;
    private boolean overlapHeader;

    /**
     * Reads every size, layout and drawable from the popup style, falling back to library
     * resources for attributes the theme leaves unset, then resolves the action-bar and status-bar
     * heights. The TypedArray is recycled only after all attributes are read and the menu adapter
     * is built.
     */
    public PopupController(Context context, DialogInterface dialog, Window window) {
        super(context, dialog, window);

        final TypedArray a = context.obtainStyledAttributes(null, StyleableAttrs.POPUP_STYLEABLE, AttrIds.POPUP_STYLE, 0);

        panelLayout = a.getResourceId(
                StyleableAttrs.PANEL_LAYOUT, LayoutRes.PANEL);
        menuItemLayout = a.getResourceId(
                StyleableAttrs.MENU_ITEM_LAYOUT, LayoutRes.MENU_ITEM);


        dividerDrawable = a.getDrawable(StyleableAttrs.DIVIDER_DRAWABLE);

        maxHeight = a.getDimensionPixelSize(
                StyleableAttrs.MAX_HEIGHT, context.getResources().getDimensionPixelSize(
                        DimenRes.MAX_HEIGHT));
        verticalMargin = a.getDimensionPixelSize(
                StyleableAttrs.VERTICAL_MARGIN, context.getResources().getDimensionPixelSize(
                        DimenRes.VERTICAL_MARGIN));
        minWidth = a.getDimensionPixelSize(
                StyleableAttrs.MIN_WIDTH, context.getResources().getDimensionPixelSize(
                        DimenRes.MIN_WIDTH));
        // Starting at the minimum gives the popup a width before measureListWidth first runs.
        popupWidth = minWidth;
        maxWidth = a.getDimensionPixelSize(
                StyleableAttrs.MAX_WIDTH, context.getResources().getDimensionPixelSize(
                        DimenRes.MAX_WIDTH));

        bottomMargin = a.getDimensionPixelSize(
                StyleableAttrs.BOTTOM_MARGIN, context.getResources().getDimensionPixelSize(
                        DimenRes.MARGIN));

        screenEdgeMargin = a.getDimensionPixelSize(
                StyleableAttrs.SCREEN_EDGE_MARGIN, context.getResources().getDimensionPixelSize(
                        DimenRes.MARGIN));

        listItemLayout = a.getResourceId(
                StyleableAttrs.LIST_ITEM_LAYOUT, LayoutRes.LIST_ITEM);

        arrowDrawable  = a.getDrawable(
                StyleableAttrs.ARROW_DRAWABLE);
        // After this fallback the arrow drawable is non-null whenever the library resource exists,
        // so createBackgroundDrawable can draw the frame behind the rounded content.
        if (arrowDrawable == null) {
            arrowDrawable = context.getResources().getDrawable(DrawableRes.ARROW);
        }

        backgroundColor = a.getColor(
                StyleableAttrs.BACKGROUND_COLOR,
                context.getResources().getColor(ColorRes.BACKGROUND));

        contentPadding = a.getDimensionPixelSize(
                StyleableAttrs.CONTENT_PADDING, context.getResources().getDimensionPixelSize(
                        DimenRes.CONTENT_PADDING));

        horizontalPadding = a.getDimensionPixelSize(
                StyleableAttrs.HORIZONTAL_PADDING, context.getResources().getDimensionPixelSize(
                        DimenRes.HORIZONTAL_PADDING));

        cornerRadius = a.getDimensionPixelSize(StyleableAttrs.CORNER_RADIUS,
                context.getResources().getDimensionPixelSize(DimenRes.CORNER_RADIUS));

        // Built here with the styled item layout so PopupParams.apply can later bind a menu model
        // to it.
        menuAdapter = new SubMenuListAdapter(context, menuItemLayout);

        a.recycle();

        TypedValue typedValue = new TypedValue();
        int actionBarHeightId = DimenRes.ACTION_BAR_HEIGHT;
        int literalActionBarHeight = -1;
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            // When the theme defines actionBarSize, its resource or literal dimension replaces the
            // default dimension.
            if (typedValue.resourceId != 0) {
                actionBarHeightId = typedValue.resourceId;
            } else if (typedValue.type == TypedValue.TYPE_DIMENSION) {
                literalActionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                        context.getResources().getDisplayMetrics());
            }
        }
        // A literal dimension from the theme wins. Otherwise the theme's resource id, or the
        // library default, is resolved.
        actionBarHeight = literalActionBarHeight >= 0 ? literalActionBarHeight
                : context.getResources().getDimensionPixelSize(actionBarHeightId);

        // Both fall back to 0 when the system dimension is not found, so the status-bar
        // corrections in computePosition and updateWindowLayout then subtract or add nothing.
        statusBarHeight = SystemUtils.getSystemDimenPixelSize("status_bar_height", 0);
        statusBarHeightLandscape = SystemUtils.getSystemDimenPixelSize("status_bar_height_landscape", 0);

        if (dividerDrawable != null) {
            dividerHeight = dividerDrawable.getIntrinsicHeight();
        }

        maxHeightLandscape = context.getResources().getDimensionPixelSize(DimenRes.MAX_HEIGHT_LANDSCAPE);

        // Used to read the default display's rotation and metrics when the popup is positioned.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Gives the panel contentPadding on the sides and twice that on top and bottom.
     * measureListHeight adds the same 4 * contentPadding vertically, so the measured height
     * matches what the panel draws.
     */
    private void applyListPadding() {
        View listPanel = window.findViewById(IdRes.LIST_PANEL);
        if (listPanel != null) {
            listPanel.setPadding(contentPadding, contentPadding * 2, contentPadding, contentPadding * 2);
        }
    }

    /**
     * Picks the corner the popup grows from, using the arrow positions computePosition produces
     * (0, 0.5 or 1 on each axis). The centered case returns early and leaves animationStyle at its
     * previous value, 0 on a fresh controller.
     */
    private void updateAnimationStyle(float xOffset, float yOffset) {
        if (xOffset == 0.5f && yOffset == 0.5f) {
            return;
        }

        // 0 - 0: left top
        // 0 - 1: left bottom
        // 1 - 0: right top
        // 1 - 1: right bottom
        if (xOffset == 1f) {
            animationStyle = yOffset == 1 ? StyleRes.ANIMATION_RIGHT_BOTTOM : StyleRes.ANIMATION_RIGHT_TOP;
        } else {
            animationStyle = yOffset == 1 ? StyleRes.ANIMATION_LEFT_BOTTOM : StyleRes.ANIMATION_LEFT_TOP;
        }
    }

    /**
     * The window is created once and reused until dismissPopupWindow clears it. A call made while
     * it is already showing changes nothing, so a new anchor position does not move a visible
     * window.
     */
    private void showPopup() {
        if (suppressed) {
            return;
        }
        if (popupWindow == null) {
            createPopupWindow();
        }

        if (popupWindow.isShowing()) {
            return;
        }

        popupWindow.showAtLocation(window.getDecorView(), Gravity.LEFT | Gravity.TOP, anchorRect.left, anchorRect.top);
    }


    /**
     * Masks src to a rounded rectangle. The gray round rect marks the covered area, and SRC_IN
     * then keeps only the src pixels that land on it, leaving the corners transparent. The radius
     * is the shared static cornerRadius.
     */
    private Bitmap createRoundedBitmap(Bitmap src, int width, int height) {
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        canvas.setBitmap(null);

        return rounded;
    }

    /**
     * Stretches the arrow drawable over a bitmap that is contentPadding larger on each side, then
     * draws the rounded content inset by contentPadding on top of it. Example: with popupWidth 212
     * and contentPadding 8, updateAnchorRect passes width 196, and w returns to 212, so the
     * background matches the popup size. Without an arrow drawable, src is used alone.
     */
    private Drawable createBackgroundDrawable(Bitmap src, int width, int height) {
        if (arrowDrawable instanceof Drawable) {
            int w = (int) (width + 2 * contentPadding);
            int h = (int) (height + 2* contentPadding);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Drawable d = arrowDrawable;
            d.setBounds(0, 0, w, h);
            d.draw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(src, contentPadding, contentPadding, paint);
            canvas.setBitmap(null);

            return new BitmapDrawable(context.getResources(), bitmap);
        }

        return new BitmapDrawable(context.getResources(), src);
    }

    /**
     * Top-left gravity makes lp.x and lp.y offsets from the window area's top-left corner.
     */
    private void updateWindowLayout() {
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = popupX;
        // Subtracting the status-bar height for the current orientation cancels the
        // statusBarOffsetY that computePosition adds when it centers the popup.
        lp.y = landscape ? popupY - statusBarHeightLandscape : popupY - statusBarHeight;
        lp.width = popupWidth;
        lp.height = popupHeight;
        window.setAttributes(lp);
    }

    // sum of the list item heights, capped at the maximum height
    private int measureListHeight(int screenHeight, boolean isAnchored) {
        // The cap starts at maxHeight and becomes the height left under the action bar on compact
        // screens. maxHeightLandscape replaces both when anchored, because that rule is applied
        // last.
        ListView listView = getListView();
        int maxListHeight = maxHeight;
        if (isCompactHeight(screenHeight)) {
            maxListHeight = screenHeight - actionBarHeight;
        }

        if (isAnchored) {
            maxListHeight = maxHeightLandscape;
        }

        int totalHeight = 0;
        // Each row is inflated fresh and counted with one divider. The first row that would pass
        // the cap is taken back out and the loop stops, so the rows never exceed the cap. Example:
        // three 48px rows with a 1px divider sum to 147; with contentPadding 8, the two padding
        // steps below add 32 and the method returns 179.
        if(listView != null && adapter != null) {
            for(int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                if(listItem != null) {
                    // measure unconstrained to get the item's natural size
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight += (listItem.getMeasuredHeight() + dividerHeight);
                    if (totalHeight > maxListHeight) {
                        totalHeight -= (listItem.getMeasuredHeight() + dividerHeight);
                        break;
                    }
                }
            }
        }

        // This pair covers the contentPadding frame that updateAnchorRect removes on each side
        // when it sizes the rounded background.
        totalHeight += 2 * contentPadding;

        totalHeight -= listExtraPadding;

        // account for paddings applied on list panel
        totalHeight += 2 * contentPadding;

        return totalHeight;
    }

    /**
     * Takes the widest unconstrained row, adds horizontalPadding on both sides, and holds the
     * result between minWidth and the field maxWidth, which the local maxWidth shadows.
     */
    private int measureListWidth() {
        ListView listView = getListView();
        int maxWidth = 0;
        if(listView != null && adapter != null) {
            for(int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                if(listItem != null) {
                    // measure unconstrained to get the item's natural size
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    if (listItem.getMeasuredWidth() > maxWidth) {
                        maxWidth = listItem.getMeasuredWidth();
                    }
                }
            }
        }

        // account for horizontal padding
        maxWidth += 2 * horizontalPadding;

        int markFix;
        // Example with minWidth 112, maxWidth 280 and horizontalPadding 16: a widest row of 180
        // gives 212, one of 300 gives 332 and is cut to 280, and one of 60 gives 92 and is raised
        // to 112.
        markFix = maxWidth >= minWidth ? Math.min(maxWidth, this.maxWidth) : minWidth;
        return markFix;
    }

    /**
     * popupX and popupY hold the popup's top-left corner, written by computePosition and read by
     * updateWindowLayout; they are -1 until the first updateAnchorRect. anchorX and anchorY are
     * copied from PopupParams.
     */
    private int popupX = -1;
    private int popupY = -1;
    private int anchorX = -1;
    private int anchorY = -1;

    /**
     * Sets popupHeight, popupX, popupY and the animation style. Landscape without an anchor rect
     * centers the popup in the area below the action bar. Otherwise the popup is centered
     * horizontally on the anchor and clamped to the screen edges. Vertically it goes below the
     * anchor, above it when there is no room below, and failing both it is centered or pinned near
     * the bottom.
     */
    private void computePosition(int rotation) {
        int width = popupWidth;
        int screenWidth;

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        boolean isPortrait = !landscape;

        int statusBarOffsetY;
        if (isPortrait) {
            statusBarOffsetY = statusBarHeight;
        } else {
            statusBarOffsetY = statusBarHeightLandscape;
        }

        popupHeight = measureListHeight(metrics.heightPixels, !isPortrait && hasAnchorRect);

        float arrowlocationX = 0;
        float arrowLocationY = 0;
        // Example: on a 1920x1080 display with width 212, popupHeight 179, actionBarHeight 168 and
        // no status bar, popupX is 854 and popupY is (912 - 179) / 2 + 168 = 534. The 0.5 arrow
        // values keep the previous animation.
        if (!isPortrait && !hasAnchorRect) {
            screenWidth = metrics.widthPixels;
            popupX = (screenWidth  - width) / 2;
            int screenHeight = metrics.heightPixels - actionBarHeight;
            popupY = (screenHeight - popupHeight) / 2 + actionBarHeight + statusBarOffsetY;
            arrowlocationX = 0.5f;
            arrowLocationY = 0.5f;
        } else {
            int popupTop = 0;
            int  anchorCenterX = anchorRect.left + anchorRect.width() / 2;
            // An overlapping popup starts at the anchor's top edge instead of below it.
            int anchorCenterY = overlapHeader ? anchorRect.top : anchorRect.bottom;
            screenWidth = metrics.widthPixels;
            if(offsetX != 0) anchorCenterX += offsetX;
            if(offsetY != 0) anchorCenterY += offsetY;
            // Example: with screen width 1080, width 212, contentPadding 8 and an anchor spanning
            // x 1000 to 1060, the center 1030 gives 924. Since 924 + 212 + 8 passes 1080, the
            // branch below right-aligns the popup at 860 and marks the arrow as right. Left
            // clamping keeps the arrow at 0.
            popupX = anchorCenterX - width / 2;
            if(offset != null) { popupX = offset.x; }

            // keep popup in bounds
            if (popupX < popupTop + contentPadding) {
                popupX = popupTop + contentPadding;
            } else if (popupX + width + contentPadding > screenWidth) {
                popupX = screenWidth - width - contentPadding;
                if(offsetX < 0) popupX += offsetX;
                arrowlocationX = 1f;
            }

            int screenHeight = metrics.heightPixels;
            int offsetTop = anchorCenterY + verticalMargin + popupHeight + screenEdgeMargin;

            // Room below requires the margin, the popup and screenEdgeMargin. With anchor bottom
            // 160, verticalMargin 8, popupHeight 179 and screenEdgeMargin 16, that totals 363,
            // well inside a 1920 screen, so popupY becomes 168.
            if(offsetTop >= screenHeight) {
                int offsetBottom = anchorRect.top - verticalMargin - popupHeight - bottomMargin;
                // do not move to negative location
                if (offsetBottom > 0) {
                    // The popup's bottom sits verticalMargin above anchorRect.top. bottomMargin
                    // counts only in the fit test, and arrow y 1 selects a bottom-corner
                    // animation.
                    popupY = anchorRect.top - verticalMargin - popupHeight;
                    arrowLocationY = 1f;
                } else {
                    // No room above either: compact screens without an anchor rect are centered
                    // under the action bar as in the landscape case. Otherwise the popup stays
                    // below the anchor if it fits the full height, where screenEdgeMargin is not
                    // counted, or is pinned screenEdgeMargin above the bottom, possibly covering
                    // the anchor.
                    if (isCompactHeight(metrics.heightPixels) && !hasAnchorRect) {
                        screenHeight = metrics.heightPixels - actionBarHeight;
                        popupY = ((screenHeight - popupHeight) / 2) + actionBarHeight + statusBarOffsetY;
                    } else {
                        if (anchorCenterY + verticalMargin + popupHeight < metrics.heightPixels) {
                            popupY = anchorCenterY + verticalMargin;
                        } else {
                            popupY = metrics.heightPixels - screenEdgeMargin - popupHeight;
                        }
                    }
                }
            } else {
                popupY = anchorCenterY + verticalMargin;
            }
        }
        updateAnimationStyle(arrowlocationX, arrowLocationY);
    }

    /**
     * The window takes the anchor rectangle's size, not the popup's, and is set to take neither
     * touches nor focus.
     */
    private void createPopupWindow() {
        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(listItemLayout, null);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(anchorRect.height());
        popupWindow.setWidth(anchorRect.width());
        popupWindow.setTouchable(false);
        popupWindow.setFocusable(false);

        Drawable background = backgroundDrawable != null ? backgroundDrawable :  new ColorDrawable(DEFAULT_BACKGROUND_COLOR);

        popupWindow.setBackgroundDrawable(background);
    }

    /**
     * Fills the popup's inner area, minus contentPadding per side, with backgroundColor. Example:
     * 212x179 with padding 8 gives 196 * 163 = 31948 pixels. Both popup dimensions must exceed 2 *
     * contentPadding, or Bitmap.createBitmap rejects the size.
     */
    private BitmapDrawable createBackgroundBitmapDrawable() {
        // solid bitmap filled with the background colour
        int i = contentPadding;
        int arraySize = (popupWidth - 2 * i) * (popupHeight - 2 * i);
        int bitColors[] = new int [arraySize];
        for ( i = 0; i < arraySize; i++){
            bitColors[i] = backgroundColor;
        }

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(bitColors, (popupWidth  - 2 * contentPadding), popupHeight - 2 * contentPadding, conf);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Clearing the reference makes the next showPopup build a new window sized to the current
     * anchor rect.
     */
    private void dismissPopupWindow() {

        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Example: with maxHeight 600 and actionBarHeight 168, screens up to 768 pixels tall count as
     * compact.
     */
    private boolean isCompactHeight(int screenHeight) {
        return (screenHeight <= maxHeight + actionBarHeight);
    }

    /**
     * Clears the list's own padding so the panel padding from applyListPadding is the only inset,
     * matching the padding arithmetic in measureListHeight. The divider is replaced only when the
     * style supplies one.
     */
    @Override
    public void prepareListView() {
        super.prepareListView();

        listView = getListView();
        if(listView != null) {
            listView.setPadding(0, 0, 0, 0);
        }
        if (listView != null && dividerDrawable != null) {
            listView.setDivider(dividerDrawable);
        }
        applyListPadding();
    }

    /**
     * Both the flag and the amount are cleared, so nothing behind the dialog is darkened.
     */
    public void clearDimming() {
        WindowManager.LayoutParams lp =  window.getAttributes();
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0;
        window.setAttributes(lp);
    }

    /**
     * Relies on the geometry, anchorRect and animation stored by the last updateAnchorRect, so
     * that call must come first. The window layout is applied before the PopupWindow opens.
     */
    public void show(Rect anchorRect) {
        updateWindowLayout();
        showPopup();
        window.setWindowAnimations(animationStyle);
    }

    /**
     * The adapter is refreshed only when the callback built a menu model, the case in which it
     * holds menu entries.
     */
    public void hide() {
        dismissPopupWindow();
        if(itemClickListener != null && menuModel != null) {
            if(menuAdapter != null) { menuAdapter.refreshMenu(); }
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setLandscape(boolean showAsLandscape) {
        landscape = showAsLandscape;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Acts only for menus built from the callback and for positions within the menu's size. A
     * sub-menu toggle re-shows the dialog at the same anchorRect after 10 ms through the handler.
     * Any other tap maps the position to an entry id, finds that item in the menu and passes it to
     * the callback.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(itemClickListener != null && menuModel != null && which < menuModel.size()) {
            // sub-menu item clicked
            if(menuAdapter.toggleSubmenu(which)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((AnchoredDialog)PopupController.this.dialog).showAt(anchorRect);
                    }
                }, 10);
            } else {
                itemClickListener.onMenuItemClick(menuModel.findItem(menuAdapter.getEntryId(which)));
            }
        }
    }

    /**
     * Order matters here: the width is measured first because computePosition reads popupWidth,
     * and computePosition sets the popupHeight that the background sizes depend on. The background
     * is a solid bitmap of backgroundColor, rounded at the corners and framed by the arrow
     * drawable.
     */
    public void updateAnchorRect(Rect anchorRect) {
        this.anchorRect = anchorRect;
        int rotation = windowManager.getDefaultDisplay().getRotation();

        popupWidth = measureListWidth();
        computePosition(rotation);

        // background
        BitmapDrawable backgroundDrawable = createBackgroundBitmapDrawable();
        if (backgroundDrawable != null) {
            Bitmap backgroundBitmap = backgroundDrawable.getBitmap();
            Bitmap roundedBitmap = createRoundedBitmap(backgroundBitmap, popupWidth - 2 * contentPadding, popupHeight - 2 * contentPadding);
            window.setBackgroundDrawable(createBackgroundDrawable(roundedBitmap, popupWidth - 2 * contentPadding, popupHeight - 2 * contentPadding));
        }
    }

    /**
     * The height from the last computePosition; 0 before the first updateAnchorRect.
     */
    @Override
    public int getHeight() {
        return popupHeight;
    }

    public void setOverlapHeader(boolean overlapHeader) {
        this.overlapHeader = overlapHeader;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }


    /**
     * Builder-side values copied into a PopupController by apply; the constructor also turns on
     * forceInverseBackground.
     */
    public static class PopupParams extends AlertParams {
        public boolean suppressed;
        public int anchorX = -1;
        public int anchorY = -1;
        public boolean landscape;
        public View anchorView;
        public AnchoredDialog.MenuCallback itemClickListener;
        public Point offset;
        public Drawable backgroundDrawable;

        public int maxWidth;
        public int maxHeight;

        public PopupParams(Context context) {
            super(context);
            forceInverseBackground = true;
        }

        /**
         * PopupParams.landscape becomes the controller's hasAnchorRect, while the controller's own
         * landscape flag is set only through setLandscape. maxHeight and maxWidth override the
         * styled values only when positive. super.apply runs last so the base parameters,
         * including any adapter set here, reach the controller.
         */
        public void apply(PopupController alert) {
            alert.anchorX = anchorX;
            alert.anchorY = anchorY;
            alert.backgroundDrawable = backgroundDrawable;
            alert.anchorView = anchorView;
            alert.itemClickListener = itemClickListener;
            alert.offset = offset;
            alert.suppressed = suppressed;

            // create menu model
            if(cursor == null && adapter == null && itemClickListener != null) {
                // The callback fills the menu with the anchor view available. The menu adapter
                // then becomes this builder's adapter, so the base apply installs it as the list.
                alert.menuModel = new ActionMenu(context);
                alert.itemClickListener.onMenuCreated(alert.menuModel, alert.anchorView);
                alert.menuAdapter.setMenu(alert.menuModel);
                adapter = alert.menuAdapter;

                popupController = alert;
            }
            alert.hasAnchorRect = landscape;

            if(maxHeight > 0) { alert.maxHeight = maxHeight; }
            if(maxWidth > 0) { alert.maxWidth = maxWidth; }
            // override dialog parameters
            super.apply(alert);
        }
    }
}
