package com.motorola.cn.gallery.filtershow.imageshow;

import android.content.Context;
import android.util.AttributeSet;

import representation.RotateRepresentation;

/**
 * The rotate view: each tap of the apply button turns the photo a quarter to the right.
 */
public class RotateView extends ImageShow {
    /**
     * Never null: a missing representation is replaced with a fresh one here and in the setter.
     */
    private RotateRepresentation representation = new RotateRepresentation();

    public RotateView(Context context) {
        super(context);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterRotateRepresentation(RotateRepresentation rep) {
        representation = rep == null ? new RotateRepresentation() : rep;
    }

    public void rotate() {
        representation.rotate(RotateRepresentation.Direction.RIGHT);
        invalidate();
    }

    /**
     * The rotation in degrees.
     */
    public int getLocalValue() {
        return representation.getRotation().getDegrees();
    }

    public RotateRepresentation getFinalRepresentation() {
        // Returns the live object, so later rotate() calls still change what the caller holds.
        return representation;
    }
}
