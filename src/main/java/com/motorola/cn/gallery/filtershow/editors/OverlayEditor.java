package com.motorola.cn.gallery.filtershow.editors;

public class OverlayEditor extends BaseEditor {
    public OverlayEditor() {
        super(0);
    }

    protected OverlayEditor(int id) {
        super(id);
    }
}
