/*
 * A DialogPreference that builds its dialog with ResponsiveDialog.Builder, adds an optional
 * neutral button, and hands row line-count, padding and background work to a PreferenceViewHelper.
 * showDialog sets the negative button as the default, builds either an inflated content view or
 * the message body, and lets subclasses adjust the builder. It then registers for activity-destroy
 * callbacks through reflection and shows the dialog. onClick records the pressed button, and
 * onDismiss unregisters, clears mDialog, and reports whether the positive button was pressed.
 * While the dialog is showing, its state is saved in DialogSavedState so a restore can show it
 * again.
 */
package zui.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.compat.PreferenceViewHelper;
import app.dialog.ResponsiveDialog;
import res.IdRes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base class for {@link Preference Preferences} that want to show a dialog
 * as a pop-up.
 */
public class ZuiDialogPreference extends DialogPreference {
    private static final String TAG = ZuiDialogPreference.class.getSimpleName();
    private static final boolean DEBUG = false;
    private CharSequence mNeutralButtonText;
    /**
     * When the helper sees the observed text line count change, notifyChanged makes the list bind
     * the row again.
     */
    private PreferenceViewHelper mBase = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });
    protected Dialog mDialog;
    /**
     * Reset to negative in each showDialog, so a dismissal without any button reports false to
     * onDialogClosed.
     */
    private int mWhichButtonClicked;
    /**
     * Kept so onCreateDialogView can inflate with the builder's context; that method needs
     * showDialog to have created the builder first.
     */
    private ResponsiveDialog.Builder mBuilder;
    private View mRootView;

    public ZuiDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public ZuiDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public ZuiDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ZuiDialogPreference(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Cancel and OK are set only when the attributes supplied no text, so XML values win.
        if (getNegativeButtonText() == null) {
            setNegativeButtonText(android.R.string.cancel);
        }
        if (getPositiveButtonText() == null) {
            setPositiveButtonText(android.R.string.ok);
        }

        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Registration by reflection with setAccessible lets onActivityDestroy run for this
     * preference; on failure it is only logged, and the dialog is still shown.
     */
    private void registerActivityDestoryListener(PreferenceManager manager) {
        try {
            Method registerOnActivityDestroyListenerMethod = PreferenceManager.class.getDeclaredMethod("registerOnActivityDestroyListener",
                    android.preference.PreferenceManager.OnActivityDestroyListener.class);
            registerOnActivityDestroyListenerMethod.setAccessible(true);
            registerOnActivityDestroyListenerMethod.invoke(manager, this);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Do not have method registerOnActivityDestroyListener");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "can not assess registerOnActivityDestroyListener");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "can not invoke registerOnActivityDestroyListener");
        }
    }

    private void requestInputMethod(Dialog dialog) {
        Window window = dialog.getWindow();
        // Asks for the soft keyboard whenever the dialog window gets focus; it is called only when
        // needInputMethod returns true.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void unregisterActivityDestoryListener(PreferenceManager manager) {
        try {
            Method registerOnActivityDestroyListenerMethod = PreferenceManager.class.getDeclaredMethod("unregisterOnActivityDestroyListener",
                    android.preference.PreferenceManager.OnActivityDestroyListener.class);
            registerOnActivityDestroyListenerMethod.setAccessible(true);
            registerOnActivityDestroyListenerMethod.invoke(manager, this);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Do not have method registerOnActivityDestroyListener");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "can not assess registerOnActivityDestroyListener");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "can not invoke registerOnActivityDestroyListener");
        }

    }

    @Override
    public Dialog getDialog() {
        return mDialog;
    }

    public CharSequence getNeutralButtonText() {
        return mNeutralButtonText;
    }

    /**
     * Subclasses return true to have showDialog request the soft keyboard.
     */
    protected boolean needInputMethod() {
        return false;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Dismissing here fires onDismiss, which unregisters and reports the close.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mBase.observeTextLines(view);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mWhichButtonClicked = which;
    }

    @Override
    protected View onCreateDialogView() {

        // Returning null makes showDialog use the dialog message as the body.
        if (getDialogLayoutResource() == 0) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(mBuilder.getContext());
        return inflater.inflate(getDialogLayoutResource(), null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mRootView = super.onCreateView(parent);
        mBase.observeTextLines(mRootView);
        mBase.applyPadding(mRootView);

        final View contentView = mRootView.findViewById(IdRes.preference_content);

        if (contentView != null) {
            // Runs on each layout change of the content view, passing its new size (for example
            // 1080 by 200) to CardPreference.setBackground.
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    int contentWidth = right - left;
                    int contentHeight = bottom - top;
                    CardPreference.setBackground(contentWidth, contentHeight, contentView, ZuiDialogPreference.this);
                }
            });
        }
        return mRootView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        unregisterActivityDestoryListener(getPreferenceManager());

        // Cleared before onDialogClosed, so getDialog returns null inside that callback.
        mDialog = null;
        onDialogClosed(mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Hook, empty by default; it is called after the buttons and content are set and before
     * create.
     */
    protected void onPrepareDialogBuilder(ResponsiveDialog.Builder builder) {
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Needs the exact class, so state saved by the superclass alone takes the plain path.
        if (state == null || !state.getClass().equals(DialogSavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        DialogSavedState dialogSavedState = (DialogSavedState) state;
        super.onRestoreInstanceState(dialogSavedState.getSuperState());
        if (dialogSavedState.dialogShowing) {
            // The saved dialog bundle goes to showDialog, which restores it into the newly created
            // dialog.
            showDialog(dialogSavedState.dialogState);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // With no showing dialog, only the superclass state is saved, so a restore will not reopen
        // it.
        if (mDialog == null || !mDialog.isShowing()) {
            return superState;
        }

        DialogSavedState dialogSavedState = new DialogSavedState(superState);
        dialogSavedState.dialogShowing = true;
        dialogSavedState.dialogState = mDialog.onSaveInstanceState();
        return dialogSavedState;
    }

    public void setActivated(boolean activated) {
        // Uses the root view from the latest onCreateView; before that call mRootView is null.
        mBase.updateBackground(mRootView, activated);
    }

    public void setNeutralButtonText(CharSequence neutralButtonTextResId) {
        // Read only by the next showDialog; a dialog that is already showing keeps its buttons.
        mNeutralButtonText = neutralButtonTextResId;
    }

    public void setPreferencePadding(int padding, int bottom) {
        mBase.setPadding(padding, bottom);
    }

    @Override
    protected void showDialog(Bundle state) {
        Context context = getContext();

        mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;

        mBuilder = new ResponsiveDialog.Builder(context)
                .setSubtitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setNeutralButton(mNeutralButtonText, this)
                .setPositiveButton(getPositiveButtonText(), this)
                .setNegativeButton(getNegativeButtonText(), this);

        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            mBuilder.setView(contentView);
        } else {
            mBuilder.setBody(getDialogMessage());
        }
        onPrepareDialogBuilder(mBuilder);

        // Registered just before create and show, so the paired unregister in onDismiss happens
        // once per shown dialog.
        registerActivityDestoryListener(getPreferenceManager());

        // Stored before show so onSaveInstanceState and onActivityDestroy can reach the showing
        // dialog.
        final Dialog dialog = mDialog = mBuilder.create();
        // State is non-null only when called from onRestoreInstanceState.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }

        if (needInputMethod()) {
            requestInputMethod(dialog);
        }
        // This preference is the dismiss listener, so onDismiss runs for every way the dialog
        // closes.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * Parcel order is the superclass fields, then the showing flag as 1 or 0, then the dialog
     * bundle; the Parcel constructor reads them back in the same order.
     */
    private static class DialogSavedState extends android.preference.Preference.BaseSavedState {
        public static final Creator<DialogSavedState> CREATOR =
                new Creator<DialogSavedState>() {
                    public DialogSavedState createFromParcel(Parcel in) {
                        return new DialogSavedState(in);
                    }

                    public DialogSavedState[] newArray(int size) {
                        return new DialogSavedState[size];
                    }
                };
        boolean dialogShowing;
        Bundle dialogState;

        public DialogSavedState(Parcel source) {
            super(source);
            dialogShowing = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        public DialogSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
        }
    }
}
