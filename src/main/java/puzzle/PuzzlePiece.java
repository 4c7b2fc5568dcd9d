package puzzle;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;

/**
 * An image placed in one area of a layout. Its matrix maps the drawable onto the view; gestures
 * change the matrix relative to the one saved by record().
 */
public class PuzzlePiece {
    private Drawable drawable;
    private PieceInfo area;
    private final Matrix matrix;
    private final Matrix previousMatrix = new Matrix();
    private Uri uri;
    private float previousMoveX;
    private float previousMoveY;
    private boolean exportMode;
    private ValueAnimator animator;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzlePiece(Drawable drawable, PieceInfo area, Matrix matrix) {
        this.drawable = drawable;
        this.area = area;
        // The matrix is held, not copied, so whoever passed it sees every change.
        this.matrix = matrix;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(3);
    }

    /**
     * Draws the piece clipped to its area, the whole canvas scaled by scale. A fill colour other
     * than transparent is painted behind the image; the outline is left out in export mode.
     */
    public void draw(Canvas canvas, boolean showOutline, float scale, int fillColor) {
        canvas.save();
        // The scale comes before the clip so the area path, in layout units, is scaled along with
        // the image.
        canvas.scale(scale, scale);
        canvas.clipPath(area.getAreaPath());
        if (fillColor != Color.TRANSPARENT) {
            canvas.drawColor(fillColor);
        }
        // The inner save confines the image matrix to the drawable; the outer restore then undoes
        // scale and clip.
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        canvas.restore();
        canvas.restore();
        // Drawn after the restore, so the outline is not clipped to the area and the whole stroke
        // shows.
        if (showOutline && !exportMode) {
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawPath(area.getAreaPath(), outlinePaint);
            canvas.restore();
        }
    }

    public void record() {
        previousMatrix.set(matrix);
    }

    public void translate(float offsetX, float offsetY) {
        // Starts from the recorded matrix each time, so offsets are totals since record(), not
        // steps.
        matrix.set(previousMatrix);
        matrix.postTranslate(offsetX, offsetY);
    }

    public void zoomAndTranslate(float scaleX, float scaleY, PointF midPoint, float offsetX, float offsetY) {
        matrix.set(previousMatrix);
        matrix.postTranslate(offsetX, offsetY);
        // Translation comes before scaling, so the scale about midPoint also scales the offset.
        matrix.postScale(scaleX, scaleY, midPoint.x, midPoint.y);
    }

    /**
     * Follows a moving line: the image shifts by half the line's travel since the touch-down
     * point and is grown where needed to keep its area covered.
     */
    public void updateWithLine(MotionEvent event, PuzzleLine line) {
        matrix.set(previousMatrix);
        if (line.getOrientation() == PuzzleLine.LineOrientation.HORIZONTAL) {
            // Half the travel: a line dragged 40 down shifts the image 20, as much as the centre
            // of an area that grew by 40.
            matrix.postTranslate(0, (event.getY() - previousMoveY) / 2);
        } else {
            matrix.postTranslate((event.getX() - previousMoveX) / 2, 0);
        }
        // Applied over the shifted matrix, so the image is grown and moved to cover the resized
        // area.
        matrix.set(coverMatrix());
    }

    public void rotate(float degrees) {
        // Turns about the area centre, then grows and shifts as coverMatrix works out from the
        // turned bounds.
        matrix.postRotate(degrees, area.centerX(), area.centerY());
        matrix.set(coverMatrix());
    }

    public void flip() {
        // Mirrors about the area centre; there is no cover step, as the mirrored image keeps its
        // size and centre.
        matrix.postScale(-1, 1, area.centerX(), area.centerY());
    }

    /**
     * Grows and shifts the image at once so that it covers its whole area.
     */
    public void fillArea() {
        matrix.set(coverMatrix());
    }

    /**
     * Eases the image back over its whole area when a gesture left part of the area uncovered.
     */
    public void fillArea(long duration, ValueAnimator.AnimatorUpdateListener listener) {
        // A copy, since matrix itself changes while the animation runs.
        final Matrix start = new Matrix(matrix);
        final Matrix end = coverMatrix();
        // Nothing to animate when the image already covers the area; animator then keeps whatever
        // it held before.
        if (start.equals(end)) {
            return;
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        final float[] now = new float[9];
        start.getValues(from);
        end.getValues(to);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            for (int i = 0; i < 9; i++) {
                // Each of the nine matrix values moves linearly as f goes from 0 to 1.
                now[i] = from[i] + (to[i] - from[i]) * f;
            }
            matrix.setValues(now);
            // The listener runs only after the new values are in the matrix.
            if (listener != null) {
                listener.onAnimationUpdate(animation);
            }
        });
        animator.start();
    }

    /**
     * The current matrix, grown about the area centre and shifted just enough for the image to
     * cover the whole area.
     */
    private Matrix coverMatrix() {
        Matrix result = new Matrix(matrix);
        RectF areaRect = new RectF(area.getAreaRect());
        RectF mapped = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        result.mapRect(mapped);
        // The larger ratio makes both sides fit: a 200×100 area over a 100×100 image gives scale
        // 2.
        float scale = Math.max(areaRect.width() / mapped.width(), areaRect.height() / mapped.height());
        // Never shrinks: an image already at least as large as the area keeps its size.
        if (scale > 1) {
            result.postScale(scale, scale, areaRect.centerX(), areaRect.centerY());
            // Mapped again because scaling about the area centre moved the bounds.
            mapped.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            result.mapRect(mapped);
        }
        float dx = 0;
        float dy = 0;
        // Shifts only as far as needed to close a gap; the image is now at least as wide as the
        // area, so one shift covers both sides.
        if (mapped.left > areaRect.left) {
            dx = areaRect.left - mapped.left;
        } else if (mapped.right < areaRect.right) {
            dx = areaRect.right - mapped.right;
        }
        if (mapped.top > areaRect.top) {
            dy = areaRect.top - mapped.top;
        } else if (mapped.bottom < areaRect.bottom) {
            dy = areaRect.bottom - mapped.bottom;
        }
        result.postTranslate(dx, dy);
        return result;
    }

    public boolean isAnimating() {
        // False before the first animated fillArea.
        return animator != null && animator.isRunning();
    }

    public boolean containsPoint(float x, float y) {
        return area.contains(x, y);
    }

    public boolean isBesideLine(PuzzleLine line) {
        return area.contains(line);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public PieceInfo getArea() {
        return area;
    }

    public void setArea(PieceInfo area) {
        this.area = area;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPreviousMoveX(float previousMoveX) {
        this.previousMoveX = previousMoveX;
    }

    public void setPreviousMoveY(float previousMoveY) {
        this.previousMoveY = previousMoveY;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }
}
