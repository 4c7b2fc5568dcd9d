/*
 * Builds a 256-bin brightness histogram from a bitmap and draws it as bars across the view, each
 * scaled against the fullest bin. setBitmap does the counting, and onDraw only reads the counts.
 */
package com.motorola.cn.gallery.filtershow.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The brightness histogram of the shown photo, in the details panel.
 */
public class HistogramView extends View {
    private final Paint paint = new Paint();
    private final int[] histogram = new int[256];
    private int bitmapWidth;
    private int bitmapHeight;
    private int maxCount;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAlpha(160);
    }

    /**
     * Counts the brightness of every pixel of the bitmap, or clears the histogram for null.
     */
    public void setBitmap(Bitmap bitmap) {
        java.util.Arrays.fill(histogram, 0);
        maxCount = 0;
        bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
        bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
        if (bitmap != null) {
            // Reads the whole bitmap at once, one int per pixel.
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            for (int pixel : pixels) {
                // The weights sum to 1000, so luma stays within 0 to 255 and indexes the array:
                // pure red (255, 0, 0) gives 76245 / 1000 = 76.
                int luma = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                maxCount = Math.max(maxCount, ++histogram[luma]);
            }
        }
        invalidate();
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stays zero after a null bitmap, so nothing is drawn.
        if (maxCount == 0) {
            return;
        }
        float step = getWidth() / 256f;
        int height = getHeight();
        for (int i = 0; i < 256; i++) {
            // Bar heights are relative to maxCount, so the fullest bin reaches the top and a bin
            // with half its count reaches mid-height.
            float top = height - (float) histogram[i] * height / maxCount;
            canvas.drawRect(i * step, top, (i + 1) * step, height, paint);
        }
    }
}
