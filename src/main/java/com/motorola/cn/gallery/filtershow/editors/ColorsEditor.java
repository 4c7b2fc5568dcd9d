package com.motorola.cn.gallery.filtershow.editors;

import com.motorola.cn.gallery.R;

/**
 * The colour adjustments editor: a slider for the adjustment's value, under its own id.
 */
public class ColorsEditor extends BasicEditor {
    /**
     * Differs from BasicEditor only by the editor id it passes.
     */
    public ColorsEditor() {
        super(R.id.editorColors);
    }
}
