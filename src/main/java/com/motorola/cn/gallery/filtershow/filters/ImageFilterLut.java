package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;

import filter.FilterParameter;
import representation.BasicRepresentation;

/**
 * Base of the one-value adjustments that map each colour channel through a 256-entry table.
 */
public abstract class ImageFilterLut extends ImageFilter {
    protected BasicRepresentation parameters;

    /**
     * The table for the given value, indexed by the input channel value.
     */
    protected abstract int[] buildTable(int value);

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        return mapChannels(bitmap, buildTable(parameters.getValue()));
    }

    /**
     * Maps each colour channel of the bitmap (a mutable copy when it isn't mutable) through the table.
     */
    static Bitmap mapChannels(Bitmap bitmap, int[] table) {
        // A mutable input is changed in place and returned. Callers that need the original must
        // pass an immutable bitmap or their own copy.
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            out.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                // Alpha passes through. Table values are shifted in without masking, so every
                // entry must already be in 0..255 and the table must hold 256 entries.
                row[x] = (c & 0xff000000) | (table[(c >> 16) & 0xff] << 16)
                        | (table[(c >> 8) & 0xff] << 8) | table[c & 0xff];
            }
            out.setPixels(row, 0, w, 0, y, w, 1);
        }
        return out;
    }

    protected static int clamp(double v) {
        // Rounds first, then limits to 0..255. For example, 262.4 becomes 255 and -3.6 becomes 0.
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (BasicRepresentation) parameter;
    }
}
