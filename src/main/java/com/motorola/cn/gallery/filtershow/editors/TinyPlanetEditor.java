package com.motorola.cn.gallery.filtershow.editors;

public class TinyPlanetEditor extends BaseEditor {
    public TinyPlanetEditor() {
        super(0);
    }
}
