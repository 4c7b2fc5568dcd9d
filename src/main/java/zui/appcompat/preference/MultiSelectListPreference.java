/*
 * Multi-select list preference that, when built from XML attributes, uses the shared row layout
 * and hands its setup to the line-count helper.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.LayoutRes;

/**
 * Multi-select variant using the shared preference layout; the helper calls notifyChanged() whenever the line
 * count changes.
 */
public class MultiSelectListPreference extends androidx.preference.MultiSelectListPreference {

    /**
     * Created in a field initializer, so the helper exists before the constructor body calls
     * initFromAttributes.
     */
    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs, 0, 0);
    }

    private void initFromAttributes(Context ctx, AttributeSet attributeSet, int codeAttr, int codeAttr2) {
        // Set after the superclass constructor, so this layout replaces any layout taken from the
        // attributes.
        this.setLayoutResource(LayoutRes.preference);
        this.delegate.init(ctx, attributeSet, codeAttr, codeAttr2);
    }
}
