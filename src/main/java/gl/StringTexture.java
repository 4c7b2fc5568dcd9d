package gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * One line of text. A text with a click callback can be registered with GLRoot; a touch down in
 * its click bounds then runs the callback.
 */
public class StringTexture extends CanvasTexture {
    private final String text;
    private final TextPaint paint;
    private final Paint.FontMetricsInt metrics;
    private float alpha = 1f;
    private StringTextureCallback clickCallback;
    /**
     * Null until setClickBounds is called.
     */
    private Rect clickBounds;

    public interface StringTextureCallback {
        void onClick();
    }

    private StringTexture(String text, TextPaint paint, Paint.FontMetricsInt metrics, int width, int height) {
        super(width, height);
        this.text = text;
        this.paint = paint;
        this.metrics = metrics;
    }

    public static TextPaint getDefaultPaint(float textSize, int color) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        return paint;
    }

    public static StringTexture newInstance(String text, float textSize, int color, boolean isBold) {
        TextPaint paint = getDefaultPaint(textSize, color);
        if (isBold) {
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return newInstance(text, paint);
    }

    public static StringTexture newInstance(String text, TextPaint paint) {
        // Null is drawn as empty text.
        if (text == null) {
            text = "";
        }
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // measureText gives a fraction; rounding up keeps the last glyph from being cut off.
        int width = (int) Math.ceil(paint.measureText(text));
        // Top is negative (above the baseline), so this spans the font's full ascent and descent:
        // top -30, bottom 8 gives 38.
        int height = metrics.bottom - metrics.top;
        // Zero-sized bitmaps cannot be made, so an empty text is one pixel.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }
        return new StringTexture(text, paint, metrics, width, height);
    }

    public String getText() {
        return text;
    }

    /**
     * The opacity the text is drawn with, from 0 to 1.
     */
    public void setAlpha(float alpha) {
        // Not clamped; any value of 1 or more draws at full opacity.
        this.alpha = alpha;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        // At full opacity the canvas state is left untouched.
        if (alpha >= 1f) {
            super.draw(canvas, x, y, w, h);
            return;
        }
        // Saved and restored so the reduced alpha applies to this text only, not to later draws.
        canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
        canvas.multiplyAlpha(alpha);
        super.draw(canvas, x, y, w, h);
        canvas.restore();
    }

    public void setClickCallback(StringTextureCallback callback) {
        clickCallback = callback;
    }

    public StringTextureCallback getClickCallback() {
        return clickCallback;
    }

    /**
     * Where the text takes clicks, in the coordinates of the view that receives the touches.
     */
    public void setClickBounds(Rect bounds) {
        clickBounds = bounds;
    }

    public Rect getClickBounds() {
        return clickBounds;
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        // drawText puts the baseline at y; moving down by -top keeps the tallest glyphs inside the
        // bitmap.
        canvas.translate(0, -metrics.top);
        canvas.drawText(text, 0, 0, paint);
    }
}
