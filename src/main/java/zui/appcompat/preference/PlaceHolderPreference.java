package zui.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import res.LayoutRes;

/**
 * Empty filler row with its own placeholder layout; the constructors default style and resource to
 * 0.
 */
public class PlaceHolderPreference extends androidx.preference.Preference {

    public PlaceHolderPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceHolderPreference(Context context, AttributeSet attrs, int defaultStyle) {
        this(context, attrs, defaultStyle, 0);
    }

    public PlaceHolderPreference(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleRes) {
        super(context, attrs, defaultStyle, defaultStyleRes);
        // The layout is set after super so it replaces any layout read from attributes; no icon
        // space is reserved.
        this.setLayoutResource(LayoutRes.preferencePlaceholder);
        this.setIconSpaceReserved(false);
    }
}
