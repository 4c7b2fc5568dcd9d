/*
 * Shows an editable text field with an optional icon that switches between masked and plain text,
 * and lets key input drive both. dispatchKey keeps a focus index (0 none, 1 field, 2 icon) that
 * the d-pad keys change, and moveFocus paints the chosen view with the shared focus drawable.
 * Centre, space or enter then clicks that view through onClick. Clicking the icon flips
 * passwordVisible and re-applies the transformation, while clicking the field asks the input
 * method manager to focus it and show the keyboard. onBindView pushes the stored text, hint and
 * toggle state into the bound views.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.compat.PreferenceViewHelper;
import app.compat.ReflectHelper;
import res.IdRes;

public class ClickHandlingPreference extends Preference implements View.OnClickListener {

    private View rootView;
    private EditText editText;
    private ImageView toggleIcon;
    private Context context;
    private int layoutId;

    private boolean showToggle;
    private boolean passwordVisible;
    private int focusIndex;
    private CharSequence text;
    private CharSequence hint;
    private TextWatcher watcher;
    private View.OnFocusChangeListener focusListener;

    private Drawable hiddenIcon;
    private Drawable visibleIcon;
    private Drawable focusDrawable;
    private PreferenceViewHelper mBase = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });

    protected ClickHandlingPreference(Context context) {
        super(context);
        // The context is kept for the layout inflater used in onCreateView.
        this.context = context;
        mBase.init(context, null, 0, 0);
    }

    // Focus index: 1 = edit text, 2 = toggle icon, anything else = neither.
    private void moveFocus(int i) {
        // Exactly one of the two views, or neither, ends up in the focused drawable state; index 0
        // clears both.
        if (i != 1) {
            if (i == 2) {
                setFocusState(toggleIcon, true);
                setFocusState(editText, false);
                return;
            }
            //move focus out of this preference
            setFocusState(editText, false);
            setFocusState(toggleIcon, false);
            return;
        }
        setFocusState(editText, true);
        setFocusState(toggleIcon, false);
    }

    /**
     * onClick has already flipped passwordVisible when this runs, so true shows plain text with
     * the visible icon and false masks the text with the hidden icon.
     */
    private void togglePasswordVisibility() {
        // The selection end is saved before the transformation method changes and put back
        // afterwards; a negative value, meaning no selection, is not restored.
        int selectionEnd = editText.getSelectionEnd();
        TransformationMethod method;
        if (passwordVisible) {
            toggleIcon.setImageDrawable(visibleIcon);
            method = HideReturnsTransformationMethod.getInstance();
        } else {
            toggleIcon.setImageDrawable(hiddenIcon);
            method = PasswordTransformationMethod.getInstance();
        }
        editText.setTransformationMethod(method);

        editText.postInvalidate();
        if (selectionEnd >= 0) {
            editText.setSelection(selectionEnd);
        }
    }

    /**
     * Both views share one focusDrawable. Its state is set first, and then whatever getCurrent()
     * returns is taken as the view's background. A null view or focusDrawable is ignored.
     */
    private void setFocusState(View view, boolean hasFocus) {
        if (view != null && focusDrawable != null) {
            if (hasFocus) {
                // The focused set is window-focused, focused, enabled and accelerated, while the
                // unfocused set keeps only window-focused.
                int[] states = new int[]{
                        android.R.attr.state_window_focused, android.R.attr.state_focused,
                        android.R.attr.state_enabled, android.R.attr.state_accelerated
                };
                focusDrawable.setState(states);
            } else {
                focusDrawable.setState(new int[] {
                        android.R.attr.state_window_focused
                });
            }
            view.setBackground(focusDrawable.getCurrent());
            view.invalidate();
        }
    }

    public void dispatchKey(KeyEvent keyEvent) {
        // Key-up events are ignored (action 1 is KeyEvent.ACTION_UP), so each press acts once.
        if (keyEvent.getAction() != 1) {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_ENTER) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Up or down resets to index 0, which clears both highlights so focus can
                        // leave the row.
                        focusIndex = 0;
                        moveFocus(focusIndex);
                        return;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left and right step through 0 to 2 and clamp at the ends: from 2, left
                        // gives 1 (the field), and from 2, right stays at 2.
                        focusIndex--;
                        if (focusIndex < 0) {
                            focusIndex = 0;
                        }
                        moveFocus(focusIndex);
                        return;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        focusIndex++;
                        if (focusIndex > 2) {
                            focusIndex = 2;
                        }
                        moveFocus(focusIndex);
                        return;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        break;
                    default:
                        return;
                }
            }
            View view;
            // Centre, space and enter act on the highlighted view: index 1 focuses and clicks the
            // field, index 2 clicks the icon, and index 0 does nothing.
            int i = focusIndex;
            if (i == 1) {
                editText.requestFocus();
                view = editText;
            } else if (i != 2) {
                return;
            } else {
                view = toggleIcon;
            }
            onClick(view);
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        // Only a negative layoutId skips the lookup of the field and the icon.
        if (layoutId < 0) return;
        editText = (EditText) view.findViewById(IdRes.editText);
        if (editText != null) {
            editText.setHint(hint);
            editText.setText(text);
            // The text is masked only when the toggle is offered and the password is not visible;
            // without a toggle the field shows plain text.
            editText.setTransformationMethod(showToggle && !passwordVisible ?
                    PasswordTransformationMethod.getInstance() :
                    HideReturnsTransformationMethod.getInstance());
        }

        toggleIcon = (ImageView) view.findViewById(android.R.id.icon);
        // The icon gets the click listener and is shown only when showToggle is set; otherwise it
        // is set to GONE so it takes no space.
        if (toggleIcon != null && showToggle) {
            toggleIcon.setImageDrawable(passwordVisible ? visibleIcon : hiddenIcon);
            toggleIcon.setOnClickListener(this);
            toggleIcon.setVisibility(View.VISIBLE);
        } else if (toggleIcon != null) {
            toggleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == toggleIcon) {
            passwordVisible ^= true;
            togglePasswordVisibility();
        } else if (view == editText) {
            InputMethodManager imm =(InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // A new InputMethodHook is created, but setTarget and notifyFocusIn both act on
                // the class's static instance. The manager is stored there, and focusIn(View) is
                // invoked on it by reflection before the keyboard is requested.
                InputMethodHook hook = new InputMethodHook();
                hook.setTarget(imm);
                hook.notifyFocusIn(editText);
                imm.showSoftInput(editText, 0, null);
            }
        }
    }

    @Override
    protected View onCreateView(ViewGroup viewGroup) {
        // With a positive layoutId, the custom layout is inflated and the field gets the focus
        // listener, the optional text watcher and this click listener. Otherwise the superclass
        // view is used and no listeners are attached here.
        if (layoutId > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            rootView = layoutInflater.inflate(layoutId, viewGroup, false);
            editText = (EditText) rootView.findViewById(IdRes.editText);
            if (editText != null) {
                editText.setOnFocusChangeListener(focusListener);
                if (watcher != null) {
                    editText.addTextChangedListener(watcher);
                }
                editText.setOnClickListener(this);
            }
            mBase.applyPadding(rootView);
            return rootView;
        }
        rootView = super.onCreateView(viewGroup);
        mBase.applyPadding(rootView);
        return rootView;
    }

    // Reflective access to InputMethodManager's focusIn(View).
    private static class InputMethodHook extends ReflectHelper {

        /**
         * One static instance holds the target for every hook object; the instance methods read
         * and write it, not their own state.
         */
        private static InputMethodHook instance;

        static {
            InputMethodHook.instance = new InputMethodHook();
        }

        public InputMethodHook() {
            super("android.view.inputmethod.InputMethodManager");
        }

        public void notifyFocusIn(View view) {
            // Without a target set through setTarget, the reflective call is skipped.
            if (InputMethodHook.instance.target != null) {
                InputMethodHook.instance.invokeMethod(
                        "focusIn", new Class[] {View.class}, null, view
                );
            }
        }

        public void setTarget(Object target) {
            InputMethodHook.instance.target = target;
        }
    }
}
