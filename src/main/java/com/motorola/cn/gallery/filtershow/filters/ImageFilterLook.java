/*
 * Draws the photo into a new ARGB_8888 bitmap of the same size, through a ColorMatrixColorFilter
 * built from the look's matrix. Nothing is drawn into the input bitmap.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import filter.FilterParameter;
import representation.LookRepresentation;

/**
 * A look: the photo drawn again through the look's colour matrix.
 */
public class ImageFilterLook extends ImageFilter {
    private LookRepresentation parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Bitmap filtering is set on the paint; the draw is at 1:1 at the origin, with no matrix.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(parameters.getMatrix()));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (LookRepresentation) parameter;
    }
}
