package com.motorola.cn.gallery.filtershow.filters;

/**
 * Contrast from -100 to 100: tones move away from (or toward) mid-grey by a factor of
 * 1 + value / 100, so +100 doubles their distance to 128 and -100 makes everything grey.
 */
public class ImageFilterContrast extends ImageFilterLut {
    @Override
    protected int[] buildTable(int value) {
        double factor = 1 + value / 100.0;
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // For example, value 50 gives factor 1.5, so 200 maps to 236. Results are clamped to 0
            // to 255.
            table[i] = clamp((i - 128) * factor + 128);
        }
        return table;
    }
}
