package com.motorola.cn.gallery.filtershow.editors;

import android.content.Context;
import android.widget.LinearLayout;

import com.motorola.cn.gallery.R;

import effect.parameter.IntParameter;
import representation.BasicRepresentation;
import representation.EditorParams;

/**
 * The editor of the one-value adjustments (exposure, contrast, ...): a slider from the
 * adjustment's minimum to its maximum, each change applied to the photo at once.
 */
public class BasicEditor extends ControlEditor {
    private IntParameter parameter;

    public BasicEditor() {
        super(R.id.basicEditor);
    }

    protected BasicEditor(int id) {
        super(id);
    }

    private BasicRepresentation getBasicRepresentation() {
        EditorParams rep = getLocalRepresentation();
        return rep instanceof BasicRepresentation ? (BasicRepresentation) rep : null;
    }

    @Override
    public boolean hasPreview() {
        return getBasicRepresentation() != null;
    }

    /**
     * Puts the slider of the adjustment's value in the control view the panel gave (the
     * activity's slider area for the adjust panel), else in the panel.
     */
    @Override
    public void attachPanel(LinearLayout panel) {
        BasicRepresentation rep = getBasicRepresentation();
        if (rep == null) {
            return;
        }
        // Built again at each attach from the adjustment's current value, within its min..max.
        // Until commit, the slider's value lives here, not in the adjustment.
        parameter = new IntParameter(0, rep.getValue(), rep.getMin(), rep.getMax());
        setupParameterPanel(parameter, mControlsView != null ? mControlsView : panel);
    }

    /**
     * Takes the slider's value into the adjustment, then applies it.
     */
    @Override
    public void commitLocalRepresentation() {
        BasicRepresentation rep = getBasicRepresentation();
        if (rep != null && parameter != null) {
            // The slider's value is copied in before the stack gets the adjustment. Without a
            // parameter, the adjustment is committed unchanged.
            rep.setValue(parameter.getValue());
        }
        super.commitLocalRepresentation();
    }

    @Override
    public String formatTitle(Context context, String title, Object value) {
        BasicRepresentation rep = getBasicRepresentation();
        if (rep != null) {
            int v = rep.getValue();
            // For example, 5 gives "Exposure +5", -5 gives "Exposure -5" and 0 gives "Exposure 0".
            return title + (v > 0 ? " +" : " ") + v;
        }
        return title;
    }
}
