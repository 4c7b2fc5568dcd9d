package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.LayoutRes;

import zui.widget.Switch;

/**
 * Switch row using the shared layout and a switch widget layout; the helper calls M() when the
 * line count changes.
 */
public class SwitchPreference extends androidx.preference.SwitchPreference {

    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            M();
        }
    });
    private Switch switchWidget;

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs, 0, 0);
    }

    private void initFromAttributes(Context ctx, AttributeSet attributeSet, int codeAttr, int codeAttr2) {
        this.X(LayoutRes.preference);
        this.Z(LayoutRes.preferenceWidgetSwitch);
        this.delegate.init(ctx, attributeSet, codeAttr, codeAttr2);
    }

    /**
     * Asks the switch to vibrate before the value changes; while switchWidget is null this only
     * sets the value.
     */
    @Override
    public void d0(boolean value) {
        if (switchWidget != null)
            switchWidget.setForceVibration(true);
        super.d0(value);
    }
}
