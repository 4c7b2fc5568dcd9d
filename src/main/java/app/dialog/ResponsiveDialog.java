package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.dialog2.InputAlertController;
import res.AttrIds;
import res.DimenRes;
import res.StyleRes;
import app.compat.SystemUtils;
import zui.widget.ObservableDataSource;

/**
 * Dialog whose window size follows rotation, pad or desktop mode and multi-window state. All
 * layout work goes through an InputAlertController, so every cast of controller assumes the
 * constructor set that type.
 */
public class ResponsiveDialog extends BaseDialog{
    /**
     * Declared but not read by any code in this class.
     */
    private final int padding = 9;
    private DisplayMetrics metrics = new DisplayMetrics();
    private boolean expanded;
    private int maxHeight;
    private boolean tablet = false;
    private boolean fixedHeight = false;
    private int margin;

    /**
     * When no theme wrapper is created, the passed context becomes the owner context, which later
     * width and height code reads for display metrics.
     */
    ResponsiveDialog(Context context, int themeResId, boolean createThemeContextWrapper) {
        super(context, themeResId, AttrIds.responsiveDialogStyle,StyleRes.responsiveDialogTheme, createThemeContextWrapper);
        this.controller = new InputAlertController(getContext(), this, getWindow());
        final Resources res = context.getResources();
        margin = res.getDimensionPixelSize(DimenRes.dialogMargin);
        if(!createThemeContextWrapper){
            this.setOwnerContext(context);
        }
        // Read once here, so a mode change after construction does not switch between the tablet
        // and phone sizing paths.
        tablet = SystemUtils.isPcMode();
    }
    /**
     * Caps the window width at the controller's bottom spacing value, and in tablet mode at 4/7 of
     * the owner's screen width. For example, a 1400 px wide screen allows at most 800 px.
     */
    private void updateWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int width = ((InputAlertController) this.controller).getBottomSpacing();
        Context parentContext = this.getOwnerContext();
        // With no owner context the tablet cap is skipped and the controller value is used as is.
        if(parentContext != null) {
            DisplayMetrics metrics = parentContext.getResources().getDisplayMetrics();
            if(tablet) {
                width = Math.min(metrics.widthPixels*400/700, width);
            }
        }
        params.width = width;
        getWindow().setAttributes(params);

    }
    /**
     * Chooses a maximum height from four controller values (expanded or not, landscape or not).
     * The window height is only forced when the decor view is already taller, so short content
     * keeps its natural size.
     */
    private void updateHeight() {
        windowManager.getDefaultDisplay().getMetrics(metrics);
        View contentView = window.getDecorView();
        boolean landscape = isLandscapeRotation(windowManager.getDefaultDisplay().getRotation());
        // Expanded mode uses top spacing in landscape and compact height in portrait. Otherwise
        // the controller's landscape or portrait size is used.
        maxHeight = expanded ? (landscape ? ((InputAlertController) this.controller).getTopSpacing(): ((InputAlertController) this.controller).getCompactHeight())
                : (landscape ? this.controller.getLandscapeSize() : this.controller.getPortraitSize());
        if(contentView != null) {
            if (contentView.getHeight() > maxHeight){
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = maxHeight;
                window.setAttributes(params);
            }
        }
    }
    /**
     * Centers the window and sets its width to the screen minus a margin on each side. For
     * example, 1080 px with a 24 px margin gives 1032 px, which is then narrowed to the controller
     * width for the current orientation if that is smaller.
     */
    private void updateLayout() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        getWindow().setGravity(Gravity.CENTER);
        lp.width = metrics.widthPixels - margin*2;
        View contentView = window.getDecorView();
        if(contentView != null) {
            // The narrowing only applies while the decor view fits inside the margins.
            if(contentView.getWidth() <= metrics.widthPixels-margin*2) {
                int w;
                if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    w = ((InputAlertController) this.controller).getMaxWidth();
                }else {
                    w = this.controller.getPortraitSize();
                }
                if(w < metrics.widthPixels-margin*2) {
                    lp.width = w;
                }else{
                    lp.width = metrics.widthPixels-margin*2;
                }
            }
        }
        // Unless fixed height was requested, height is 2/3 of the screen in landscape and half the
        // screen minus three margins in portrait. For example, 2400 px with a 24 px margin gives
        // 1128 px.
        if(!fixedHeight) {
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                lp.height = metrics.heightPixels * 2 / 3;
            }else{
                lp.height = metrics.heightPixels/2 - margin*3;
            }
        }
        getWindow().setAttributes(lp);
    }
    /**
     * Tablet path: the height cap is 450/516 of the owner's screen height. For example, 1032 px
     * gives 900 px. Nothing happens without an owner context.
     */
    private void updateTabletHeight(){
        Context parentContext = this.getOwnerContext();
        if(parentContext != null) {
            DisplayMetrics metrics = parentContext.getResources().getDisplayMetrics();
            View contentView = window.getDecorView();
            maxHeight = metrics.heightPixels*450/516;
            if (contentView != null) {
                if (contentView.getHeight() > maxHeight){
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.height = maxHeight;
                    window.setAttributes(params);
                }
            }
        }
    }
    /**
     * A list without an adapter returns early, so the animation is not set. Otherwise the dialog
     * animation style is applied.
     */
    private void applyAnimation() {
        isLandscapeRotation(windowManager.getDefaultDisplay().getRotation());
        int animationStyle = StyleRes.dialogAnimation;
        ListView lv = getListView();
        if(lv != null){
            ListAdapter adapter = lv.getAdapter();
            if(adapter == null)
                return;
            adapter.getCount();
        }
        getWindow().setWindowAnimations(animationStyle);

    }
    @Override
    public void dismiss(){
        ((InputAlertController)this.controller).detachAdapter();
        super.dismiss();
    }
    @Override
    public void setCloseOnTouch(boolean value) {

        super.setCloseOnTouch(value);

    }
    @Override
    public void onBackPressed() {
        if(((InputAlertController) controller).triggerNegativeButton()){
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyAnimation();
    }
    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            if(tablet){
                updateTabletHeight();
            }else {
                updateHeight();
            }
        }
    }

    public EditText getInputField(){
        return ((InputAlertController) this.controller).getEditText();
    }
    /**
     * Whether the input field takes text.
     */
    public void setEditable(boolean editable) {
        getInputField().setEnabled(editable);
    }
    public CharSequence getMessageText(){
        return ((InputAlertController) this.controller).getInputText();
    }
    /**
     * Order matters. The expanded state must be set before super.show() and updateLayout(),
     * because the wide-layout choice and the second layout pass read it.
     */
    @Override
    public void show() {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        boolean landscape = isLandscapeRotation(rotation);
        // List mode 2 on supported systems expands in landscape and collapses in portrait.
        if(SystemUtils.isSupported("11.5") && ((InputAlertController) this.controller).getListMode() == 2){
            if(landscape){
                setExpanded(true);
            }else {
                setExpanded(false);
            }
        }
        super.show();
        // Pad devices are always expanded, overriding both the builder setting and the rotation
        // rule above.
        if(SystemUtils.isPadDevice()){
            setExpanded(true);
            updateWidth();
        }
        // Only an Activity owner context can report multi-window mode.
        Context owner = getOwnerContext();
        Activity activity = owner instanceof Activity ? (Activity) owner : null;
        if(activity != null && activity.isInMultiWindowMode()){
            updateWidth();
        }
        updateLayout();
        // The wide layout is used only in landscape while not expanded.
        if(landscape && !expanded){
            ((InputAlertController) controller).setWideLayout(true);
        }else {
            ((InputAlertController) controller).setWideLayout(false);
        }
        if(tablet){
            ((InputAlertController) controller).setCustomFlag(true);
        }
        // Runs the layout again after the controller layout flags change, but only when not
        // expanded.
        if(!expanded) {
            updateLayout();
        }
        applyAnimation();
        ((InputAlertController) this.controller).attachAdapter();
    }
    /**
     * Keeps the local flag and the controller's compact-height mode in sync. Call it instead of
     * writing expanded directly.
     */
    public void setExpanded(boolean value) {
        expanded = value;
        ((InputAlertController)this.controller).setCompactHeight(value);

    }
    public void setMessage(CharSequence message) {
        ((InputAlertController) this.controller).setErrorText(message);
    }
    public void addTextWatcher(TextWatcher watcher) {
        ((InputAlertController) this.controller).setTextWatcher(watcher);
    }

    /**
     * When true, updateLayout leaves the window height alone.
     */
    public void setFixedHeight(boolean value) {
        fixedHeight = value;
    }

    public static class Builder {
        private final InputAlertController.AlertParams params;
        private int theme;

        public Builder(Context context) {
            this(context, resolveThemeResId(context, 0, AttrIds.responsiveDialogStyle, StyleRes.responsiveDialogTheme));
        }

        public Builder(Context context, int themeResId) {
            theme = resolveThemeResId(context, themeResId, AttrIds.responsiveDialogStyle, StyleRes.responsiveDialogTheme);
            params = new InputAlertController.AlertParams(new ContextThemeWrapper(context, theme));
            params.ownerContext = context;
        }
        /**
         * Creates a {@link ResponsiveDialog} with the arguments supplied to this builder.
         */
        public ResponsiveDialog create() {
            // Builder dialogs always create a theme wrapper, so the owner context is set
            // explicitly below instead of in the constructor.
            ResponsiveDialog dialog = new ResponsiveDialog(params.context, theme,  true);
            params.apply((InputAlertController)dialog.controller);
            dialog.setCancelable(params.cancelable);
            // Cancelable dialogs always also cancel on an outside touch.
            if(params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            dialog.setExpanded(params.fullScreen);
            dialog.setFixedHeight(params.fixedHeight);
            dialog.setOwnerContext(params.ownerContext);
            return dialog;
        }

        /**
         * Get the {@link Context} used
         * by the dialog constructed with this builder.
         */
        public Context getContext() {
            return params.context;
        }

        /**
         * Sets whether the dialog is cancelable or not.
         */
        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }
        /**
         * Sets the full-screen flag for the dialog.
         */
        public Builder setCanceledOnTouchOutside(boolean fullScreen) {
            params.fullScreen = fullScreen;
            return this;
        }

        /**
         * Set resId to String to be the message displayed on the dialog.
         *
         * @param messageId String resource id.

         */
        public Builder setMessageId(int messageId){
            params.message = params.context.getResources().getText(messageId);
            return this;
        }
        /**
         * Set the String to be the message displayed on the dialog.
         *
         * @param message Set the String to be the message.
         *
         */
        public Builder setMessage(CharSequence message){
            params.message = message;
            return this;
        }
        /**
         * Set the title.
         *
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitle(CharSequence title) {
            // The title is stored as the controller's input text.
            params.inputText = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            return setIconAndDescription(icon,null);
        }

        public Builder setIconAndDescription(Drawable icon, CharSequence desc){
            params.icon = icon;
            params.iconTitle = desc;
            return this;
        }

        public Builder setTitleVisible(boolean visible){
            // The visibility flag is stored in the imeDone field.
            params.imeDone = visible;
            return this;
        }
        /**
         * Stored as fixedHeight, which stops updateLayout from setting the height.
         */
        public Builder setFullScreenContent(boolean fullScreen){
            params.fixedHeight = fullScreen;
            return this;
        }
        public Builder setBodyId(int textId){
            params.body = params.context.getText(textId);
            return this;
        }
        public Builder setBody(CharSequence text){
            params.body = text;
            return this;
        }
        /** Only modes 0 to 2 are accepted; other values are ignored. */
        public Builder setLayoutMode(int araysadapter){
            if(araysadapter >= 0 && araysadapter <= 2){
                params.listMode = araysadapter;
            }
            return this;
        }
        /**
         * Sets a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param textId The resource id of the text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         */
        public Builder setPositiveButtonId(int textId, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }
        /**
         * Sets a listener to be invoked when the positive button of the dialog is pressed.
         *
         * @param text The text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }
        /**
         * Sets a listener to be invoked when the negative button of the dialog is pressed.
         *
         * @param text The text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         */
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }
        /**
         * Sets the source of the list items displayed in the dialog as the content.
         */

        public Builder setAdapter(ObservableDataSource adapter) {
            return setAdapterWithChoice(adapter, ListView.CHOICE_MODE_NONE);
        }
        /**
         * Sets the source of the list items displayed in the dialog as the content,
         * together with the list's choice mode.
         */

        public Builder setAdapterWithChoice(ObservableDataSource adapter, int choiceMode) {
            params.adapter = adapter;
            params.choiceMode = choiceMode;
            return this;
        }
        /**
         * Sets a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param textId The resource id of the text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         */
        public Builder setNeutralButtonId(int textId, DialogInterface.OnClickListener listener) {
            params.neutralButtonText = params.context.getText(textId);
            params.neutralButtonListener = listener;
            return this;
        }
        /**
         * Sets a listener to be invoked when the neutral button of the dialog is pressed.
         *
         * @param text The text to display in the neutral button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         */
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.neutralButtonText = text;
            params.neutralButtonListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence items[], int checkedItem, DialogInterface.OnClickListener listener){
            params.items = items;
            params.itemsListener = listener;
            params.checkedItem = checkedItem;
            params.hasChoice = true;
            return this;
        }
        /**
         * Sets the Description of the Dialog
         *
         * @param textId The resource id of the text to set
         *
         */
        public Builder setSubtitleId(int textId){
            params.subtitle = params.context.getText(textId);
            return this;
        }
        /**
         * Sets the Description of the Dialog
         *
         * @param text The text to set
         *
         */
        public Builder setSubtitle(CharSequence text){
            params.subtitle = text;
            return this;
        }
        /**
         * Sets a custom view to be the contents of the alert dialog.
         *
         * @param view The view to use as the contents of the alert dialog
         */
        public Builder setView(View view) {
            params.customView = view;
            params.customViewPadding = 0;
            return this;
        }

        /**
         * Creates a {@link ResponsiveDialog} with the arguments supplied to this builder and
         * shows the dialog.
         */
        public ResponsiveDialog show() {
            ResponsiveDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

}
