/*
 * Turns the control points into a 256-entry table and maps each colour channel through it with
 * ImageFilterLut.mapChannels.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

import filter.FilterParameter;
import representation.CurvesRepresentation;

/**
 * Curves: every channel goes through the tone curve, straight between its control points.
 */
public class ImageFilterCurves extends ImageFilter {
    private CurvesRepresentation parameters;

    static int[] buildTable(List<PointF> points) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            float x = i / 255f;
            float y = x;
            // The first segment whose end is at or past x gives y by linear interpolation. With
            // points (0,0), (0.5,0.75) and (1,1), input 64 maps to 96. With fewer than two points,
            // or with x beyond the last point, y stays x.
            for (int k = 1; k < points.size(); k++) {
                PointF a = points.get(k - 1);
                PointF b = points.get(k);
                if (x <= b.x) {
                    // Two points at the same x would divide by zero, so the later point's y is
                    // taken instead.
                    y = b.x == a.x ? b.y : a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
                    break;
                }
            }
            table[i] = Math.max(0, Math.min(255, Math.round(y * 255)));
        }
        return table;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        return ImageFilterLut.mapChannels(bitmap, buildTable(parameters.getPoints()));
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (CurvesRepresentation) parameter;
    }
}
