/*
 * Platform ProgressBar that, on gaming devices only, swaps in a bundled indeterminate drawable
 * right after the superclass constructor has applied the XML attributes.
 */
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;

import res.DrawableRes;
import app.compat.SystemUtils;

public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIndeterminateDrawable(context);
    }

    private void applyIndeterminateDrawable(Context context) {
        if (SystemUtils.isGamingDevice()) {
            setIndeterminateDrawable(context.getDrawable(DrawableRes.progress_indeterminate));
        }
    }
}
