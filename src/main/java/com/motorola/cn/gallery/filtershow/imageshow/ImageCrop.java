/*
 * Draws the shown bitmap fitted into the view at 0.9 of the fit scale, darkens everything outside
 * the crop box, frames the box and puts an indicator drawable on each corner. The box is kept in
 * crop as fractions of the photo; screenImage, set on each onDraw, maps those fractions to view
 * pixels, and touch handling turns finger motion back into fractions. Every change goes through
 * publish, which hands the box to CropGeometry in photo pixels. A fixed ratio, set by applyAspect
 * or setFixedAspect, only constrains corner drags.
 */
package com.motorola.cn.gallery.filtershow.imageshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.motorola.cn.gallery.data.ContoursRect;

import editstate.AngleSettings;

/**
 * The crop view: the photo with a crop box over it; the box is dragged by its inside (move) or by
 * its corners (resize, held to the ratio when one is set). The box is kept as fractions of the
 * photo.
 */
public class ImageCrop extends ImageShow {
    /**
     * Shared by all instances and set through setCropIndicator; no indicators are drawn until it
     * is set.
     */
    private static Drawable cropIndicator;
    private static int indicatorSize;
    /**
     * Distance in view pixels within which a touch counts as on a box edge; shared by all
     * instances and changed through setTouchTolerance.
     */
    private static int touchTolerance = 45;
    /**
     * Smallest box side allowed during corner drags, as a fraction of the photo.
     */
    private static final float MIN_FRACTION = 0.05f;

    /**
     * Starts as the whole photo.
     */
    private final RectF crop = new RectF(0, 0, 1, 1);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final RectF screenImage = new RectF();
    private boolean fixedAspect;
    /**
     * Width over height in photo pixels, set only by applyAspect, so setFixedAspect(true) on its
     * own uses the last applied ratio, or 0, which moveCorner treats as free.
     */
    private float aspect;
    /**
     * The corner grabbed at ACTION_DOWN, or -1 when the whole box is being moved.
     */
    private int corner = -1;
    private float lastX;
    private float lastY;

    public ImageCrop(Context context) {
        super(context);
        init();
    }

