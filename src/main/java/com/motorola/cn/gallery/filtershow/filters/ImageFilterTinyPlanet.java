package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;

import filter.FilterParameter;
import representation.TinyPlanetRepresentation;

/**
 * Tiny planet: a square picture whose angle around the centre is the photo's x and whose distance
 * from the centre is the photo's height, the bottom row at the centre and the top at the edge.
 */
public class ImageFilterTinyPlanet extends ImageFilter {
    private TinyPlanetRepresentation parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        // There is no emptiness check, so a value of 0 still produces a planet at zoom 1.
        if (parameters == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The output is a new square bitmap on the smaller side, so its size differs from the
        // input's.
        int size = Math.min(w, h);
        float zoom = 1f + parameters.getValue() / 100f;
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] dst = new int[size * size];
        float c = size / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x + 0.5f - c;
                float dy = y + 0.5f - c;
                // The distance is a fraction of the half side, times the zoom. Beyond 1 it is held
                // at 1, so the corners repeat the photo's top row.
                float r = (float) Math.sqrt(dx * dx + dy * dy) / c * zoom;
                if (r > 1) {
                    r = 1;
                }
                // Angle 0 points straight up and maps to the middle column; straight down maps to
                // the left and right edges.
                double angle = Math.atan2(dx, -dy);
                int sx = (int) ((angle / (2 * Math.PI) + 0.5) * (w - 1));
                int sy = (int) ((1 - r) * (h - 1));
                dst[y * size + x] = src[sy * w + Math.max(0, Math.min(w - 1, sx))];
            }
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        out.setPixels(dst, 0, size, 0, 0, size, size);
        return out;
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (TinyPlanetRepresentation) parameter;
    }
}
