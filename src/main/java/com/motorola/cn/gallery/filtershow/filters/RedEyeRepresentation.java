package com.motorola.cn.gallery.filtershow.filters;

public class RedEyeRepresentation extends representation.EditorParams {
    public RedEyeRepresentation() {
        super("REDEYE");
    }
}
