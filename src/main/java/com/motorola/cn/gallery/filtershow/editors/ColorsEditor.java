package com.motorola.cn.gallery.filtershow.editors;

public class ColorsEditor extends BaseEditor {
    public ColorsEditor() {
        super(0);
    }
}
