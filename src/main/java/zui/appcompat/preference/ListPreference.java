package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.LayoutRes;

/**
 * Uses the shared preference layout plus a separate widget layout; the helper calls notifyChanged() when the
 * line count changes.
 */
public class ListPreference extends androidx.preference.ListPreference {

    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs, 0, 0);
    }

    /**
     * Both the row layout and the widget layout are set before the helper reads attributes.
     */
    private void initFromAttributes(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.setLayoutResource(LayoutRes.preference);
        this.setWidgetLayoutResource(LayoutRes.preferenceWidget);
        this.delegate.init(ctx, attrs, defStyleAttr, defStyleRes);
    }
}
