/*
 * Lays out a one-line text on a rounded background. The text is measured once in create, which
 * sizes the texture to the text plus padding on every side. onDraw then paints the background and
 * the text into the bitmap that CanvasTexture supplies. posX and posY are only stored for callers.
 * skipDraw suppresses exactly one later draw.
 */
package gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * A text on a rounded background, drawn at a fixed position of the photo page.
 */
public class BadgeTexture extends CanvasTexture {
    private final int posX;
    private final int posY;
    private final String text;
    private final TextPaint textPaint;
    private final Paint.FontMetricsInt metrics;
    private final int paddingX;
    private final int paddingY;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int roundCorner;
    private boolean skipNextDraw;

    private BadgeTexture(int posX, int posY, String text, TextPaint textPaint, int paddingX, int paddingY,
            int backgroundAlpha, int backgroundColor, int roundCorner, int width, int height) {
        super(width, height);
        this.posX = posX;
        this.posY = posY;
        this.text = text;
        this.textPaint = textPaint;
        this.metrics = textPaint.getFontMetricsInt();
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.roundCorner = roundCorner;
        backgroundPaint.setColor(backgroundColor);
        // Alpha is set after the colour because setColor also replaces the paint's alpha with the
        // colour's own.
        backgroundPaint.setAlpha(backgroundAlpha);
    }

    public static BadgeTexture create(int posX, int posY, String text, float fontSize, int fontColor,
            int paddingX, int paddingY, int backgroundAlpha, int backgroundColor, int roundCorner) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // A null text is measured and drawn as empty. For example, a text 40.3 px wide with
        // paddingX 8 gives 41 + 16 = 57.
        int width = (int) Math.ceil(paint.measureText(text == null ? "" : text)) + 2 * paddingX;
        // top is negative (above the baseline) and bottom is positive, so their difference is the
        // full line height; top -30, bottom 8 and paddingY 4 give 46.
        int height = metrics.bottom - metrics.top + 2 * paddingY;
        // Both sizes are kept at least 1 px, so an empty text with no padding still makes a valid
        // texture.
        return new BadgeTexture(posX, posY, text == null ? "" : text, paint, paddingX, paddingY,
                backgroundAlpha, backgroundColor, roundCorner, Math.max(1, width), Math.max(1, height));
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    /**
     * The next draw call draws nothing.
     */
    public void skipDraw() {
        skipNextDraw = true;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        // The flag is cleared as it is used, so several skipDraw calls between two draws still
        // skip only one.
        if (skipNextDraw) {
            skipNextDraw = false;
            return;
        }
        super.draw(canvas, x, y, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas, Bitmap backing) {
        canvas.drawRoundRect(new RectF(0, 0, width, height), roundCorner, roundCorner, backgroundPaint);
        // The baseline sits at paddingY minus top, so the line's top falls exactly at paddingY;
        // paddingY 4 and top -30 put the baseline at y 34.
        canvas.drawText(text, paddingX, paddingY - metrics.top, textPaint);
    }
}