    public ImageCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        dimPaint.setColor(0x99000000);
    }

    public static void setCropIndicator(Drawable indicator, int size) {
        cropIndicator = indicator;
        indicatorSize = size;
    }

    public static void setTouchTolerance(int tolerance) {
        touchTolerance = tolerance;
    }

    public RectF getCrop() {
        // Returns a copy, so callers cannot change the box without going through setCrop.
        return new RectF(crop);
    }

    public void setCrop(RectF fractions) {
        if (fractions != null) {
            // Taken as given, with no clamping to 0..1.
            crop.set(fractions);
            publish();
            invalidate();
        }
    }

    public int getImageWidth() {
        Bitmap b = getShownBitmap();
        return b == null ? 0 : b.getWidth();
    }

    public int getImageHeight() {
        Bitmap b = getShownBitmap();
        return b == null ? 0 : b.getHeight();
    }

    public float getStraighten() {
        // The angle comes from the shared AngleSettings, not from this view.
        return AngleSettings.getInstance().getStraighten();
    }

    public void setFixedAspect(boolean fixed) {
        fixedAspect = fixed;
    }

    /**
     * The box becomes the largest of the ratio (w:h in pixels) centred in the photo; 0:0 frees it.
     */
    public void applyAspect(int w, int h) {
        int iw = getImageWidth();
        int ih = getImageHeight();
        if (w <= 0 || h <= 0 || iw <= 0 || ih <= 0) {
            fixedAspect = false;
            invalidate();
            return;
        }
        fixedAspect = true;
        aspect = (float) w / h;
        // For a 4000x3000 photo at 16:9, aspect is about 1.78 and the full width needs a height of
        // 2250, which fits; the fractions are 1 by 0.75, so the box runs from top 0.125 to bottom
        // 0.875.
        float bw = iw;
        float bh = iw / aspect;
        // When the full width would be too tall, the height is held to the photo and the width is
        // worked out from it.
        if (bh > ih) {
            bh = ih;
            bw = ih * aspect;
        }
        float fw = bw / iw;
        float fh = bh / ih;
        crop.set((1 - fw) / 2, (1 - fh) / 2, (1 + fw) / 2, (1 + fh) / 2);
        publish();
        invalidate();
    }

    /**
     * The box in photo pixels.
     */
    public void setCropPixels(int left, int top, int right, int bottom) {
        int iw = getImageWidth();
        int ih = getImageHeight();
        // Ignored until a bitmap is shown, since the fractions need its size.
        if (iw > 0 && ih > 0) {
            setCrop(new RectF((float) left / iw, (float) top / ih, (float) right / iw, (float) bottom / ih));
        }
    }

    /**
     * Lets the crop panel see the box in photo pixels.
     */
    private void publish() {
        int iw = getImageWidth();
        int ih = getImageHeight();
        // Nothing is published while there is no bitmap.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        int l = Math.round(crop.left * iw);
        int t = Math.round(crop.top * ih);
        int w = Math.round(crop.width() * iw);
        int h = Math.round(crop.height() * ih);
        ContoursRect rect = new ContoursRect(l, t, w, h, 0, 0, iw, ih);
        rect.setImageWidth(iw);
        rect.setImageHeight(ih);
        rect.setOriImageRatio((float) iw / ih);
        CropGeometry.setCropRect(rect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = getShownBitmap();
        if (bitmap == null) {
            return;
        }
        float scale = CropGeometry.getFitScale(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight()) * 0.9f;
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        screenImage.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(screenImage.left, screenImage.top);
        canvas.drawBitmap(bitmap, m, getPaint());
        RectF box = screenBox();
        // With EVEN_ODD and both rects, the path covers what is inside the photo but outside the
        // box, so only that area is dimmed.
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(screenImage, Path.Direction.CW);
        outside.addRect(box, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(box, framePaint);
        if (cropIndicator != null) {
            int half = indicatorSize / 2;
            float[] xs = {box.left, box.right};
            float[] ys = {box.top, box.bottom};
            for (float x : xs) {
                for (float y : ys) {
                    // Each indicator is indicatorSize wide and centred on a box corner.
                    cropIndicator.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                    cropIndicator.draw(canvas);
                }
            }
        }
    }

    private RectF screenBox() {
        return new RectF(screenImage.left + crop.left * screenImage.width(),
                screenImage.top + crop.top * screenImage.height(),
                screenImage.left + crop.right * screenImage.width(),
                screenImage.top + crop.bottom * screenImage.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused before the first draw, while screenImage is still empty and its zero
        // width would make the fractions below meaningless.
        if (screenImage.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger motion in view pixels becomes fractions of the shown photo, e.g. 50
                // pixels across a 1000-pixel-wide photo area is 0.05.
                float dx = (x - lastX) / screenImage.width();
                float dy = (y - lastY) / screenImage.height();
                lastX = x;
                lastY = y;
                if (corner == -1) {
                    // Clamps the move so the box stays inside 0..1 without changing its size.
                    dx = Math.max(-crop.left, Math.min(1 - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(1 - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    moveCorner(dx, dy);
                }
                publish();
                invalidate();
                return true;
            default:
                // Up, cancel and other actions end the drag.
                corner = -1;
                return true;
        }
    }

    /**
     * 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 inside the box.
     */
    private int cornerAt(float x, float y) {
        RectF box = screenBox();
        // An edge counts within touchTolerance on either side; on a small box several corners can
        // match, and they are checked top-left first.
        boolean left = Math.abs(x - box.left) < touchTolerance;
        boolean right = Math.abs(x - box.right) < touchTolerance;
        boolean top = Math.abs(y - box.top) < touchTolerance;
        boolean bottom = Math.abs(y - box.bottom) < touchTolerance;
        if (top && left) {
            return 0;
        } else if (top && right) {
            return 1;
        } else if (bottom && left) {
            return 2;
        } else if (bottom && right) {
            return 3;
        }
        return -1;
    }

    private void moveCorner(float dx, float dy) {
        RectF r = new RectF(crop);
        if (corner == 0 || corner == 2) {
            // Each dragged edge stays within the photo and at least MIN_FRACTION from the opposite
            // edge.
            r.left = Math.max(0, Math.min(r.right - MIN_FRACTION, r.left + dx));
        } else {
            r.right = Math.min(1, Math.max(r.left + MIN_FRACTION, r.right + dx));
        }
        if (corner == 0 || corner == 1) {
            r.top = Math.max(0, Math.min(r.bottom - MIN_FRACTION, r.top + dy));
        } else {
            r.bottom = Math.min(1, Math.max(r.top + MIN_FRACTION, r.bottom + dy));
        }
        if (fixedAspect && aspect > 0 && getImageHeight() > 0) {
            // Turns the pixel ratio into a ratio of fractions: 1:1 on a 4000x3000 photo gives
            // 0.75, so a width of 0.3 needs a height of 0.4, which is 1200 by 1200 pixels.
            float fractionAspect = aspect * getImageHeight() / getImageWidth();
            float h = r.width() / fractionAspect;
            // The width leads: the dragged corner's horizontal edge moves to match it, while the
            // opposite edge stays put.
            if (corner == 0 || corner == 1) {
                r.top = r.bottom - h;
            } else {
                r.bottom = r.top + h;
            }
            // A box that would leave the photo is dropped whole, so the box keeps its last valid
            // shape.
            if (r.top < 0 || r.bottom > 1) {
                return;
            }
        }
        crop.set(r);
    }
}
