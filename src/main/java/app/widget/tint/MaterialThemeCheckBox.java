/*
 * A check box that can take its button tint from the theme. The constructor wraps the context in a
 * Material theme overlay, applies any buttonTint attribute and reads a useMaterialThemeColors
 * flag. On attach, a tint computed from theme colors is applied only when the flag is set and no
 * tint is present. The computed ColorStateList is built once, cached, and reused by
 * setUseMaterialThemeColors; passing false there sets the tint to null.
 */
package app.widget.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import app.theme.ThemeColors;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import res.StyleableAttrs;
import res.ThemeAttrs;
import res.ThemeStyles;

public class MaterialThemeCheckBox extends AppCompatCheckBox
{
    /**
     * Both statics are assigned in the static initializer at the end of the class.
     */
    private static final int defaultStyle;
    private static final int[][] checkedStateSet;
    private ColorStateList materialThemeColorsTintList;
    private boolean useMaterialThemeColors;

    public MaterialThemeCheckBox(Context context, AttributeSet attributes)
    {
        this(context, attributes, ThemeAttrs.defaultStyleAttr);
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attributes, int defStyleAttr)
    {
        // The superclass receives the context returned by MaterialThemeOverlay, so getContext()
        // below yields that context, not the one passed in.
        super(MaterialThemeOverlay.wrap(context, attributes, defStyleAttr, defaultStyle), attributes, defStyleAttr);

        context = getContext();
        // The TypedArray is read from the wrapped context and recycled once the two values are
        // taken.
        TypedArray ta = ThemeEnforcement.obtainStyledAttributes(context, attributes, StyleableAttrs.checkboxStyleable, defStyleAttr, defaultStyle);
        
        if (ta.hasValue(StyleableAttrs.buttonTint))
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, ta, StyleableAttrs.buttonTint));
        
        useMaterialThemeColors = ta.getBoolean(StyleableAttrs.useMaterialThemeColors, false);
        ta.recycle();
    }

    /**
     * Builds the list on first use and then returns the cached instance, so theme colors are
     * resolved only once for this view. The colors array is indexed in the same order as the rows
     * of checkedStateSet.
     */
    private ColorStateList getMaterialThemeColorsTintList()
    {
        if (materialThemeColorsTintList == null)
        {
            int[] colors = new int[checkedStateSet.length];
            
            int defaultColor = ThemeColors.resolveViewAttr(this, ThemeAttrs.controlNormalAttr);
            int selectedColor = ThemeColors.resolveViewAttr(this, ThemeAttrs.controlActivatedAttr);
            int disabledColor = ThemeColors.resolveViewAttr(this, ThemeAttrs.disabledAttr);
            
            // Each color index pairs with the state row at the same position; the first row blends
            // the selected and normal colors, and the other three blend the selected and disabled
            // colors with the ratios shown.
            colors[0] = ThemeColors.blendColor(selectedColor, defaultColor, 1.0f);
            colors[1] = ThemeColors.blendColor(selectedColor, disabledColor, 0.54f);
            colors[2] = ThemeColors.blendColor(selectedColor, disabledColor, 0.38f);
            colors[3] = ThemeColors.blendColor(selectedColor, disabledColor, 0.38f);
            
            materialThemeColorsTintList = new ColorStateList(checkedStateSet, colors);
        }
        return materialThemeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on attach only when the flag is set and no button tint list is set.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        useMaterialThemeColors = z;
        // Passing false removes any button tint, including one set from the buttonTint attribute.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
    }

    static
    {
        defaultStyle = ThemeStyles.defaultStyle;
        
        // ColorStateList uses the first row whose states all match, and a negative entry matches
        // when that state is absent. The four rows cover every on/off combination of the two
        // states, so each view state matches exactly one row.
        checkedStateSet = new int[][] {
            {16842910, 16842912}, 
            {16842910, -16842912}, 
            {-16842910, 16842912}, 
            {-16842910, -16842912} 
        };
    }
}
