package com.motorola.cn.gallery.filtershow.editors;

public class CurvesEditor extends BaseEditor {
    public CurvesEditor() {
        super(0);
    }
}
