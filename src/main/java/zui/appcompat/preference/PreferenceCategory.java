/*
 * Category header whose row layout and icon-space setting come from styled attributes. When no
 * style is given, these are resolved against the preference-category style attribute, and the
 * line-count helper is attached last.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.compat.PreferenceViewHelper;
import res.AttrIds;
import res.LayoutRes;
import res.StyleableAttrs;

public class PreferenceCategory extends androidx.preference.PreferenceCategory {

    private PreferenceViewHelper delegate = new PreferenceViewHelper(new PreferenceViewHelper.Listener() {
        @Override
        public void onLineCountChanged() {
            notifyChanged();
        }
    });
    private int titleStyleRes;

    public PreferenceCategory(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, AttrIds.preferenceCategoryStyle);
    }

    public PreferenceCategory(Context context, AttributeSet attributeSet, int attrId) {
        this(context, attributeSet, attrId, 0);
    }

    public PreferenceCategory(Context context, AttributeSet attributeSet, int attrId, int styleRes) {
        super(context, attributeSet, attrId, styleRes);
        // Reads with the same style attribute and resource passed to super, so a theme's category
        // style can supply the layout.
        TypedArray attr = context.obtainStyledAttributes(attributeSet, StyleableAttrs.preferenceCategory, attrId, styleRes);
        // Falls back to LayoutRes.preferenceCategory when the attribute is not set.
        this.titleStyleRes = attr.getResourceId(StyleableAttrs.preferenceCategoryLayout, LayoutRes.preferenceCategory);
        // Icon space is reserved only when the flag attribute is true, and the flag defaults to
        // false.
        this.setIconSpaceReserved(attr.getBoolean(StyleableAttrs.preferenceCategoryFlag, false));
        // Both needed values are already read, so the TypedArray can be returned to the pool here.
        attr.recycle();
        // super.setLayoutResource is called directly, bypassing any override in this class.
        super.setLayoutResource(this.titleStyleRes);
        // The helper gets the same style attribute and resource as super, whereas the other
        // preferences here pass zeros.
        this.delegate.init(context, attributeSet, attrId, styleRes);
    }
}
