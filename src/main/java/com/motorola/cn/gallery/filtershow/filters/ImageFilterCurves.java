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
            for (int k = 1; k < points.size(); k++) {
                PointF a = points.get(k - 1);
                PointF b = points.get(k);
                if (x <= b.x) {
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
        int[] table = buildTable(parameters.getPoints());
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            out.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                row[x] = (c & 0xff000000) | (table[(c >> 16) & 0xff] << 16)
                        | (table[(c >> 8) & 0xff] << 8) | table[c & 0xff];
            }
            out.setPixels(row, 0, w, 0, y, w, 1);
        }
        return out;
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
