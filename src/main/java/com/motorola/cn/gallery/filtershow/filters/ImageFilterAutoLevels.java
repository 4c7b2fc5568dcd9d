/*
 * Finds the photo's black and white points from a luma histogram and stores them in low and high.
 * It then lets ImageFilterLut.apply build the table through buildTable and map each channel, so
 * apply must set these fields before that call.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;

/**
 * Auto: the tones are stretched so the darkest 0.5 % of the photo becomes black and the lightest
 * 0.5 % white; the value (0 to 100) says how much of the stretch is applied.
 */
public class ImageFilterAutoLevels extends ImageFilterLut {
    private int low;
    private int high;

    @Override
    protected int[] buildTable(int value) {
        double amount = Math.abs(value) / 100.0;
        int range = Math.max(1, high - low);
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            // Each entry moves from the identity toward the stretch by amount. With low 20, high
            // 220 and value 50, input 20 maps to 10 and input 220 maps to 238. A negative value
            // acts like its absolute value.
            double stretched = (i - low) * 255.0 / range;
            table[i] = clamp(i + (stretched - i) * amount);
        }
        return table;
    }

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        int[] histogram = new int[256];
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int p : row) {
                int luma = (299 * ((p >> 16) & 0xff) + 587 * ((p >> 8) & 0xff) + 114 * (p & 0xff)) / 1000;
                histogram[luma]++;
            }
        }
        // The cut is 0.5 % of the pixels, which is 5000 for a 1000 x 1000 photo. Each end walks
        // inwards until its running count passes the cut.
        long cut = (long) w * h / 200;
        long count = 0;
        low = 0;
        while (low < 255 && (count += histogram[low]) <= cut) {
            low++;
        }
        count = 0;
        high = 255;
        while (high > 0 && (count += histogram[high]) <= cut) {
            high--;
        }
        // A flat photo gives no span to stretch, so it is returned as is.
        if (high <= low) {
            return bitmap;
        }
        return super.apply(bitmap, scaleFactor, quality);
    }
}
