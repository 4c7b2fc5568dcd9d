/*
 * A Tile backed by one BitmapTexture made from the given bitmap. Size, bitmap and drawing all come
 * from that texture. Both draw methods always return true, and onRelease does nothing.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;

import gl.BitmapTexture;
import gl.GLCanvas;

public class BitmapTile implements Tile {
    private final BitmapTexture tile;

    public BitmapTile(Bitmap bitmap) {
        this.tile = new BitmapTexture(bitmap);
    }

    @Override
    public Bitmap getBitmap() {
        return this.tile.getBitmap();
    }

    @Override
    public int getHeight() {
        return this.tile.getHeight();
    }

    @Override
    public int getWidth() {
        return this.tile.getWidth();
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void recycle() {
        this.tile.recycle();
    }

    @Override
    public boolean drawTo(GLCanvas canvas, int x, int y, int w, int h) {
        this.tile.draw(canvas, x, y, w, h);
        return true;
    }

    @Override
    public boolean drawRect(GLCanvas canvas, RectF rectF, RectF rectF1) {
        canvas.drawTexture(this.tile, rectF, rectF1);
        return true;
    }
}
