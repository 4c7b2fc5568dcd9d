/*
 * Maps a caption that was set in view pixels onto the bitmap being rendered and draws its text
 * there, one line per newline. The preview, bw x bh at viewScale, is centred in the view, so its
 * top-left corner is the origin. toImage turns view pixels into bitmap pixels, and only the width
 * fixes that scale.
 */
package com.motorola.cn.gallery.filtershow.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import app.caption.CaptionItem;
import filter.FilterParameter;

/**
 * Draws a caption's text into the photo at its box. The box and text size were set on screen, over
 * the preview fitted in the view, and are carried over to the photo's pixels.
 */
public class ImageFilterCaption extends ImageFilter {
    private static final float BASE_TEXT_SIZE = 50f;
    private CaptionItem parameters;

    @Override
    public Bitmap apply(Bitmap bitmap, float scaleFactor, int quality) {
        CaptionItem item = parameters;
        if (item == null || TextUtils.isEmpty(item.getCaptionContent()) || item.getBounds() == null) {
            return bitmap;
        }
        float viewScale = item.getScale();
        int bw = item.getBitmapWidth();
        int bh = item.getBitmapHeight();
        if (viewScale <= 0 || bw <= 0 || bh <= 0) {
            return bitmap;
        }
        // Example: a 1080 x 1920 view showing a 1000 x 750 preview at 1.08 puts the preview corner
        // at (0, 555). A 4000 pixel wide bitmap then gives a toImage of about 3.7, so a box left
        // edge at 108 lands at 400.
        float left = item.getViewWidth() / 2f - bw / 2f * viewScale;
        float top = item.getViewHeight() / 2f - bh / 2f * viewScale;
        float toImage = (float) bitmap.getWidth() / bw / viewScale;
        RectF box = item.getBounds();
        RectF r = new RectF((box.left - left) * toImage, (box.top - top) * toImage,
                (box.right - left) * toImage, (box.bottom - top) * toImage);
        // A Canvas needs a mutable bitmap, so an immutable input is copied and left unchanged.
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha is forced to opaque whatever the stored colour is.
        paint.setColor(item.getColor() | Color.BLACK);
        paint.setFakeBoldText(item.isBold());
        paint.setUnderlineText(item.isUnderline());
        paint.setTextSize(item.getTextScale() * BASE_TEXT_SIZE * toImage);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The ascent is negative, so the first baseline sits one ascent below the box top. Each
        // later line moves down by ascent plus descent.
        float y = r.top - fm.ascent;
        for (String line : item.getCaptionContent().split("\n")) {
            canvas.drawText(line, r.left, y, paint);
            y += fm.descent - fm.ascent;
        }
        return out;
    }

    @Override
    public FilterParameter getParameter() {
        return parameters;
    }

    @Override
    public void setParameter(FilterParameter parameter) {
        parameters = (CaptionItem) parameter;
    }
}
