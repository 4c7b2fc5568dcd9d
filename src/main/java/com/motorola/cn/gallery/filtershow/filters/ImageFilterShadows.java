package com.motorola.cn.gallery.filtershow.filters;

/**
 * Shadows from -100 to 100: the dark tones are lifted (or deepened); the lighter a tone, the less
 * it moves, and white does not move.
 */
public class ImageFilterShadows extends ImageFilterLut {
    @Override
    protected int[] buildTable(int value) {
        double amount = value / 100.0;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            double dark = 1 - i / 255.0;
            // At value 100, black rises by 128, mid-grey 128 by about 32, and white by 0.
            table[i] = clamp(i + amount * 128 * dark * dark);
        }
        return table;
    }
}
