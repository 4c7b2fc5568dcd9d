/*
 * Builds a new ARGB_8888 bitmap of the fixed size. The source is stretched to fill it and clipped
 * to a rounded rectangle with the given corner radius.
 */
package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class RoundedCornerBitmap {

    private int width;
    private int height;
    private float radius;

    public RoundedCornerBitmap(int width, int height, float radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    public Bitmap roundCorners(Bitmap bitmap) {
        Drawable bitmapDrawable = new BitmapDrawable(bitmap);
        Bitmap outputBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        RectF bitmapRect = new RectF(0, 0, this.width, this.height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffff0000);
        // The opaque round rect is the mask. Only its alpha matters, not its colour.
        canvas.drawRoundRect(bitmapRect, this.radius, this.radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bitmapDrawable.setBounds(0, 0, this.width, this.height);
        // The layer uses SRC_IN, so the bitmap drawn into it survives only where the mask is
        // opaque. restore then composites the result.
        canvas.saveLayer(bitmapRect, paint, Canvas.ALL_SAVE_FLAG);
        bitmapDrawable.draw(canvas);
        canvas.restore();
        return outputBitmap;
    }
}
