package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.LayoutRes;

/**
 * Same layout and helper as the other preferences here; a change in the line count triggers notifyChanged() to
 * refresh the row.
 */
public class EditTextPreference extends androidx.preference.EditTextPreference {

    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs, 0, 0);
    }

    /**
     * Sets the layout first, then initialises the helper with zero default style attribute and
     * resource.
     */
    private void initFromAttributes(Context ctx, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this.setLayoutResource(LayoutRes.preference);
        this.delegate.init(ctx, attributeSet, defStyleAttr, defStyleRes);
    }
}
