/*
 * Each candidate is a rectangle in 0 to 1 coordinates. Its centre is scaled by width and height
 * and its radius by width only, which gives a circle in pixels. The circle's bounding box is
 * clipped to the bitmap, then read and written back one row at a time.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.RectF;

import filter.FilterParameter;

/**
 * Red-eye removal: inside each marked circle, the pixels where red dominates take the mean of
 * their green and blue as red.
 */
public class ImageFilterRedEye extends ImageFilter {
    private RedEyeRepresentation parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        if (parameters == null || parameters.isEmpty()) {
            return bitmap;
        }
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        for (RectF c : parameters.getCandidates()) {
            float cx = c.centerX() * w;
            float cy = c.centerY() * h;
            // A candidate 0.02 wide centred at (0.5, 0.5) in a 1000 x 800 bitmap gives a circle of
            // radius 10 at (500, 400).
            float r = c.width() / 2 * w;
            int left = Math.max(0, (int) (cx - r));
            int top = Math.max(0, (int) (cy - r));
            int right = Math.min(w, (int) Math.ceil(cx + r));
            int bottom = Math.min(h, (int) Math.ceil(cy + r));
            // A circle wholly outside the bitmap leaves an empty box and is skipped.
            if (right <= left || bottom <= top) {
                continue;
            }
            int rw = right - left;
            int[] row = new int[rw];
            for (int y = top; y < bottom; y++) {
                out.getPixels(row, 0, rw, left, y, rw, 1);
                for (int i = 0; i < rw; i++) {
                    float dx = left + i - cx;
                    float dy = y - cy;
                    // The corners of the box that lie outside the circle are left unchanged.
                    if (dx * dx + dy * dy > r * r) {
                        continue;
                    }
                    int p = row[i];
                    int red = (p >> 16) & 0xff;
                    int green = (p >> 8) & 0xff;
                    int blue = p & 0xff;
                    // Red must exceed one and a half times the larger of green and blue. So (200,
                    // 60, 40) becomes (50, 60, 40), while (120, 100, 40) stays as it is. The mask
                    // keeps alpha, green and blue.
                    if (red > 1.5f * Math.max(green, blue)) {
                        red = (green + blue) / 2;
                        row[i] = (p & 0xff00ffff) | (red << 16);
                    }
                }
                out.setPixels(row, 0, rw, left, y, rw, 1);
            }
        }
        return out;
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (RedEyeRepresentation) parameter;
    }
}
