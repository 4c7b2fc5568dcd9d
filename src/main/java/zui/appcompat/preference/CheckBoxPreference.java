package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.LayoutRes;

/**
 * Uses the shared preference layout; the helper calls notifyChanged() when the line count changes so the row
 * is rebuilt.
 */
public class CheckBoxPreference extends androidx.preference.CheckBoxPreference {

    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });

    public CheckBoxPreference(Context context, AttributeSet set) {
        super(context, set);
        this.initFromAttributes(context, set, 0, 0);
    }

    /**
     * The layout must be set before the helper reads attributes; the two ints are passed through
     * as 0.
     */
    private void initFromAttributes(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.setLayoutResource(LayoutRes.preference);
        this.delegate.init(ctx, attrs, defStyleAttr, defStyleRes);
    }
}
