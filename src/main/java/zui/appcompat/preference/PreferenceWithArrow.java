/*
 * Preference row with an arrow widget. Each construction reads the arrow's pixel size from
 * dimension resources and switches the row to the arrow layouts.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import res.DimenRes;
import res.LayoutRes;

public class PreferenceWithArrow extends Preference {

    /**
     * Static, so all instances share one pair of sizes, and the most recently constructed instance
     * overwrites them.
     */
    private static int arrowWidth = 0;
    private static int arrowHeight = 0;

    public PreferenceWithArrow(Context context, AttributeSet set) {
        super(context, set);
        this.applyArrowDimensions(context);
    }

    public void applyArrowDimensions(Context ctx) {
        arrowWidth = ctx.getResources().getDimensionPixelSize(DimenRes.arrowWidth);
        arrowHeight = ctx.getResources().getDimensionPixelSize(DimenRes.arrowHeight);
        // Runs after the parent constructor, so it replaces the shared layout set there.
        this.setLayoutResource(LayoutRes.preferenceWithArrow);
        this.setWidgetLayoutResource(LayoutRes.preferenceWidget);
    }
}
