/*
 * Switch preference that uses the shared row layout with a switch widget layout and attaches the
 * line-count helper during construction.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.LayoutRes;

import zui.widget.Switch;

/**
 * Switch row using the shared layout and a switch widget layout; the helper calls notifyChanged() when the
 * line count changes.
 */
public class SwitchPreference extends androidx.preference.SwitchPreference {

    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });
    private Switch switchWidget;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs, 0, 0);
    }

    private void initFromAttributes(Context ctx, AttributeSet attributeSet, int codeAttr, int codeAttr2) {
        this.setLayoutResource(LayoutRes.preference);
        this.setWidgetLayoutResource(LayoutRes.preferenceWidgetSwitch);
        this.delegate.init(ctx, attributeSet, codeAttr, codeAttr2);
    }

    @Override
    public void setChecked(boolean value) {
        // When a switch widget is held, forced vibration is turned on before the checked state
        // changes. With none, only the state changes.
        if (switchWidget != null)
            switchWidget.setForceVibration(true);
        // The superclass call runs in either case, so the checked state updates whether or not a
        // widget is present.
        super.setChecked(value);
    }
}
