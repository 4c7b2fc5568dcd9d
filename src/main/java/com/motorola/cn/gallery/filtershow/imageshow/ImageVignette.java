/*
 * Shows the photo like any image view and keeps the vignette representation it is given, redrawing
 * when that changes.
 */
package com.motorola.cn.gallery.filtershow.imageshow;

import android.content.Context;
import android.util.AttributeSet;

import representation.VignetteRepresentation;

/**
 * The vignette view: the photo with the vignette being set.
 */
public class ImageVignette extends ImageShow {
    private VignetteRepresentation representation;

    public ImageVignette(Context context) {
        super(context);
    }

    public ImageVignette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws at once after the representation is replaced.
     */
    public void setRepresentation(VignetteRepresentation rep) {
        representation = rep;
        invalidate();
    }
}
