package com.motorola.cn.gallery.filtershow.editors;

public class CaptionEditor extends BaseEditor {
    public CaptionEditor() {
        super(0);
    }
}
