package com.motorola.cn.gallery.filtershow.filters;

/**
 * Exposure from -100 to 100: each channel is multiplied by 2 to the power value / 100, so +100
 * doubles the light and -100 halves it.
 */
public class ImageFilterExposure extends ImageFilterLut {
    @Override
    protected int[] buildTable(int value) {
        double gain = Math.pow(2, value / 100.0);
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // For example, value 50 gives a gain of about 1.41, so 200 clamps to 255.
            table[i] = clamp(i * gain);
        }
        return table;
    }
}
