package com.motorola.cn.gallery.filtershow.filters;

/**
 * Highlights from -100 to 100: the light tones are raised (or pulled down); the darker a tone, the
 * less it moves, and black does not move.
 */
public class ImageFilterHighlights extends ImageFilterLut {
    @Override
    protected int[] buildTable(int value) {
        double amount = value / 100.0;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            double light = i / 255.0;
            // At value 100, white rises by 128 (then clamps to 255), mid-grey 128 by about 32, and
            // black by 0.
            table[i] = clamp(i + amount * 128 * light * light);
        }
        return table;
    }
}
