/*
 * Shows a popup dialog placed relative to an anchor rectangle or view, with a PopupController
 * doing the placement in place of the base AlertController. The show methods chain downward:
 * showWithOffset stores an offset, and showWithAnimation stores the header-overlap flag.
 * showAtView reads the view's visible rect, and showAt sets landscape state and the anchor rect
 * before the base show, then passes the rect to the controller. The Builder gathers PopupParams
 * and applies them in create, and stopping hides the controller's popup.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import app.dialog2.PopupController;
import res.AttrIds;
import res.StyleRes;

public class AnchoredDialog extends BaseDialog {
    private static final String logTag = AnchoredDialog.class.getSimpleName();

    AnchoredDialog(Context context, int theme, boolean cancelable) {
        super(context, theme, AttrIds.popupTheme, StyleRes.PopupThemeOverlay, cancelable);
        // Replaces the AlertController made by the base field initializer; every PopupController
        // cast below relies on this.
        controller = new PopupController(getContext(), this, getWindow());
        // Non-cancelable dialogs take the context as owner here; the Builder passes true and sets
        // the owner itself in create.
        if (!cancelable) {
            setOwnerContext(context);
        }
    }

    public void showAt(Rect location) {
        ((PopupController) controller).setLandscape(
                isLandscapeRotation(windowManager.getDefaultDisplay().getRotation()));
        ((PopupController) controller).updateAnchorRect(location);
        // Landscape state and anchor rect are given to the controller before the base show, which
        // creates the content on first show. The controller receives the rect again once the
        // window is shown.
        super.show();
        ((PopupController) controller).show(location);
    }

    /**
     * Show the dialog at the position of the incoming object.
     * @param view target view.
     */
    public void showAtView(View view) {
        Rect location = new Rect();
        // Fills the rect with the view's visible area in global coordinates.
        view.getGlobalVisibleRect(location);
        ((PopupController) controller).setAnchorView(view);
        showAt(location);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((PopupController) controller).clearDimming();
    }

    @Override
    protected void onStop() {
        ((PopupController) controller).hide();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Show the dialog at the anchor view with the given offset.
     * @param anchorView anchor view.
     * @param offsetX horizontal offset.
     * @param offsetY vertical offset.
     * @param isOverlapHeader whether the dialog overlaps the header.
     */
    public void showWithOffset(View anchorView, int offsetX, int offsetY, boolean isOverlapHeader) {
        // set the offset of this dialog.
        ((PopupController) controller).setOffset(offsetX, offsetY);
        // show the dialog.
        showWithAnimation(anchorView, isOverlapHeader);
    }

    public void showWithAnimation(View view, boolean isOverlapHeader) {
        ((PopupController) controller).setOverlapHeader(isOverlapHeader);
        showAtView(view);
    }

    public static class Builder {
        private final PopupController.PopupParams params;
        private int themeResId;

        public Builder(Context context) {
            // Theme 0 makes resolveThemeResId look up the popupTheme attribute, falling back to
            // PopupThemeOverlay.
            this(context, BaseDialog.resolveThemeResId(context, 0, AttrIds.popupTheme, StyleRes.PopupThemeOverlay));
        }

        public Builder(Context context, int theme) {
            themeResId = BaseDialog.resolveThemeResId(context, theme, AttrIds.popupTheme, StyleRes.PopupThemeOverlay);
            // Params keep the themed wrapper, while ownerContext keeps the caller's own context
            // for the dialog owner.
            params = new PopupController.PopupParams(new ContextThemeWrapper(context, themeResId));
            params.ownerContext = context;
        }

        public AnchoredDialog create() {
            // Passing true makes the base resolve the theme. The real cancelable value comes from
            // params afterwards, and outside-touch cancel is enabled only when it is true.
            final AnchoredDialog dialog = new AnchoredDialog(params.context, themeResId, true);
            params.apply((PopupController) dialog.controller);
            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            dialog.setOwnerContext(params.ownerContext);
            return dialog;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            params.adapter = adapter;
            params.onClickListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.onClickListener = listener;
            return this;
        }

        public Builder setBackground(Drawable background) {
            params.backgroundDrawable = background;
            return this;
        }

        public Builder setMenuCallback(MenuCallback menuCallback) {
            params.itemClickListener = menuCallback;
            return this;
        }

        public Builder setMenuCallbackWithAnchor(MenuCallback menuCallback, View view) {
            params.itemClickListener = menuCallback;
            params.anchorView = view;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Set whether this dialog is focusable.
         * @param b is focus or not.
         * @return builder instance.
         */
        public Builder setFocusable(boolean b) {
            params.focusable = b;
            return this;
        }
    }

    public interface MenuCallback {
        void onMenuItemClick(MenuItem menuItem);

        void onMenuCreated(Menu menu, View anchor);
    }
}
