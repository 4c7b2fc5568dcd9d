package com.motorola.cn.gallery.filtershow.editors;

import com.motorola.cn.gallery.R;

/**
 * The tiny planet editor: the planet's zoom on a slider.
 */
public class TinyPlanetEditor extends BasicEditor {
    /**
     * Differs from BasicEditor only by the editor id it passes.
     */
    public TinyPlanetEditor() {
        super(R.id.editorTinyPlanet);
    }
}
