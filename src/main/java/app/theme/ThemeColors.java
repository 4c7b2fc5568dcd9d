/*
 * Static helpers that read color attributes from a theme through MaterialAttributes and composite
 * colors with ColorUtils.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {
    /**
     * Returns the raw data of the resolved attribute, or defaultColor when it cannot be resolved.
     */
    public static int resolveAttrValue(Context context, int resId, int defaultColor) {
        TypedValue tv = MaterialAttributes.resolve(context, resId);
        return tv != null ? tv.data : defaultColor;
    }

    public static int resolveByName(Context context, int resId, String name) {
        return MaterialAttributes.resolveOrThrow(context, resId, name);
    }

    public static int resolveViewAttr(View view, int resId) {
        return MaterialAttributes.resolveOrThrow(view, resId);
    }

    public static int resolveViewAttrOr(View view, int resId, int defaultColor) {
        return resolveAttrValue(view.getContext(), resId, defaultColor);
    }

    /**
     * Whatever the parameter names suggest, color is composited over alpha, which acts as the
     * background color.
     */
    public static int withAlpha(int alpha, int color) {
        return ColorUtils.compositeColors(color, alpha);
    }

    public static int blendColor(int overlayColor, int baseColor, float overlayAlpha) {
        // The base color's alpha is scaled first, e.g. alpha 255 with overlayAlpha 0.4 becomes
        // 102. That color is then drawn over overlayColor.
        return withAlpha(overlayColor, ColorUtils.setAlphaComponent(baseColor, Math.round(Color.alpha(baseColor) * overlayAlpha)));
    }

    public static int blendViewColors(View view, int overlayResId, int baseResId, float overlayAlpha) {
        return blendColor(resolveViewAttr(view, overlayResId), resolveViewAttr(view, baseResId), overlayAlpha);
    }
}
