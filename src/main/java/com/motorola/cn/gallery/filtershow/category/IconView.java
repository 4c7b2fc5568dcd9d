/*
 * Draws an item's picture and label itself in onDraw, with no child views. getBitmapBounds works
 * out the picture's square from the view size, textSize and margin. onDraw fills that square with
 * the bitmap scaled to cover it and centred, then places the text relative to the square.
 * setBitmap and setText redraw at once; the colour, size, margin, orientation and picture-only
 * setters take effect at the next draw.
 */
package com.motorola.cn.gallery.filtershow.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An item of a category strip: its picture with its name below (or beside it when the strip is
 * vertical).
 */
public class IconView extends View {
    public static final int VERTICAL = LinearLayout.VERTICAL;
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int textColor = Color.WHITE;
    private int textSize = 32;
    private int margin = 16;
    private int orientation = HORIZONTAL;
    private Bitmap bitmap;
    private String text;
    private final Rect bitmapBounds = new Rect();

    public IconView(Context context) {
        super(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getMargin() {
        return margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Where the picture is drawn: a square above the name (or left of it when vertical).
     */
    protected Rect getBitmapBounds() {
        if (useOnlyDrawable) {
            bitmapBounds.set(0, 0, getWidth(), getHeight());
            return bitmapBounds;
        }
        // The square fits the width and the height left after the text and margin. For example, a
        // 200x260 view with textSize 32 and margin 16 gives min(200, 212) = 200. Math.max stops it
        // going negative in short views.
        int side = Math.max(0, Math.min(getWidth(), getHeight() - textSize - margin));
        if (orientation == VERTICAL) {
            // Beside the text, the picture takes half the width, capped by the height: a 300x120
            // view gives min(120, 150) = 120.
            side = Math.max(0, Math.min(getHeight(), getWidth() / 2));
        }
        bitmapBounds.set(0, 0, side, side);
        return bitmapBounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = getBitmapBounds();
        // A recycled bitmap cannot be drawn, so only the text is shown.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The larger ratio makes the bitmap cover the square. A 100x50 bitmap in an 80 square
            // scales by max(0.8, 1.6) = 1.6 to 160x80, and the clip trims the sides.
            float scale = Math.max((float) bounds.width() / bitmap.getWidth(),
                    (float) bounds.height() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawBitmap(bitmap, null, new RectF(bounds.centerX() - w / 2, bounds.centerY() - h / 2,
                    bounds.centerX() + w / 2, bounds.centerY() + h / 2), paint);
            canvas.restore();
        }
        if (text != null) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            if (orientation == VERTICAL) {
                // x is the middle of the area right of the picture; adding a third of the text
                // size lowers the baseline so the text looks vertically centred.
                canvas.drawText(text, bounds.right + (getWidth() - bounds.right) / 2f,
                        getHeight() / 2f + textSize / 3f, paint);
            } else {
                // The baseline sits margin plus 0.8 of the text size below the square.
                canvas.drawText(text, getWidth() / 2f, bounds.bottom + margin + textSize * 0.8f, paint);
            }
        }
    }

    private boolean useOnlyDrawable;

    /**
     * The item shows only its picture, over the whole view (an action like "add").
     */
    public void setUseOnlyDrawable(boolean value) {
        useOnlyDrawable = value;
    }

    public boolean isUseOnlyDrawable() {
        return useOnlyDrawable;
    }
}
