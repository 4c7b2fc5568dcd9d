package com.motorola.cn.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The library's tiled image view as the gallery uses it for large photos: tiles are decoded no
 * larger than the target size, and the view knows the activity it is shown in and whether 2D HDR
 * display is on.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {
    private Activity activity;
    private boolean sup2dHdr;
    // A hide has been asked for and not carried out yet.
    private boolean hiding;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetSize(int size) {
        // The target size caps the tile size, so no tile is decoded larger than it.
        setMaxTileSize(size);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSup2dHdr(boolean sup2dHdr) {
        this.sup2dHdr = sup2dHdr;
    }

    /** The photo page shows the view over the item while it is zoomable (the info view). */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        hiding = false;
        setVisibility(VISIBLE);
    }

    public void hide() {
        // A carried-out hide clears any pending one.
        hiding = false;
        setVisibility(GONE);
    }

    /**
     * Marks a hide as pending. Both show and hide clear the mark.
     */
    public void setHideState(boolean hiding) {
        this.hiding = hiding;
    }

    public boolean isHiding() {
        return hiding;
    }

    /** Zoomed in past the whole-picture fit. */
    public boolean isScaled() {
        // False until the image is ready.
        return isReady() && getScale() > getMinScale();
    }

    /** The picture's left edge is on screen: a swipe to the right leaves it. */
    public boolean isLeftEdgeXSwipe() {
        // Maps the view's top-left to image coordinates. An x at or below 0 means the picture's
        // left edge is in view. When the image is not ready this is false.
        PointF left = isReady() ? viewToSourceCoord(0, 0) : null;
        return left != null && left.x <= 0;
    }

    /** The picture's right edge is on screen: a swipe to the left leaves it. */
    public boolean isRightEdgeXSwipe() {
        PointF right = isReady() ? viewToSourceCoord(getWidth(), 0) : null;
        // getSWidth is the image's own width, so the right edge shows once the view's right side
        // maps to it or beyond.
        return right != null && right.x >= getSWidth();
    }

    public boolean isEdgeXSwipe() {
        return isLeftEdgeXSwipe() || isRightEdgeXSwipe();
    }
}
