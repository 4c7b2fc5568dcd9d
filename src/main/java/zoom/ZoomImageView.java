/*
 * Shows a drawable through three matrices: baseMatrix fits the picture centred inside the padded
 * view, zoomMatrix holds the user's zoom and pan, and drawMatrix is their product, set as the
 * image matrix. Touches feed a scale detector for pinching and a gesture detector for drags, taps
 * and double-taps. Each change goes through apply(), which clamps the pan before drawing. A new
 * drawable or a changed frame calls update(), which refits the picture and drops any zoom.
 */
package zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture in the view and lets the user pinch, double-tap and drag to
 * zoom and pan it. The zoom is held here; ZoomImageController is the handle the pages use on it.
 */
public class ZoomImageView extends AppCompatImageView {
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private float minimumScale = 1f;
    private float maximumScale = 3f;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A drag pans only once the picture is zoomed past the minimum; at the minimum the
                // scroll is declined.
                if (getScale() <= minimumScale) {
                    return false;
                }
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A listener set through the controller takes single taps; without one, the tap
                // becomes a click.
                return doubleTapListener != null ? doubleTapListener.onSingleTapConfirmed(e) : performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    return doubleTapListener.onDoubleTap(e);
                }
                // With no listener, a double tap toggles between the minimum and maximum scale
                // around the tap point.
                setScale(getScale() > minimumScale ? minimumScale : maximumScale, e.getX(), e.getY(), true);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is clamped to the range from minimumScale to maximumScale. For
                // example, at 2.5 with a pinch factor of 1.5, the target is 3, so the applied
                // factor is 1.2.
                float target = Math.max(minimumScale, Math.min(maximumScale, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public ZoomImageController getAttacher() {
        return new ZoomImageController(this);
    }

    void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    /**
     * Reads only the x scale, which equals the y scale because every scaling here is uniform. A
     * value of 1 means the fitted size.
     */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float scale) {
        maximumScale = scale;
    }

    /** Zooms to scale about (focusX, focusY) in view coordinates. */
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        // Replaces the whole zoom matrix, which discards any earlier pan, before apply() recentres
        // or clamps the result.
        zoomMatrix.setScale(scale, scale, focusX, focusY);
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Refits only on a real size change, because update() drops the user's zoom.
        if (changed) {
            update();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While zoomed in or touched with several fingers, the parent is asked not to
            // intercept, so panning and pinching stay in this view.
            getParent().requestDisallowInterceptTouchEvent(getScale() > minimumScale || event.getPointerCount() > 1);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Fits the picture in the view again and drops the zoom. */
    void update() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        zoomMatrix.reset();
        // With no drawable, an unmeasured view or a picture with no intrinsic size, baseMatrix
        // stays the identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the zoomed picture over the view (centred where it is smaller) and shows it. */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            // rect is the picture's drawn bounds under both matrices. The correction is added to
            // zoomMatrix, and drawMatrix is rebuilt below to include it.
            zoomMatrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float fix(float start, float end, float size) {
        // A dimension that fits is centred: start 10 and end 90 in size 200 give (200 - 80) / 2 -
        // 10 = 50, moving the picture to 60..140. A larger one is pulled back so no gap shows at
        // an edge: start 20 gives -20, and start -50 with end 150 in size 200 gives 50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
