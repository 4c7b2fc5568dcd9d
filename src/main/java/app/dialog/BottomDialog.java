/*
 * Shows an action dialog centered on screen with a width cap, driven by an ActionDialogController
 * that receives the content gathered by the nested Builder. On create it sets a menu window
 * animation, and show() centers the window, caps its width and sets the background. Every focus
 * gain clamps the height to the controller's landscape or portrait limit, and stop refreshes the
 * controller's selection. Builder setters only fill ActionDialogController.Params; create applies
 * them to a new dialog, then copies the cancel, dismiss and owner settings onto it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.dialog2.ActionDialogController;

import com.motorola.cn.gallery.R;

public class BottomDialog extends BaseDialog {
    private final int maxColumns = 9;
    private DisplayMetrics metrics = new DisplayMetrics();
    private int bottomOffset;
    private WindowManager windowManager2;

    /**
     * The cancelable flag is what the base uses to decide whether to resolve the theme, and v goes
     * to the controller unchanged.
     */
    public BottomDialog(Context context, int theme, boolean cancelable, boolean v) {
        super(context, theme, R.attr.actionDialogTheme, R.style.Theme_Zui_ActionDialog, cancelable);
        if (!cancelable) {
            setOwnerContext(context);
        }
        // Replaces the base AlertController so the ActionDialogController casts hold.
        controller = new ActionDialogController(getContext(), this, getWindow(), v);
        windowManager2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Used as the left and right margin in applyCenteredWidth.
        bottomOffset = context.getResources().getDimensionPixelSize(R.dimen.bottom_dialog_offset_zui);
    }

    /**
     * Center the dialog and limit its width.
     */
    private void applyCenteredWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        windowManager2.getDefaultDisplay().getMetrics(metrics);
        getWindow().setGravity(Gravity.CENTER);

        // resize and margin from left and right.
        View decor = window.getDecorView();
        if (decor != null) {
            // Width is set only when the decor fits the screen less bottomOffset per side, and
            // becomes the smaller of the controller max width and that span. A 1080 px screen with
            // offset 32 gives 1016, so a max width of 800 sets 800 and 1200 sets 1016. A wider
            // decor keeps its size but is still centered.
            if (decor.getWidth() <= metrics.widthPixels - bottomOffset * 2) {
                int maxWidth = ((ActionDialogController) controller).getMaxWidth();
                if (maxWidth < metrics.widthPixels - bottomOffset * 2) {
                    params.width = maxWidth;
                } else {
                    params.width = metrics.widthPixels - bottomOffset * 2;
                }
            }
        }
        getWindow().setAttributes(params);
    }

    /**
     * Apply the menu animation.
     */
    private void applyMenuAnimation() {
        int animation;
        isLandscapeRotation(windowManager2.getDefaultDisplay().getRotation());
        ListView listView = getListView();
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                adapter.getCount();
            } else {
                // A ListView with no adapter returns before any animation is set.
                return;
            }
        }
        // Reached with no ListView or with an adapter; this one style is used whatever the
        // rotation or item count.
        animation = R.style.ActionBarShortMenu;
        getWindow().setWindowAnimations(animation);
    }

    /**
     * Apply dialog height if need.
     */
    public void applyHeight() {
        int maxHeight;
        int rotation = windowManager2.getDefaultDisplay().getRotation();
        // Landscape uses the controller's landscape max height, otherwise its portrait max height;
        // the height is only lowered, never raised.
        boolean isFull = isLandscapeRotation(rotation);
        maxHeight = (isFull ? controller.getLandscapeMaxHeight() : controller.getMaxHeight());
        View decor = window.getDecorView();
        if (decor != null) {
            if (decor.getHeight() > maxHeight) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = maxHeight;
                window.setAttributes(params);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMenuAnimation();
    }

    @Override
    protected void onStop() {
        ((ActionDialogController) controller).refreshSelection();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The base focus handler is not called, so this rotation-aware clamp is the only height
        // limit applied.
        if (hasFocus) {
            applyHeight();
        }
    }

    /**
     * Lets the input method come up for an edit field of the custom view, or keeps it away.
     */
    public void setShowKeyboard(boolean show) {
        if (show) {
            // For a focusable window, clearing FLAG_ALT_FOCUSABLE_IM lets it work with the input
            // method, while adding it keeps the input method away.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void show() {
        super.show();
        // Centering and background follow the base show, which also registers the sensor listener
        // unless skipSensor is set.
        applyCenteredWidth();
        window.setBackgroundDrawableResource(R.drawable.dialog_background_zui);
    }

    public static class Builder {
        private final ActionDialogController.Params params;
        private boolean cancelable;
        private int themeResId;

        public Builder(Context context) {
            // Theme 0 triggers lookup of actionDialogTheme with Theme_Zui_ActionDialog as
            // fallback; an id at or above 0x01000000 is used as given.
            this(context, BaseDialog.resolveThemeResId(context, 0, R.attr.actionDialogTheme, R.style.Theme_Zui_ActionDialog));
        }

        public Builder(Context context, int theme) {
            themeResId = BaseDialog.resolveThemeResId(context, theme, R.attr.actionDialogTheme, R.style.Theme_Zui_ActionDialog);
            params = new ActionDialogController.Params(new ContextThemeWrapper(context, themeResId));
            params.ownerContext = context;
        }

        public BottomDialog create() {
            // True makes the base resolve the theme, and the Builder's own cancelable field
            // becomes the controller's v flag; the cancelable value from params is applied
            // afterwards.
            final BottomDialog dialog = new BottomDialog(params.context, themeResId, true, cancelable);
            params.apply((ActionDialogController) dialog.controller);
            dialog.setCancelable(params.cancelable);
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            dialog.setOwnerContext(params.ownerContext);
            return dialog;
        }

        public Builder setMessageRes(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setTitleRes(int titleId) {
            params.title = params.context.getText(titleId);
            // fixedTitle is true here but false for setMessage and setMessageResNotCancelable,
            // which also write params.title.
            params.fixedTitle = true;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            params.fixedTitle = true;
            return this;
        }

        public Builder setPositiveButtonRes(int textId, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            params.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            params.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener, int checkedItem) {
            params.singleChoiceItems = items;
            params.onClickListener = listener;
            // checkedItem is stored with the single-choice items for the controller to apply.
            params.checkedItem = checkedItem;
            return this;
        }

        public Builder setNegativeButtonRes(int textId, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setMessageResNotCancelable(int messageId) {
            params.title = params.context.getText(messageId);
            params.fixedTitle = false;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.title = message;
            params.fixedTitle = false;
            return this;
        }

        public Builder setCustomView(View view) {
            params.view = view;
            params.viewLayoutResId = 0;
            return this;
        }

        public BottomDialog show() {
            // Builds and shows in one call, returning the dialog so the caller can dismiss it
            // later.
            final BottomDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
