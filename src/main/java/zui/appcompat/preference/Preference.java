package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.LayoutRes;

/**
 * Base preference using the shared layout; the helper calls notifyChanged() when the line count changes so the
 * row is refreshed.
 */
public class Preference extends androidx.preference.Preference {

    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initFromAttributes(context, attrs, 0, 0);
    }

    /**
     * Layout first, then the helper, which receives zero default style attribute and resource.
     */
    private void initFromAttributes(Context ctx, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        this.setLayoutResource(LayoutRes.preference);
        this.delegate.init(ctx, attributeSet, defStyleAttr, defStyleRes);
    }

}
