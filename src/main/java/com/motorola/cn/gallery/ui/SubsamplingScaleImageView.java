package com.motorola.cn.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's tiled image view as the gallery uses it for large photos: tiles are decoded no
 * larger than the target size, and the view knows the activity it is shown in and whether 2D HDR
 * display is on.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {
    private Activity activity;
    private boolean sup2dHdr;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetSize(int size) {
        setMaxTileSize(size);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSup2dHdr(boolean sup2dHdr) {
        this.sup2dHdr = sup2dHdr;
    }
}
