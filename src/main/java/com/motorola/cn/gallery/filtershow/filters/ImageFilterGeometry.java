/*
 * Applies one geometry step, chosen by the runtime type of the parameter: a flip or quarter turn
 * through Bitmap.createBitmap with a matrix, a straighten drawn onto a same-size canvas, or a crop
 * that turns fractions into pixels. Any other parameter, or none, returns the input unchanged.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import filter.FilterParameter;
import params.FlipRepresentation;
import representation.EditorParams;
import representation.RotateRepresentation;
import representation.StraightenRepresentation;
import editstate.CropParams;

/**
 * The geometry of the photo: mirror, quarter turns, straightening (turned by the angle and zoomed
 * so no empty corner shows) and crop, each by its representation.
 */
public class ImageFilterGeometry extends ImageFilter {
    private EditorParams parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters instanceof FlipRepresentation) {
            FlipRepresentation.Direction d = ((FlipRepresentation) parameters).getFlip();
            // A scale of -1 mirrors that axis; BOTH mirrors both, which gives the same picture as
            // a half turn.
            float sx = d == FlipRepresentation.Direction.HORIZONTAL || d == FlipRepresentation.Direction.BOTH ? -1 : 1;
            float sy = d == FlipRepresentation.Direction.VERTICAL || d == FlipRepresentation.Direction.BOTH ? -1 : 1;
            Matrix m = new Matrix();
            m.setScale(sx, sy);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } else if (parameters instanceof RotateRepresentation) {
            Matrix m = new Matrix();
            // createBitmap with a rotation returns the turned size, e.g. 90 degrees turns 400x300
            // into 300x400.
            m.setRotate(((RotateRepresentation) parameters).getRotation().getDegrees());
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } else if (parameters instanceof StraightenRepresentation) {
            return straighten(bitmap, ((StraightenRepresentation) parameters).getStraighten());
        } else if (parameters instanceof CropParams) {
            RectF c = ((CropParams) parameters).getCrop();
            // Fractions become pixels, e.g. left 0.1 and width 0.5 on a 1000-pixel width give left
            // 100 and width 500; width and height are clamped to the pixels left past the corner
            // and to at least 1.
            int left = Math.round(c.left * bitmap.getWidth());
            int top = Math.round(c.top * bitmap.getHeight());
            int w = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(c.width() * bitmap.getWidth())));
            int h = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(c.height() * bitmap.getHeight())));
            return Bitmap.createBitmap(bitmap, left, top, w, h);
        }
        return bitmap;
    }

    private static Bitmap straighten(Bitmap bitmap, float degrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        double a = Math.toRadians(Math.abs(degrees));
        // The zoom that lets the turned photo still cover the frame; the angle's sign does not
        // change it. A 1000x1000 photo at 45 degrees gives (707+707)/1000, about 1.41.
        float cover = (float) Math.max((w * Math.cos(a) + h * Math.sin(a)) / w,
                (w * Math.sin(a) + h * Math.cos(a)) / h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix m = new Matrix();
        // The photo moves its centre to the origin, turns and scales about it, then moves back, so
        // it turns about its own centre and the output keeps w by h.
        m.setTranslate(-w / 2f, -h / 2f);
        m.postRotate(degrees);
        m.postScale(cover, cover);
        m.postTranslate(w / 2f, h / 2f);
        canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return out;
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (EditorParams) parameter;
    }
}
