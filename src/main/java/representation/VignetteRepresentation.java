/*
 * Vignette settings held as five integer parameters, one per mode constant and indexed by it. The
 * editor picks a mode with setParameterMode, then getParameterValue and setParameterValue act on
 * that one entry. useParameters rebuilds the array and copies each value across, so two
 * representations never share a parameter object.
 */
package representation;

import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.filtershow.filters.ImageFilterVignette;

import effect.parameter.IntParameter;

/**
 * The vignette: its strength (main), and the exposure, saturation and contrast of the edges and
 * how far in they reach (falloff). The parameter mode is the one the editor's slider sets.
 */
public class VignetteRepresentation extends EditorParams {
    /**
     * The mode values double as indexes into parameters, so they must stay 0 to 4 in the same
     * order as the entries in newParameters.
     */
    public static final int MODE_VIGNETTE = 0;
    public static final int MODE_EXPOSURE = 1;
    public static final int MODE_SATURATION = 2;
    public static final int MODE_CONTRAST = 3;
    public static final int MODE_FALLOFF = 4;

    /**
     * Built per instance, so each representation owns its own parameter objects.
     */
    private IntParameter[] parameters = newParameters();
    private int parameterMode = MODE_VIGNETTE;

    public VignetteRepresentation() {
        super("VIGNETTE");
        setSerializationName("VIGNETTE");
        setFilterClass(ImageFilterVignette.class);
        setFilterType(TYPE_VIGNETTE);
        setEditorId(R.id.vignetteEditor);
        setTextId(R.string.vignette_main);
    }

    /**
     * One entry per mode, in mode order; the main strength starts at 50, so a new vignette is not
     * empty.
     */
    private static IntParameter[] newParameters() {
        return new IntParameter[]{
                new IntParameter(MODE_VIGNETTE, 50, -100, 100),
                new IntParameter(MODE_EXPOSURE, 0, -100, 100),
                new IntParameter(MODE_SATURATION, 0, -100, 100),
                new IntParameter(MODE_CONTRAST, 0, -100, 100),
                new IntParameter(MODE_FALLOFF, 40, 0, 100)};
    }

    public IntParameter getFilterParameter(int mode) {
        // No range check: a mode outside 0..4 throws ArrayIndexOutOfBoundsException.
        return parameters[mode];
    }

    public int getParameterMode() {
        return parameterMode;
    }

    public void setParameterMode(int mode) {
        parameterMode = mode;
    }

    public int getParameterValue() {
        return parameters[parameterMode].getValue();
    }

    public void setParameterValue(int value) {
        // Writes only the entry for the current mode, so a caller must set the mode before writing
        // a value.
        parameters[parameterMode].setValue(value);
    }

    public int getValue(int mode) {
        return parameters[mode].getValue();
    }

    @Override
    public boolean isEmpty() {
        // Falloff is left out: it only shapes the edge, so with the other four at 0 nothing
        // changes whatever the falloff.
        return getValue(MODE_VIGNETTE) == 0 && getValue(MODE_EXPOSURE) == 0
                && getValue(MODE_SATURATION) == 0 && getValue(MODE_CONTRAST) == 0;
    }

    @Override
    public void useParameters(EditorParams other) {
        if (other instanceof VignetteRepresentation) {
            VignetteRepresentation source = (VignetteRepresentation) other;
            // A fresh array rather than the source's objects, so later edits to either copy stay
            // apart.
            parameters = newParameters();
            for (int i = 0; i < parameters.length; i++) {
                parameters[i].setValue(source.getValue(i));
            }
            parameterMode = source.parameterMode;
        }
    }

    @Override
    public boolean isSame(EditorParams other) {
        if (!super.isSame(other)) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            // Checks all five values, falloff included, unlike isEmpty; the selected mode is not
            // compared.
            if (((VignetteRepresentation) other).getValue(i) != getValue(i)) {
                return false;
            }
        }
        return true;
    }
}
