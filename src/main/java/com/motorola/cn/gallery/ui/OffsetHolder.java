/*
 * Holds an x and y offset, set from integers and kept as floats.
 */
package com.motorola.cn.gallery.ui;

public class OffsetHolder {
    private float offsetX;
    private float offsetY;

    public void setOffset(int i, int i1) {
        this.offsetX = i;
        this.offsetY = i1;
    }
}
