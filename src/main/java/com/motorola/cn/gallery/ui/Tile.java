/*
 * An image tile: it draws into a box or from a source rect to a target rect, exposes its bitmap
 * and size, and can be released or recycled.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;

import gl.GLCanvas;

public interface Tile {

    boolean drawTo(GLCanvas canvas, int x, int y, int width, int height);

    void onRelease();

    boolean drawRect(GLCanvas canvas, RectF sourceRect, RectF targetRect);

    Bitmap getBitmap();

    int getHeight();

    int getWidth();

    void recycle();
}
