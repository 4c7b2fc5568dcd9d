package com.motorola.cn.gallery.filtershow.editors;

public class BrushEditor extends BaseEditor {
    public BrushEditor() {
        super(0);
    }
}
