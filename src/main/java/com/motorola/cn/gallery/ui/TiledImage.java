package com.motorola.cn.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;

import gl.BitmapTexture;
import gl.GLCanvas;

/**
 * The screen nail of a photo: its decoded bitmap at screen size, standing for the whole image
 * (width and height are the image's own). It fades in when it first draws; while the full-size
 * decode is under way it reports decoding, and the page's tiles take over when zoomed in.
 */
public class TiledImage implements DisplayImage {
    private static final long FADE_IN_DURATION = 180;
    private static final float NEAR_SQUARE_RATIO = 1.1f;

    private final BitmapTexture texture;
    private final int width;
    private final int height;
    private long fadeStart = -1;
    private boolean decoding;

    public TiledImage(Bitmap bitmap, int width, int height) {
        texture = new BitmapTexture(bitmap);
        // A width or height of 0 or less falls back to the bitmap's own size.
        this.width = width > 0 ? width : bitmap.getWidth();
        this.height = height > 0 ? height : bitmap.getHeight();
    }

    /**
     * Whether width:height lies within 1.1 of square either way.
     */
    public static boolean isNearSquare(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        // For example, 1100x1000 gives 1.1 and counts as near square, while 1200x1000 gives 1.2
        // and does not.
        float ratio = (float) Math.max(width, height) / Math.min(width, height);
        return ratio <= NEAR_SQUARE_RATIO;
    }

    public Bitmap getBitmap() {
        return texture.getBitmap();
    }

    public void setDecoding(boolean decoding) {
        this.decoding = decoding;
    }

    public boolean isDecoding() {
        return decoding;
    }

    public boolean isAnimating() {
        // This is true before the first draw and for 180 ms after it.
        return fadeStart < 0 || SystemClock.uptimeMillis() - fadeStart < FADE_IN_DURATION;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isOpaque() {
        return texture.isOpaque();
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, width, height);
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        long now = SystemClock.uptimeMillis();
        // The fade clock starts at the first draw.
        if (fadeStart < 0) {
            fadeStart = now;
        }
        // For example, 90 ms after the first draw the alpha is 0.5.
        float progress = Math.min(1f, (float) (now - fadeStart) / FADE_IN_DURATION);
        // save and restore keep the faded alpha from reaching later draws.
        canvas.save();
        canvas.multiplyAlpha(progress);
        texture.draw(canvas, x, y, w, h);
        canvas.restore();
    }

    @Override
    public void skipDraw() {
        // A skipped draw restarts the fade at the next draw.
        fadeStart = -1;
    }

    /**
     * Draws the centre square of the image filling the given square.
     */
    public void drawThumbnail(GLCanvas canvas, int x, int y, int w, int h, int rotation, PhotoView.Size size) {
        drawCentreCrop(canvas, x, y, w, h);
    }

    /**
     * Draws the centre of the image cropped to bgWidth x bgHeight, centred in the given square.
     */
    public void drawSquareThumbnail(GLCanvas canvas, int x, int y, int w, int h, int rotation,
                                    int bgWidth, int bgHeight) {
        // The crop is centred: a 100 square with an 80x60 crop starts at x+10, y+20.
        drawCentreCrop(canvas, x + (w - bgWidth) / 2, y + (h - bgHeight) / 2, bgWidth, bgHeight);
    }

    private void drawCentreCrop(GLCanvas canvas, int x, int y, int w, int h) {
        int bw = texture.getWidth();
        int bh = texture.getHeight();
        // Nothing is drawn for an empty bitmap or target.
        if (bw <= 0 || bh <= 0 || w <= 0 || h <= 0) {
            return;
        }
        // The larger scale makes the crop fill the target. For example, a 400x200 bitmap in
        // 100x100 gives a scale of 0.5 and the source rectangle (100,0)-(300,200).
        float scale = Math.max((float) w / bw, (float) h / bh);
        float sw = w / scale;
        float sh = h / scale;
        RectF source = new RectF((bw - sw) / 2, (bh - sh) / 2, (bw + sw) / 2, (bh + sh) / 2);
        canvas.drawTexture(texture, source, new RectF(x, y, x + w, y + h));
    }
}
