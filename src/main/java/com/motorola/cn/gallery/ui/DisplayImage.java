package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;

import gl.Texture;

/**
 * An image the photo view shows in a slot: drawn at a size, told when it is off screen.
 */
public interface DisplayImage extends Texture {
    /**
     * The image is off screen this frame; it may drop what it holds for drawing.
     */
    void skipDraw();

    /**
     * The decoded bitmap behind the image, or null.
     */
    Bitmap getBitmap();
}
