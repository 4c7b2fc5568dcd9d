/*
 * Works per pixel rather than through a table, because the change depends on each pixel's own
 * saturation, taken as (max - min) / max.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;

/**
 * Vibrance from -100 to 100: the colours move away from (or toward) their grey, the dull colours
 * more than the vivid ones.
 */
public class ImageFilterVibrance extends ImageFilterLut {
    @Override
    protected int[] buildTable(int value) {
        return null;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        float amount = parameters.getValue() / 100f;
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            out.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int p = row[x];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                int max = Math.max(r, Math.max(g, b));
                int min = Math.min(r, Math.min(g, b));
                float saturation = max == 0 ? 0 : (max - min) / (float) max;
                // Dull pixels get the full factor of 1 + amount and fully saturated ones get none;
                // greys do not move at all. With value 50, (200, 100, 100) has saturation 0.5 and
                // factor 1.25, its luma grey is 129.9, and it becomes (218, 93, 93).
                float factor = 1 + amount * (1 - saturation);
                float grey = 0.299f * r + 0.587f * g + 0.114f * b;
                row[x] = (p & 0xff000000) | (clamp(grey + (r - grey) * factor) << 16)
                        | (clamp(grey + (g - grey) * factor) << 8) | clamp(grey + (b - grey) * factor);
            }
            out.setPixels(row, 0, w, 0, y, w, 1);
        }
        return out;
    }
}
