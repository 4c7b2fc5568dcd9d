/*
 * Extends the switch preference so that key input can either click the row or flip its switch. In
 * handleKey, right moves focus onto the switch and up, down or left moves it off, painting the
 * switch with focusDrawable's state. Centre, space or enter then toggles the switch when it has
 * focus, and otherwise calls the preference click listener. onCreateView and onBindView pick up
 * the platform switch_widget view, and onCheckedChanged mirrors its state into the preference.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import app.compat.PreferenceViewHelper;
import app.compat.SystemUtils;

public class KeyHandlingPreference extends SwitchPreference
		implements CompoundButton.OnCheckedChangeListener {

	private static final String TAG = KeyHandlingPreference.class.getSimpleName();

	private boolean checked;
	private boolean focused;
	private View rootView;
	private PreferenceViewHelper mBase = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
		@Override
		public void onLineCountChanged() {
			notifyChanged();
		}
	});
	private Switch switchWidget;
	private Drawable focusDrawable;
	private CompoundButton.OnCheckedChangeListener checkedListener;

	protected KeyHandlingPreference(Context context) {
		super(context);
		mBase.init(context, null, 0, 0);
	}

	/**
	 * The focused flag changes only when a switch view exists. A null focusDrawable still records
	 * focus but changes no background.
	 */
	private void setFocused(boolean focused) {
		if (switchWidget != null) {
			Drawable drawable = focusDrawable;
			int[] arrays = null;
			if (focused) {
				arrays = new int[] {
						android.R.attr.state_window_focused,
						android.R.attr.state_focused,
						android.R.attr.state_enabled,
						android.R.attr.state_accelerated
				};
			} else {
				arrays = new int[]{android.R.attr.state_window_focused};
			}
			if (drawable != null) {
				drawable.setState(arrays);
				switchWidget.setBackground(drawable.getCurrent());
				switchWidget.invalidate();
			}
			this.focused = focused;
		}
	}

	public void handleKey(KeyEvent keyEvent) {
		// Key-up events (action 1) are ignored, so a press acts once.
		if (keyEvent.getAction() != 1) {
			int keyCode = keyEvent.getKeyCode();
			if (keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_ENTER) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_LEFT:
						setFocused(false);
						return;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						setFocused(true);
						return;
					case KeyEvent.KEYCODE_DPAD_CENTER:
						break;
					default:
						return;
				}
			}
			// Toggling starts from the cached checked field. Switch.setChecked then reports a
			// change to onCheckedChanged, which updates both the field and the preference.
			if (focused) {
				if (switchWidget != null) {
					switchWidget.setChecked(!checked);
				}
			} else if (getOnPreferenceClickListener() != null) {
				getOnPreferenceClickListener().onPreferenceClick(this);
			}
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		View widget = view.findViewById(SystemUtils.getSystemId("switch_widget"));
		if (widget instanceof Switch) {
			switchWidget = ((Switch) widget);
			switchWidget.setOnCheckedChangeListener(this);
		}
		mBase.onViewAttached(view);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only a real change updates the field and the preference; the extra listener is called on
        // every callback.
        boolean bool = this.checked != isChecked;
        if (bool) {
			this.checked = isChecked;
			setChecked(isChecked);
		}
		if (this.checkedListener != null) {
			this.checkedListener.onCheckedChanged(button, isChecked);
		}
	}

	@Override
	protected void onClick() {
		Log.d(TAG, "onClick is called");
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		this.rootView = super.onCreateView(parent);
        Switch switchWidget = (Switch) this.rootView.findViewById(SystemUtils.getSystemId("switch_widget"));
        this.switchWidget = switchWidget;
		if (switchWidget != null) {
			switchWidget.setClickable(true);
			// The view starts from the preference's checked state, so the first key toggle flips
			// the right value.
			this.checked = isChecked();
			switchWidget.setChecked(this.checked);
		}
        PreferenceViewHelper preferenceViewHelper = this.mBase;
        preferenceViewHelper.observeTextLines(this.rootView);
        preferenceViewHelper.applyPadding(this.rootView);
		return this.rootView;
	}
}
